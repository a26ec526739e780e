/*
 * Carries one wallet call's outcome from a parser or screen to the host's callback. It holds a
 * success flag, the server and internal codes and texts, the session token, the 3-D Secure URLs,
 * the card list and the purchase echoes. Every field starts at the Java default except
 * responseCode and cardStatus. A fresh instance therefore reads as result false with code "".
 * Parsers build a new instance per reply and fill only what the reply carries, so other strings
 * stay null.
 */
package com.beldevex.common;

import java.util.ArrayList;

/**
 * The outcome of one wallet call or screen step. Codes are "" until set, so the dispatch chains
 * can compare them without a null check.
 */
public class MfsResponse {

    /**
     * This flag is false until setResult(true), so an instance nobody filled reports failure.
     */
    private boolean result;
    private String responseCode = "";
    /**
     * This field has no default, so the getter returns null unless a parser or screen set a
     * description.
     */
    private String responseDescription;
    private String internalResponseCode;
    private String internalResponseDescription;
    private String token;
    private String transactionId;
    private String url3d;
    private String url3dError;
    private String url3dSuccess;
    /**
     * The list is null until setCards runs; a reply without a list leaves it null rather than
     * empty, so callers must check.
     */
    private ArrayList<Card> cards;
    private String lastCardUniqueId;
    private String amount;
    private String orderNo;
    private String installmentCount;
    private String cardStatus = "";
    /**
     * 0 is also the value of a new instance, so "never set" and "no screen" read the same.
     */
    private int lastScreen;
    private String msisdn;
    /**
     * This flag is false unless a screen sets it.
     */
    private boolean pinTryCountExceeded;

    public MfsResponse() {
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * A null passed here would undo the "" default and break the null-free comparisons that
     * dispatch relies on.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    public void setInternalResponseCode(String internalResponseCode) {
        this.internalResponseCode = internalResponseCode;
    }

    public void setInternalResponseDescription(String internalResponseDescription) {
        this.internalResponseDescription = internalResponseDescription;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getUrl3d() {
        return url3d;
    }

    public void setUrl3d(String url3d) {
        this.url3d = url3d;
    }

    public String getUrl3dError() {
        return url3dError;
    }

    public void setUrl3dError(String url3dError) {
        this.url3dError = url3dError;
    }

    public String getUrl3dSuccess() {
        return url3dSuccess;
    }

    public void setUrl3dSuccess(String url3dSuccess) {
        this.url3dSuccess = url3dSuccess;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public void setLastCardUniqueId(String lastCardUniqueId) {
        this.lastCardUniqueId = lastCardUniqueId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setInstallmentCount(String installmentCount) {
        this.installmentCount = installmentCount;
    }

    /**
     * The account status string of checkMasterPassEndUser; "" when the reply had none.
     */
    public String getCardStatus() {
        return cardStatus;
    }

    /**
     * As with the response code, passing null here would break callers that compare without a null
     * check.
     */
    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    /**
     * The SDK screen just shown (1-10), 0 for none.
     */
    public int getLastScreen() {
        return lastScreen;
    }

    public void setLastScreen(int lastScreen) {
        this.lastScreen = lastScreen;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPinTryCountExceeded(boolean pinTryCountExceeded) {
        this.pinTryCountExceeded = pinTryCountExceeded;
    }
}
