/*
 * Carries the fields of a card status request for Gson serialization and maps the service's JSON
 * reply to an MfsResponse. parseResponse reads the same header, body and fault objects as the
 * other request parsers. A non-empty fault ResponseCode gives a failure; otherwise the body's
 * account status and optional order details are copied over with code "NONE". The fields here have
 * no @Since, so Gson writes them whatever version it is set to.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create card status request.
* */

public class CardStatusRequest {

	@SerializedName("clientId")
    public String clientId;

	@SerializedName("sendSms")
    public String sendSms;

	@SerializedName("dateTime")
    public String dateTime;

	@SerializedName("referenceNo")
    public String referenceNo;
	
	@SerializedName("sendSmsLanguage")
    public String sendSmsLanguage;
	
	@SerializedName("msisdn")
    public String msisdn;
	
	@SerializedName("token")
    public String token;

	public MfsResponse parseResponse(String pRequest) {

		try{

			JSONObject jsonRoot = new JSONObject(pRequest);
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");

			// Token precedence: a non-empty body Token is taken first, then a non-empty fault
			// Token replaces it; if neither is non-empty the response token is "".
			String sXTRtnToken = "";
			
			if(jsonBody.has("Token"))
				if(!jsonBody.getString("Token").equals(""))
					sXTRtnToken = jsonBody.getString("Token");
			
			String sXRequestDateTime = jsonHeader.getString("RequestDateTime");
			String sXResponseDateTime = jsonHeader.getString("ResponseDatetime");
			
			if(jsonFault.has("Token"))
				if(!jsonFault.getString("Token").equals(""))
					sXTRtnToken=jsonFault.getString("Token");
			
			String sXResponseCode = jsonFault.getString("ResponseCode");
			String sXResponseDesc = jsonFault.getString("ResponseDesc");
			
			MfsResponse resp = new MfsResponse();

			if(jsonFault.has("RefNo"))
				if(!jsonFault.getString("RefNo").equals(""))
					resp.setTransactionId(jsonFault.getString("RefNo"));
			
			if(jsonBody.has("RefNo"))
				resp.setTransactionId(jsonBody.getString("RefNo"));
			
			// No internal response code is read in this parser, so those fault keys may be absent
			// without causing a server error.
			if(sXResponseCode.length() > 0)
			{
				resp.setResponseCode(sXResponseCode);
				resp.setResult(false);
			}
			else
			{
				// AccountStatus defaults to "" and is always set on success; Amount, OrderNo and
				// InstallmentCount are set only when the body has them.
				String sXCardStatus = "";
				
				if(jsonBody.has("AccountStatus"))
					sXCardStatus = jsonBody.getString("AccountStatus");
				
				if(jsonBody.has("Amount"))
					resp.setAmount(jsonBody.getString("Amount"));
				
				if(jsonBody.has("OrderNo"))
					resp.setOrderNo(jsonBody.getString("OrderNo"));
				
				if(jsonBody.has("InstallmentCount"))
					resp.setInstallmentCount(jsonBody.getString("InstallmentCount"));

				resp.setCardStatus(sXCardStatus);
				
				resp.setResult(true);
				resp.setResponseCode("NONE");
			}
			
			// Token and description are set after both branches, so a failure still returns the
			// fault token and description.
			resp.setToken(sXTRtnToken);
			resp.setResponseDescription(sXResponseDesc);
			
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
	 * Parameters arrive as client id, date-time, reference, SMS flag, language, token, msisdn,
	 * which is not the field order; match the signature.
	 */
	public CardStatusRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXMsisdn)
    {
		clientId = mXClientId;
		sendSms = mXSendSms;
		dateTime = mXDateTime;
		referenceNo = mXRefNo;
		sendSmsLanguage = mXSendSmsLanguage;
		msisdn = mXMsisdn;
		token = mXToken;
    }
}
