/*
 * Holds the fields of a purchase request for Gson and turns the JSON reply into an MfsResponse.
 * The constructor takes card, amount and order data from its arguments but fills the installment
 * count and reward fields from Utils. parseResponse follows the OTP parser's pattern and also
 * extracts a card UniqueId, body first and fault second, into the last-card-unique-id slot. A
 * non-empty fault ResponseCode marks failure; an empty one gives code "NONE" with result true.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create purchase request.
* */

public class PurchaseRequest {

	@SerializedName("clientId")
    @Since(1.0)
    public String clientId;

	@SerializedName("sendSms")
    @Since(1.0)
    public String sendSms;

	@SerializedName("dateTime")
    @Since(1.0)
    public String dateTime;

	@SerializedName("referenceNo")
    @Since(1.0)
    public String referenceNo;
	
	@SerializedName("sendSmsLanguage")
    @Since(1.0)
    public String sendSmsLanguage;
	
	@SerializedName("msisdn")
    @Since(1.0)
    public String msisdn;
	
	@SerializedName("amount")
    @Since(1.0)
    public String amount;
	
	@SerializedName("expiryDate")
    @Since(1.0)
    public String expiryDate;
	
	@SerializedName("rtaPan")
    @Since(1.0)
    public String rtaPan;
	
	@SerializedName("cardHolderName")
    @Since(1.0)
    public String cardHolderName;
	
	@SerializedName("cvc")
    @Since(1.0)
    public String cvc;
	
	@SerializedName("token")
    @Since(1.0)
    public String token;
	
	@SerializedName("orderNo")
    @Since(1.0)
    public String orderNo;

    @SerializedName("additionalParams")
    @Since(37.0)
    public HashMap<String, Object> additionalParams;

    /**
     * Being a primitive int, this is never null, so Gson always writes it, unlike a String field
     * left null.
     */
    @SerializedName("installmentCount")
    @Since(37.0)
    public int installmentCount;

    @SerializedName("rewardName")
    @Since(37.0)
    public String rewardName;

    @SerializedName("rewardValue")
    @Since(37.0)
    public String rewardValue;

    @SerializedName("macroMerchantId")
    @Since(38.0)
    public String macroMerchantId;


	public MfsResponse parseResponse(String pRequest) {

		try{

			JSONObject jsonRoot = new JSONObject(pRequest);
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
			
			// Both stay "" unless a non-empty value is found; the fault value, read second, wins
			// over the body value.
			String sXTRtnToken = "";
			String sXTRtnUniqueId = "";

			
			if(jsonBody.has("Token"))
				if(!jsonBody.getString("Token").equals(""))
					sXTRtnToken = jsonBody.getString("Token");
			
			if(jsonBody.has("UniqueId"))
				if(!jsonBody.getString("UniqueId").equals(""))
					sXTRtnUniqueId = jsonBody.getString("UniqueId");
			
			String sXRequestDateTime = jsonHeader.getString("RequestDateTime");
			String sXResponseDateTime = jsonHeader.getString("ResponseDatetime");
			
			if(jsonFault.has("Token"))
				if(!jsonFault.getString("Token").equals(""))
					sXTRtnToken=jsonFault.getString("Token");
			
			if(jsonFault.has("UniqueId"))
				if(!jsonFault.getString("UniqueId").equals(""))
					sXTRtnUniqueId=jsonFault.getString("UniqueId");
			
			String sXResponseCode = jsonFault.getString("ResponseCode");
			String sXResponseDesc = jsonFault.getString("ResponseDesc");
			
			String sXInternalResponseCode = jsonFault.getString("InternalResponseCode");
			String sXInternalResponseDesc = jsonFault.getString("InternalResponseMessage");
			
			MfsResponse resp = new MfsResponse();

			if(jsonFault.has("RefNo"))
				if(!jsonFault.getString("RefNo").equals(""))
					resp.setTransactionId(jsonFault.getString("RefNo"));
			
			if(jsonBody.has("RefNo"))
				resp.setTransactionId(jsonBody.getString("RefNo"));
			
			// Set on every path that reaches this point, success or failure, so the unique id is
			// "" when neither object had a non-empty one.
			resp.setLastCardUniqueId(sXTRtnUniqueId);
			
			// Taken from the fault object whenever present, independent of the response code
			// checked below.
			if(jsonFault.has("Url3D"))
				resp.setUrl3d(jsonFault.getString("Url3D"));
			
			if(jsonFault.has("Url3DError"))
				resp.setUrl3dError(jsonFault.getString("Url3DError"));
			
			if(jsonFault.has("Url3DSuccess"))
				resp.setUrl3dSuccess(jsonFault.getString("Url3DSuccess"));
			
			// The two branches differ only in the response code ("NONE" or the fault code) and the
			// result flag.
			if(sXResponseCode.length() > 0)
			{
				resp.setResponseCode(sXResponseCode);
				resp.setResult(false);
				
				resp.setToken(sXTRtnToken);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
			}
			else
			{
				resp.setResponseCode("NONE");
				resp.setResult(true);
				
				resp.setToken(sXTRtnToken);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
			}
			
			return resp;
			
		} catch (JSONException e) {

			MfsResponse resp = new MfsResponse();
			resp.setResult(false);
			resp.setResponseCode("1000");
            resp.setResponseDescription("Server error");

			return resp;	
		} 
	}
	
	/**
	 * The parameter order puts order number before token, while the body assigns token first; pass
	 * arguments by this signature.
	 */
	public PurchaseRequest(String pXClientId, String pXDateTime, String pXRefNo, String pXSendSms, String pXSendSmsLanguage, String pXMsisdn, String pXAmount,
			String pXExpiryDate, String pXRtaPan, String pXCardHolderName, String pXCvc, String pXOrderNo, String pXToken, String pMacroMerchantId, HashMap<String, Object> pAdditionalParams)
    {
		clientId = pXClientId;
		sendSms = pXSendSms;
		dateTime = pXDateTime;
		referenceNo = pXRefNo;
		sendSmsLanguage = pXSendSmsLanguage;
		msisdn = pXMsisdn;
		amount = pXAmount;
		expiryDate = pXExpiryDate;
		rtaPan = pXRtaPan;
		cardHolderName = pXCardHolderName;
		cvc = pXCvc;
		token = pXToken;
		orderNo = pXOrderNo;
        // The map reference is stored as is, so later changes the caller makes to that map show up
        // when this request is serialized.
        additionalParams = pAdditionalParams;

        // These three come from static Utils getters, not from arguments, so the request takes
        // whatever values Utils returns at the moment it is built.
        installmentCount = Utils.getLastPurchaseInstallmentCount();
        rewardName = Utils.getLastPurchaseRewardName();
        rewardValue = Utils.getLastPurchaseRewardValue();
        macroMerchantId = pMacroMerchantId;
    }
}
