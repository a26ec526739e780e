package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create complete registration request.
* */

public class CompleteRegistrationRequest {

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

	@SerializedName("token")
    @Since(1.0)
    public String token;

	@SerializedName("msisdn")
    @Since(1.0)
    public String msisdn;

	@SerializedName("verificationCode")
    @Since(1.0)
    public String verificationCode;

	@SerializedName("verificationToken")
    @Since(1.0)
    public String verificationToken;

	/**
	 * Parses the complete registration reply. The header, body and fault objects are all required.
	 * A missing node or code field gives result false and code "1000" through the catch block.
	 */
	public MfsResponse parseResponse(String pRequest) {

		try{

			JSONObject jsonRoot = new JSONObject(pRequest);
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
			
			String sXTRtnToken = "";
			
			// The fault Token is checked after this one and wins when it is non-empty.
			if(jsonBody.has("Token"))
				if(!jsonBody.getString("Token").equals(""))
					sXTRtnToken = jsonBody.getString("Token");
			
			String sXMessagePurpose = jsonHeader.getString("RequestDateTime");
			String sXMessageName = jsonHeader.getString("ResponseDatetime");
			
			if(jsonFault.has("Token"))
				if(!jsonFault.getString("Token").equals(""))
					sXTRtnToken=jsonFault.getString("Token");
			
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
			
			if(jsonFault.has("Url3D"))
				resp.setUrl3d(jsonFault.getString("Url3D"));
			
			if(jsonFault.has("Url3DError"))
				resp.setUrl3dError(jsonFault.getString("Url3DError"));
			
			if(jsonFault.has("Url3DSuccess"))
				resp.setUrl3dSuccess(jsonFault.getString("Url3DSuccess"));
			
			// A non-empty ResponseCode marks failure or a further step. An empty one is reported
			// as "NONE" with result true.
			if(sXResponseCode.length() > 0)
			{
				resp.setResponseCode(sXResponseCode);
				resp.setResult(false);
			}
			else
			{
				resp.setResponseCode("NONE");
				resp.setResult(true);
			}
			
			resp.setToken(sXTRtnToken);
			resp.setResponseDescription(sXResponseDesc);
			
			resp.setInternalResponseCode(sXInternalResponseCode);
			resp.setInternalResponseDescription(sXInternalResponseDesc);
			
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
	 * Token is passed before msisdn, the reverse of the order MfsClient names them in.
	 */
	public CompleteRegistrationRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXVerificationCode, String mXMsisdn, String mXVerificationToken)
    {
		clientId = mXClientId;
		sendSms = mXSendSms;
		dateTime = mXDateTime;
		referenceNo = mXRefNo;
		sendSmsLanguage = mXSendSmsLanguage;
		token = mXToken;
		msisdn = mXMsisdn;
		verificationCode = mXVerificationCode;
		verificationToken = mXVerificationToken;
    }
}
