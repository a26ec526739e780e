/*
 * Holds the fields of an account-list request as public strings, each mapped to a JSON key through
 * Gson's @SerializedName, and turns the service's JSON reply into an MfsResponse. The constructor
 * copies its twelve arguments into the matching fields. parseResponse does not use those fields
 * and works only on the string it is given. It reads the transaction header and body under
 * Data.Body.Response.Result and the status under Data.Body.Fault.Detail.ServiceFaultDetail, so a
 * reply lacking either branch, or any required key, yields the fixed server-error response instead
 * of an exception.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountListRequest {
    
    
    @SerializedName("token")
    public  String token;
    
    @SerializedName("msisdn")
    public  String msisdn;
    
    @SerializedName("amount")
    public  String amount;
    
    @SerializedName("listAccountName")
    public  String listAccountName;
    
    @SerializedName("referenceNo")
    public  String referenceNo;
    
    
    @SerializedName("endDate")
    public  String endDate;
    
    @SerializedName("actionType")
    public  String actionType;
    
    @SerializedName("clientId")
    public  String clientId;
    
    @SerializedName("dateTime")
    public  String dateTime;
    
    @SerializedName("sendSms")
    public  String sendSms;
    
    @SerializedName("sendSmsLanguage")
    public  String sendSmsLanguage;
    
    @SerializedName("productId")
    public  String productId;
    
    
    
    /**
     * Never lets a JSONException escape: malformed JSON or any missing required key returns an
     * MfsResponse with result false, code "1000" and description "Server error".
     */
    public MfsResponse parseResponse(String jsonString) {
        
        try {
            
            JSONObject Jobject = new JSONObject(jsonString);
            
            // The flag is not used afterwards, but getBoolean still throws when "Result" is absent
            // or not a boolean, which sends the reply to the server-error path.
            boolean isSuccess = Jobject.getBoolean("Result");
            
            JSONObject Header = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
            JSONObject Body = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody");
            // Fault lives beside Response under Data.Body, so a reply must carry both the Response
            // and Fault branches, even when it reports success.
            JSONObject Fault = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
            
            // Neither timestamp is used below, but reading them requires both keys to be present
            // in the header.
            String requestDateTime = Header.getString("RequestDateTime");
            
            String responseDatetime = Header.getString("ResponseDatetime");
            
            String responseCode = Fault.getString("ResponseCode");
            
            String responseDesc = Fault.getString("ResponseDesc");
            
            // Fault.Token is a required key and is the default token; a non-empty Body.Token
            // replaces it further down.
            String newToken = Fault.getString("Token");
            
            MfsResponse response = new MfsResponse();
            // A non-empty Fault.RefNo sets the transaction id first; any Body.RefNo, even an empty
            // one, then overwrites it.
            if (Fault.has("RefNo")) {
                if (!Fault.getString("RefNo").equals("")) {
                    response.setTransactionId(Fault.getString("RefNo"));
                }
            }
            if (Body.has("RefNo")) {
                response.setTransactionId(Body.getString("RefNo"));
            }
            
            if (Fault.has("Url3D")) {
                response.setUrl3d(Fault.getString("Url3D"));
            }
            
            if (Fault.has("Url3DError")) {
                response.setUrl3dError(Fault.getString("Url3DError"));
            }
            if (Fault.has("Url3DSuccess")) {
                response.setUrl3dSuccess(Fault.getString("Url3DSuccess"));
            }
            // The body token wins only when non-empty: Fault "a" with Body "" keeps "a", while
            // Body "b" gives "b".
            if (Body.has("Token")) {
                if (!Body.getString("Token").equals(""))
                    newToken = Body.getString("Token");
            }
            
            
            // SmsNoti.Value must exist in the body even on a successful reply, or the whole parse
            // ends in the server-error response.
            String smsBody = Body.getJSONObject("SmsNoti").getString("Value");
            
            response.setToken(newToken);
            
            // An empty ResponseCode means success: "" gives result true and code "NONE", while
            // "E12" gives result false and code "E12".
            if (responseCode.length() > 0) {
                response.setResponseCode(responseCode);
                response.setResult(false);
                response.setToken(newToken);
                response.setResponseDescription(smsBody);
                
            } else {
                response.setResponseCode("NONE");
                response.setResult(true);
            }
            
            // Runs for both branches, so the returned description is always ResponseDesc,
            // replacing the SMS text set in the failure branch.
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
     * Copies each argument to its field unchanged, with no null or format checks.
     */
    public AccountListRequest(String token, String msisdn, String amount, String listAccountName, String referenceNo, String endDate, String actionType, String clientId, String dateTime, String sendSms, String sendSmsLanguage, String productId) {
        
        this.token = token;
        this.msisdn = msisdn;
        this.amount = amount;
        this.listAccountName = listAccountName;
        this.referenceNo = referenceNo;
        this.endDate = endDate;
        this.actionType = actionType;
        this.clientId = clientId;
        this.dateTime = dateTime;
        this.sendSms = sendSms;
        this.sendSmsLanguage = sendSmsLanguage;
        this.productId = productId;
    }
}
