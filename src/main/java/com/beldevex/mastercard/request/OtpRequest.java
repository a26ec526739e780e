/*
 * Holds the Gson-serialized fields of an OTP request and converts the JSON reply into an
 * MfsResponse. It reads the same header, body and fault paths as the status parser, additionally
 * requiring InternalResponseCode and InternalResponseMessage in the fault and copying the optional
 * Url3D, Url3DError and Url3DSuccess values from it. A non-empty fault ResponseCode means failure;
 * otherwise the code becomes "NONE" with result true.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create otp request.
* */

public class OtpRequest {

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

	public MfsResponse parseResponse(String pRequest) {

		try{

			JSONObject jsonRoot = new JSONObject(pRequest);
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
			
			// The body Token is a fallback; a non-empty fault Token overrides it, e.g. body "t1"
			// and fault "t2" give "t2".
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
			
			String sXInternalResponseCode = jsonFault.getString("InternalResponseCode");
			String sXInternalResponseDesc = jsonFault.getString("InternalResponseMessage");
			
			MfsResponse resp = new MfsResponse();

			// A fault RefNo counts only when non-empty, but any body RefNo, even "", overwrites
			// it.
			if(jsonFault.has("RefNo"))
				if(!jsonFault.getString("RefNo").equals(""))
					resp.setTransactionId(jsonFault.getString("RefNo"));
			
			if(jsonBody.has("RefNo"))
				resp.setTransactionId(jsonBody.getString("RefNo"));
			
			// These values come from the fault object, not the body, and are copied whatever the
			// response code, so a failed reply can still carry them.
			if(jsonFault.has("Url3D"))
				resp.setUrl3d(jsonFault.getString("Url3D"));
			
			if(jsonFault.has("Url3DError"))
				resp.setUrl3dError(jsonFault.getString("Url3DError"));
			
			if(jsonFault.has("Url3DSuccess"))
				resp.setUrl3dSuccess(jsonFault.getString("Url3DSuccess"));
			
			// Both branches set the same token, description and internal codes; only the response
			// code and result flag differ.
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

			// A JSONException from a missing object or required key lands here, and the new
			// MfsResponse drops any values already read.
			MfsResponse resp = new MfsResponse();
			resp.setResult(false);
			resp.setResponseCode("1000");
            resp.setResponseDescription("Server error");

			return resp;	
		} 
	}
	
	/**
	 * Arguments arrive as client id, date-time, reference, SMS flag, language, token, msisdn,
	 * which is not the field order.
	 */
	public OtpRequest(String pClientId, String pDateTime, String pRefNo, String pSendSms, String pSendSmsLanguage, String pToken, String pMsisdn)
    {
		clientId = pClientId;
		sendSms = pSendSms;
		dateTime = pDateTime;
		referenceNo = pRefNo;
		sendSmsLanguage = pSendSmsLanguage;
		token = pToken;
		msisdn = pMsisdn;
    }
}
