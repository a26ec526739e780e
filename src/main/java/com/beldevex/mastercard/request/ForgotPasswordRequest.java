/*
 * Holds the forgot-password request fields that Gson writes under their @SerializedName keys, and
 * parses the server's JSON reply into an MfsResponse. parseResponse reads the header, body and
 * fault nodes and picks the token and reference number from the body and fault. It then copies the
 * 3-D Secure URLs and sets the outcome from the fault ResponseCode. Any JSON failure gives the
 * fixed "1000" server error instead.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create forgot password request.
* */

public class ForgotPasswordRequest {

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
	
	@SerializedName("encPan")
    @Since(1.0)
    public String encPan;
	
	@SerializedName("token")
    @Since(1.0)
    public String token;
	
	@SerializedName("cvv")
    @Since(1.0)
    public String cvv;

	/**
	 * Parses the forgot password reply. The TransactionHeader, TransactionBody and
	 * ServiceFaultDetail paths must all exist, even on success. A missing node or required field
	 * sends control to the catch block, which returns code "1000" with result false.
	 */
	public MfsResponse parseResponse(String pRequest) {

		try{

			// pRequest holds the reply text; text that is not a JSON object throws JSONException
			// here and goes to the catch.
			JSONObject jsonRoot = new JSONObject(pRequest);
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
			
			String sXTRtnToken = "";
			
			// An empty body Token is ignored. A non-empty fault Token, read below, replaces
			// whatever is taken here.
			if(jsonBody.has("Token"))
				if(!jsonBody.getString("Token").equals(""))
					sXTRtnToken = jsonBody.getString("Token");
			
			String sXRequestDateTime = jsonHeader.getString("RequestDateTime");
			String sXResponseDateTime = jsonHeader.getString("ResponseDatetime");
			
			// Example: body Token "A" with fault Token "B" gives "B"; body "A" with fault "" keeps
			// "A"; with both absent, the token stays "".
			if(jsonFault.has("Token"))
				if(!jsonFault.getString("Token").equals(""))
					sXTRtnToken=jsonFault.getString("Token");
			
			// Unlike Token, RefNo and the URLs, these four fault fields are required, so a fault
			// missing any of them gives the "1000" error.
			String sXResponseCode = jsonFault.getString("ResponseCode");
			String sXResponseDesc = jsonFault.getString("ResponseDesc");
			
			String sXInternalResponseCode = jsonFault.getString("InternalResponseCode");
			String sXInternalResponseDesc = jsonFault.getString("InternalResponseMessage");
			
			MfsResponse resp = new MfsResponse();

			// Example: fault RefNo "R1" with body RefNo "" ends as ""; with no body RefNo, it
			// stays "R1".
			if(jsonFault.has("RefNo"))
				if(!jsonFault.getString("RefNo").equals(""))
					resp.setTransactionId(jsonFault.getString("RefNo"));
			
			// The body RefNo is applied last, so it overrides the fault RefNo even when it is
			// empty.
			if(jsonBody.has("RefNo"))
				resp.setTransactionId(jsonBody.getString("RefNo"));
			
			// The 3D URLs are read only from the fault part, and they are copied whatever the
			// outcome.
			if(jsonFault.has("Url3D"))
				resp.setUrl3d(jsonFault.getString("Url3D"));
			
			if(jsonFault.has("Url3DError"))
				resp.setUrl3dError(jsonFault.getString("Url3DError"));
			
			if(jsonFault.has("Url3DSuccess"))
				resp.setUrl3dSuccess(jsonFault.getString("Url3DSuccess"));
			
			// Only an empty ResponseCode counts as success; the response then reports "NONE" and
			// result true.
			if(sXResponseCode.length() > 0)
			{
				// Both branches copy the token, texts and internal fields alike; only the response
				// code and result differ.
				resp.setResponseCode(sXResponseCode);
				resp.setResult(false);
				
				resp.setToken(sXTRtnToken);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
			}
			else
			{
				// Any code the server sends, whatever it means, takes the branch above with result
				// false; only "" reaches here.
				resp.setResponseCode("NONE");
				resp.setResult(true);
				
				resp.setToken(sXTRtnToken);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
			}
			
			return resp;
			
		} catch (JSONException e) {

			// The error response carries no token, so getToken returns null even when the reply
			// held one before parsing failed.
			MfsResponse resp = new MfsResponse();
			resp.setResult(false);
			resp.setResponseCode("1000");
            resp.setResponseDescription("Server error");

			return resp;	
		} 
	}
	
	/**
	 * The argument order differs from the field order: cvv comes before token. Positional callers
	 * must keep that order.
	 */
	public ForgotPasswordRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXMsisdn, String mXEncPan,
			String mXCvv, String mXToken)
    {
		// Fields are assigned by name, so the cvv/token order of the parameters has no effect on
		// the JSON.
		clientId = mXClientId;
		sendSms = mXSendSms;
		dateTime = mXDateTime;
		referenceNo = mXRefNo;
		sendSmsLanguage = mXSendSmsLanguage;
		msisdn = mXMsisdn;
		encPan = mXEncPan;
		token = mXToken;
		cvv = mXCvv;
    }
}
