/*
 * Models a merchant payment request for Gson and parses the service's JSON reply into an
 * MfsResponse. The fields carry @Since versions 1.0, 34.4 (cvc), 37.0 and 40.0 (additionalParams),
 * so a Gson instance built with a lower version leaves the newer fields out of the JSON. The
 * constructor copies its arguments and, like the card purchase request, takes installmentCount,
 * rewardName and rewardValue from Utils. parseResponse requires both the transaction result and
 * the fault detail in the reply, and it reports success only when ResponseCode is empty.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPaymentRequest {
    
    @SerializedName("token")
    @Since(1.0)
    public  String token;
    
    @SerializedName("clientId")
    @Since(1.0)
    public  String clientId;
    
    @SerializedName("userId")
    @Since(1.0)
    public  String userId;
    
    @SerializedName("password")
    @Since(1.0)
    public  String password;
    
    @SerializedName("encPassword")
    @Since(1.0)
    public  String encPassword;
    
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
    
    @SerializedName("sendSmsMerchant")
    @Since(1.0)
    public  String sendSmsMerchant;
    
    @SerializedName("clientIp")
    @Since(1.0)
    public  String clientIp;
    
    @SerializedName("encCPin")
    @Since(1.0)
    public  String encCPin;
    
    @SerializedName("aav")
    @Since(1.0)
    public  String aav;
    
    @SerializedName("listAccountName")
    @Since(1.0)
    public  String listAccountName;
    
    @SerializedName("amount")
    @Since(1.0)
    public  String amount;
    
    @SerializedName("msisdn")
    @Since(1.0)
    public  String msisdn;
    
    @SerializedName("orderNo")
    @Since(1.0)
    public  String orderNo;
    
    @SerializedName("macroMerchantId")
    @Since(1.0)
    public  String macroMerchantId;
    
    /**
     * Gson leaves cvc out when the builder version is set below 34.4; with no version set, it is
     * written.
     */
    @SerializedName("cvc")
    @Since(34.4)
    public String cvc;
    
    /**
     * Field added in MFS version: 40.0
     */
    @SerializedName("additionalParams")
    @Since(40.0)
    public HashMap<String, Object> additionalParams;
    
    /**
     * Field added in MFS version: 37.0
     */
    @SerializedName("installmentCount")
    @Since(37.0)
    public int installmentCount;
    
    /**
     * Field added in MFS version: 37.0
     */
    @SerializedName("rewardName")
    @Since(37.0)
    public String rewardName;
    
    /**
     * Field added in MFS version: 37.0
     */
    @SerializedName("rewardValue")
    @Since(37.0)
    public String rewardValue;
    
    
    /**
     * Malformed JSON or any missing required key returns result false, code "1000" and "Server
     * error" instead of throwing.
     */
    public MfsResponse parseResponse(String jsonString) {
        
        try {
            
            JSONObject Jobject = new JSONObject(jsonString);
            
            // The flag is unused, but getBoolean throws when "Result" is missing or not a boolean,
            // which routes the reply to the server-error response.
            boolean isSuccess = Jobject.getBoolean("Result");
            
            JSONObject Header = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
            JSONObject Body = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody");
            // Response and Fault are siblings under Data.Body, and both must exist for the parse
            // to succeed.
            JSONObject Fault = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
            
            // Neither timestamp is used, yet both keys must be present in the header.
            String requestDateTime = Header.getString("RequestDateTime");
            
            String responseDatetime = Header.getString("ResponseDatetime");
            
            String responseCode = Fault.getString("ResponseCode");
            
            String responseDesc = Fault.getString("ResponseDesc");
            
            // Required keys even on success; their values are copied only in the failure branch.
            String internalResponseCode = Fault.getString("InternalResponseCode");
            
            String internalResponseMessage = Fault.getString("InternalResponseMessage");
            
            // Fault.Token is required and is the default token, before any body token is
            // considered.
            String token = Fault.getString("Token");
            
            
           
            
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
            
            // Each 3-D URL is copied only when its key is present in the fault detail.
            if (Fault.has("Url3D")) {
                response.setUrl3d(Fault.getString("Url3D"));
            }
            
            if (Fault.has("Url3DError")) {
                response.setUrl3dError(Fault.getString("Url3DError"));
            }
            if (Fault.has("Url3DSuccess")) {
                response.setUrl3dSuccess(Fault.getString("Url3DSuccess"));
            }
            // Only a non-empty Body.Token replaces the fault token: Fault "a" with Body "" keeps
            // "a", while Body "b" gives "b".
            if (Body.has("Token")) {
                if (!Body.getString("Token").equals(""))
                    token = Body.getString("Token");
            }
            
            
            // SmsNoti.Value is required in the body for every reply, so its absence fails the
            // parse even on success.
            String smsBody = Body.getJSONObject("SmsNoti").getString("Value");
            
            // Set before the branch so that a success also returns the token; the failure branch
            // sets the same value again.
            response.setToken(token);
            
            // An empty ResponseCode means success: "" gives result true and code "NONE", while
            // "E12" gives result false, code "E12" and the internal code and message.
            if (responseCode.length() > 0) {
                response.setResponseCode(responseCode);
                response.setResult(false);
                response.setToken(token);
                response.setResponseDescription(smsBody);
                response.setInternalResponseCode(internalResponseCode);
                response.setInternalResponseDescription(internalResponseMessage);
            } else {
                response.setResponseCode("NONE");
                response.setResult(true);
            }
            
            // Runs for both branches, so the description is always ResponseDesc, replacing the SMS
            // text set on failure.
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
     * Twenty parameters, all Strings except the last map, in an order that differs from the field
     * order; cvc is nineteenth and additionalParams twentieth.
     */
    public MerchantPaymentRequest(String token, String clientId, String dateTime, String referenceNo, String sendSms, String sendSmsLanguage, String clientIp, String listAccountName, String amount, String sendSmsMerchant, String userId, String password, String encPassword, String encCPin, String aav, String msisdn, String orderNo, String macroMerchantId, String cvc, HashMap<String, Object> additionalParams) {
        
        this.token = token;
        this.clientId = clientId;
        
        
        this.userId = userId;
        this.password = password;
        this.encPassword = encPassword;
        
        this.sendSms = sendSms;
        this.dateTime = dateTime;
        this.referenceNo = referenceNo;
        this.sendSmsLanguage = sendSmsLanguage;
        this.sendSmsMerchant = sendSmsMerchant;
        this.clientIp = clientIp;
        this.encCPin = encCPin;
        
        this.aav = aav;
        
        this.listAccountName = listAccountName;
        this.amount = amount;
        this.sendSmsLanguage = sendSmsLanguage;
        this.msisdn = msisdn;
        this.orderNo = orderNo;
        this.macroMerchantId = macroMerchantId;
        
        this.cvc = cvc;
        
        // The map reference is kept as passed, so later changes the caller makes to it appear when
        // the request is serialized.
        this.additionalParams = additionalParams;
        // These values come from Utils at construction time rather than from parameters.
        installmentCount = Utils.getLastPurchaseInstallmentCount();
        rewardName = Utils.getLastPurchaseRewardName();
        rewardValue = Utils.getLastPurchaseRewardValue();
    }
}
