/*
 * Carries an order id and a purchase token; both are only set here, never read, and stay null
 * until set.
 */
package com.torlezo.network.request;

public class MasterPassCommitPurchaseRequest extends BaseRequest {

    private String OrderId;
    private String PurchaseToken;

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        PurchaseToken = purchaseToken;
    }
}
