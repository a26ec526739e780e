/*
 * The order id, a string here, is fixed at construction with no setter.
 */
package com.torlezo.network.request;

public class GetOrderStatusRequest extends BaseRequest {

    private String OrderId;

    public GetOrderStatusRequest(String orderId) {
        OrderId = orderId;
    }
}
