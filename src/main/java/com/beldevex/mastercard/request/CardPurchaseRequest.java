/*
 * Describes a card purchase request for Gson serialization and converts the service's JSON reply
 * into an MfsResponse. Most fields are public strings tagged @Since(1.0), and four fields tagged
 * @Since(37.0) are left out by Gson when the builder version is below 37. The constructor copies
 * its arguments, stores the pin argument in cvc, and fills installmentCount, rewardName and
 * rewardValue from Utils rather than from parameters. parseResponse takes the status and default
 * token from the fault detail, and the RefNo and an optional replacement token from the
 * transaction body.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPurchaseRequest {
    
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
    
    @SerializedName("amount")
    @Since(1.0)
    public  String amount;
    
    @SerializedName("macroMerchantId")
    @Since(1.0)
    public  String macroMerchantId;
    
    @SerializedName("orderNo")
    @Since(1.0)
    public  String orderNo;
    
    @SerializedName("msisdn")
    @Since(1.0)
    public  String msisdn;
    
    @SerializedName("rtaPan")
    @Since(1.0)
    public  String rtaPan;
    
    @SerializedName("expiryDate")
    @Since(1.0)
    public  String expiryDate;
    
    @SerializedName("cardHolderName")
    @Since(1.0)
    public  String cardHolderName;
    
    @SerializedName("actionType")
    @Since(1.0)
    public  String actionType;
    
    @SerializedName("cvc")
    @Since(1.0)
    public  String cvc;
    
    @SerializedName("accountAliasName")
    @Since(1.0)
    public  String accountAliasName;
    
    /**
     * Field added in MFS version: 37.0
     */
    @SerializedName("additionalParams")
    @Since(37.0)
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
     * error"; no JSONException escapes.
     */
    public MfsResponse parseResponse(String jsonString) {
        
        try {
            
            JSONObject Jobject = new JSONObject(jsonString);
            
            // The flag is not used afterwards, but its absence, or a non-boolean value, still
            // makes getBoolean throw and selects the server-error response.
            boolean isSuccess = Jobject.getBoolean("Result");
            
            JSONObject Header = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
            JSONObject Body = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody");
            // The reply must hold both the Response branch and the Fault branch under Data.Body,
            // even when it reports success.
            JSONObject Fault = Jobject.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
            
            // Both header timestamps must be present, though neither value is used later.
            String requestDateTime = Header.getString("RequestDateTime");
            
            String responseDatetime = Header.getString("ResponseDatetime");
            
            String responseCode = Fault.getString("ResponseCode");
            
            String responseDesc = Fault.getString("ResponseDesc");
            
            // Both internal fields are required keys, although they are copied into the response
            // only on failure.
            String internalResponseCode = Fault.getString("InternalResponseCode");
            
            String internalResponseMessage = Fault.getString("InternalResponseMessage");
            
            // Fault.Token is required and is the default; a non-empty Body.Token replaces it, so
            // Fault "a" with Body "" keeps "a" and Body "b" gives "b".
            String newToken = Fault.getString("Token");
            if (Body.has("Token")) {
                if (!Body.getString("Token").equals(""))
                    newToken = Body.getString("Token");
            }
            
            // SmsNoti.Value must exist in the body on every reply, including successful ones.
            String smsBody = Body.getJSONObject("SmsNoti").getString("Value");
            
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
            
            // The token is set before the branch, so a successful reply also carries it; the call
            // inside the failure branch sets the same value again.
            response.setToken(newToken);
            
            // An empty ResponseCode means success: "" gives result true and code "NONE", while
            // "E12" gives result false, code "E12" and the internal code and message.
            if (responseCode.length() > 0) {
                response.setResponseCode(responseCode);
                response.setResult(false);
                response.setToken(newToken);
                response.setResponseDescription(smsBody);
                response.setInternalResponseCode(internalResponseCode);
                response.setInternalResponseDescription(internalResponseMessage);
            } else {
                response.setResponseCode("NONE");
                response.setResult(true);
            }
            
            // Runs for both branches, so the description returned is always ResponseDesc,
            // replacing the SMS text set on failure.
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
     * Twenty-four parameters, almost all adjacent Strings, copied without null or format checks;
     * the order differs from the field order, so callers must follow the signature.
     */
    public CardPurchaseRequest(String token, String clientId, String dateTime, String referenceNo, String sendSms, String sendSmsLanguage, String clientIp, String amount, String macroMerchantId, String orderNo, String sendSmsMerchant, String userId, String password, String encPassword, String encCPin, String aav, String msisdn, String pin, String rtaPan, String expiryDate, String accountAliasName, String cardHolderName, String actionType, HashMap<String, Object> additionalParams) {
        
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
        
        this.amount = amount;
        this.macroMerchantId = macroMerchantId;
        this.orderNo = orderNo;
        this.sendSmsLanguage = sendSmsLanguage;
        this.msisdn = msisdn;
        
        this.rtaPan = rtaPan;
        this.expiryDate = expiryDate;
        this.accountAliasName = accountAliasName;
        this.cardHolderName = cardHolderName;
        this.actionType = actionType;
        // The pin parameter fills the cvc field; the class has no field of its own for it.
        this.cvc = pin;
        
        // The map reference is stored as passed, so later changes the caller makes to that map
        // show up when the request is serialized.
        this.additionalParams = additionalParams;
        // These three values come from Utils when the object is built, not from the caller, so any
        // change in what Utils returns after construction is not reflected here.
        installmentCount = Utils.getLastPurchaseInstallmentCount();
        rewardName = Utils.getLastPurchaseRewardName();
        rewardValue = Utils.getLastPurchaseRewardValue();
    }
}
