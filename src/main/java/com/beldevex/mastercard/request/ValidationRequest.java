/*
 * Holds the six fields of a validation request for Gson and parses the service's JSON reply into
 * an MfsResponse. The constructor copies its arguments into those fields. Unlike the other request
 * parsers, this one reads neither the top-level Result flag, SmsNoti nor the 3-D URLs. It ignores
 * an empty Body.RefNo, and it lets a non-empty fault token win over the body token. The reply must
 * still contain both the transaction result and the fault detail, or the fixed server-error
 * response is returned.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationRequest {
    
    
    @SerializedName("clientId")
    @Since(1.0)
    public  String clientId;
    
    @SerializedName("sendSms")
    @Since(1.0)
    public  String sendSms;
    
    @SerializedName("dateTime")
    @Since(1.0)
    public  String dateTime;
    
    @SerializedName("referenceNo")
    @Since(1.0)
    public  String referenceNo;
    
    @SerializedName("sendSmsLanguage")
    @Since(1.0)
    public  String sendSmsLanguage;
    
    @SerializedName("validationRefNo")
    @Since(1.0)
    public  String validationRefNo;
    
    
    /**
     * Malformed JSON or any missing required key returns result false, code "1000" and "Server
     * error"; no JSONException escapes.
     */
    public MfsResponse parseResponse(String jsonString) {
        
        try {
            
            JSONObject Jobject = new JSONObject(jsonString);
            
            JSONObject Header = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
            JSONObject Body = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody");
            // Both the Response branch and the Fault branch under Data.Body must be present for
            // the parse to succeed.
            JSONObject Fault = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
            
            // Token precedence: a non-empty Body.Token is taken first and a non-empty Fault.Token
            // below overrides it, so Body "b" with Fault "f" gives "f", Fault "" keeps "b", and
            // both absent leaves "".
            String token = "";
            if(Body.has("Token"))
            {
                if(!Body.getString("Token").equals(""))
                    token = Body.getString("Token");
            }
            
            // Both header timestamps must exist, though neither value is used later.
            String requestDateTime = Header.getString("RequestDateTime");
            
            String responseDatetime = Header.getString("ResponseDatetime");

              if(Fault.has("Token"))
                {

                     if(!Fault.getString("Token").equals(""))
                    token = Fault.getString("Token");
                }
                
                
            // These four fault keys are required, so a fault detail lacking any of them ends in
            // the server-error response.
            String responseCode = Fault.getString("ResponseCode");
            
            String responseDesc = Fault.getString("ResponseDesc");
            
            String internalResponseCode = Fault.getString("InternalResponseCode");
            
            String internalResponseMessage = Fault.getString("InternalResponseMessage");
            
            MfsResponse response = new MfsResponse();
            // An empty Fault.RefNo is skipped, leaving the transaction id unset unless the body
            // supplies a non-empty one.
            if (Fault.has("RefNo")) {
                if (!Fault.getString("RefNo").equals("")) {
                    response.setTransactionId(Fault.getString("RefNo"));
                }
            }
            // This is set after the Fault RefNo, so a non-empty Body RefNo wins.
            if (Body.has("RefNo") && !Body.getString("RefNo").equals("")) {
                response.setTransactionId(Body.getString("RefNo"));
            }
            
            
            
            // An empty ResponseCode means success: "" gives result true and code "NONE", while
            // "E12" gives result false, code "E12" and the internal code and message.
            if (responseCode.length() > 0) {
                response.setResponseCode(responseCode);
                response.setResult(false);
                response.setInternalResponseCode(internalResponseCode);
                response.setInternalResponseDescription(internalResponseMessage);
            } else {
                response.setResponseCode("NONE");
                response.setResult(true);
            }
            // Set after the branch, so the token is returned on success and failure alike.
            response.setToken(token);
            
            response.setResponseDescription(responseDesc);
            
            return response;
            
           
        } catch (JSONException ex) {
            MfsResponse serverErrorResponse = new MfsResponse();
            serverErrorResponse.setResult(false);
            serverErrorResponse.setResponseCode("1000");
            serverErrorResponse.setResponseDescription("Server error");
            return serverErrorResponse;
        }
    }
    
    /**
     * The parameter order (clientId, dateTime, referenceNo, sendSms) differs from the field order,
     * so callers must follow the signature; values are copied without checks.
     */
    public ValidationRequest(String clientId, String dateTime, String referenceNo, String sendSms, String sendSmsLanguage, String validationRefNo,String token) {
        
        this.clientId = clientId;
        
        this.sendSms = sendSms;
        this.dateTime = dateTime;
        this.referenceNo = referenceNo;
        this.sendSmsLanguage = sendSmsLanguage;
        this.validationRefNo = validationRefNo;
    }
}
