/*
 * Carries the card-link request fields, each a public string tagged with a JSON key and
 * @Since(1.0) for Gson, and parses the service reply into an MfsResponse. The constructor assigns
 * its twenty-four arguments by name, in an order that differs from the field declarations, so
 * callers must follow the parameter order of the signature. parseResponse reads status from the
 * fault detail and the SMS text and RefNo from the transaction body. Unlike the other request
 * parsers, it treats the token as optional and copies it into the response only when ResponseCode
 * is non-empty.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CardLinkRequest {
    
    @SerializedName("token")
    @Since(1.0)
    public String token;
    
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
    
    @SerializedName("clientIp")
    @Since(1.0)
    public  String clientIp;
    
    @SerializedName("msisdn")
    @Since(1.0)
    public  String msisdn;
    
    @SerializedName("cvc")
    @Since(1.0)
    public  String cvc;
    
    @SerializedName("actionType")
    @Since(1.0)
    public  String actionType;
    
    @SerializedName("mobileAccountConfig")
    @Since(1.0)
    public  String mobileAccountConfig;
    
    @SerializedName("identityVerificationFlag")
    @Since(1.0)
    public  String identityVerificationFlag;
    
    @SerializedName("timeZone")
    @Since(1.0)
    public  String timeZone;
    
    @SerializedName("uiChannelType")
    @Since(1.0)
    public  String uiChannelType;
    
    @SerializedName("mmrpConfig")
    @Since(1.0)
    public  String mmrpConfig;
    
    @SerializedName("eActionType")
    @Since(1.0)
    public  String eActionType;
    
    @SerializedName("rtaPan")
    @Since(1.0)
    public  String rtaPan;
    
    @SerializedName("cardTypeFlag")
    @Since(1.0)
    public  String cardTypeFlag;
    
    @SerializedName("expiryDate")
    @Since(1.0)
    public  String expiryDate;
    
    @SerializedName("accountAliasName")
    @Since(1.0)
    public  String accountAliasName;
    
    @SerializedName("cpinFlag")
    @Since(1.0)
    public  String cpinFlag;
    
    @SerializedName("defaultAccount")
    @Since(1.0)
    public  String defaultAccount;
    
    @SerializedName("delinkReason")
    @Since(1.0)
    public  String delinkReason;
    
    @SerializedName("cardHolderName")
    @Since(1.0)
    public  String cardHolderName;
    
    
    /**
     * Returns the fixed server-error response (result false, code "1000", "Server error") whenever
     * the JSON is malformed or a required key is missing, so no JSONException reaches the caller.
     */
    public MfsResponse parseResponse(String jsonString) {
        
        try {
            
            // This parser does not read the top-level "Result" flag, so a reply without that key
            // can still parse.
            JSONObject Jobject = new JSONObject(jsonString);
            
            
            JSONObject Header = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
            JSONObject Body = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody");
            // Both the Response branch and the Fault branch under Data.Body must be present, or
            // the parse falls to the server-error response.
            JSONObject Fault = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
            
            String requestDateTime = Header.getString("RequestDateTime");
            
            String responseDatetime = Header.getString("ResponseDatetime");
            
            // SmsNoti.Value is required before any fault field is read, so a body without it fails
            // the parse even for an otherwise successful reply.
            String smsBody = Body.getJSONObject("SmsNoti").getString("Value");
            
            String responseCode = Fault.getString("ResponseCode");
            
            String responseDesc = Fault.getString("ResponseDesc");
            
            // InternalResponseCode and InternalResponseMessage are required keys, although their
            // values reach the response only on failure.
            String internalResponseCode = Fault.getString("InternalResponseCode");
            
            String internalResponseMessage = Fault.getString("InternalResponseMessage");
            
            // The token stays empty unless the fault detail carries a Token key; an empty
            // Fault.Token is kept as is.
            String token = "";
            
            if(Fault.has("Token"))
            {
                token = Fault.getString("Token");
            }
            
            
           
            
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
            
            // Each 3-D URL setter is called only when its key exists in the fault detail; absent
            // keys leave that setter uncalled.
            if (Fault.has("Url3D")) {
                response.setUrl3d(Fault.getString("Url3D"));
            }
            
            if (Fault.has("Url3DError")) {
                response.setUrl3dError(Fault.getString("Url3DError"));
            }
            if (Fault.has("Url3DSuccess")) {
                response.setUrl3dSuccess(Fault.getString("Url3DSuccess"));
            }
            
            
            // An empty ResponseCode means success: "" gives result true and code "NONE", while
            // "E12" gives result false and code "E12" plus the internal code and message.
            if (responseCode.length() > 0) {
                response.setResponseCode(responseCode);
                response.setResult(false);
                // The token reaches the response only in this failure branch; on success setToken
                // is never called.
                response.setToken(token);
                response.setResponseDescription(smsBody);
                response.setInternalResponseCode(internalResponseCode);
                response.setInternalResponseDescription(internalResponseMessage);
            } else {
                response.setResponseCode("NONE");
                response.setResult(true);
            }
            
            // Runs for both branches, so the final description is always ResponseDesc, replacing
            // the SMS text set on failure.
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
     * The parameter order differs from the field order (dateTime is third, cvc sixteenth), and all
     * parameters are Strings, so a swapped argument still compiles.
     */
    public CardLinkRequest(String token, String clientId, String dateTime, String referenceNo, String sendSms, String sendSmsLanguage, String clientIp, String msisdn, String actionType, String mobileAccountConfig, String identityVerificationFlag, String timeZone, String eActionType, String rtaPan, String expiryDate, String cvc, String accountAliasName, String delinkReason, String cardTypeFlag, String defaultAccount, String uiChannelType, String mmrpConfig, String cardHolderName, String cpinFlag) {
        
        this.token = token;
        this.clientId = clientId;
        
        this.sendSms = sendSms;
        this.dateTime = dateTime;
        this.referenceNo = referenceNo;
        this.sendSmsLanguage = sendSmsLanguage;
        this.clientIp = clientIp;
        
        this.msisdn= msisdn;
        
        this.cvc = cvc;
        this.actionType = actionType;
        this.mobileAccountConfig = mobileAccountConfig;
        this.identityVerificationFlag = identityVerificationFlag;
        this.timeZone = timeZone;
        
        this.uiChannelType = uiChannelType;
        this.mmrpConfig = mmrpConfig;
        
        this.eActionType = eActionType;
        this.rtaPan = rtaPan;
        this.cardTypeFlag = cardTypeFlag;
        this.expiryDate = expiryDate;
        this.accountAliasName = accountAliasName;
        this.cpinFlag = cpinFlag;
        this.defaultAccount = defaultAccount;
        this.delinkReason = delinkReason;
        this.cardHolderName = cardHolderName;
    }
}
