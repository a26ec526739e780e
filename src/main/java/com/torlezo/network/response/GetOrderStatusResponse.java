/*
 * A missing OrderStatus reads as 0, which is not the paid value.
 */
package com.torlezo.network.response;

/**
 * OrderStatus 1 means the order is paid.
 */
public class GetOrderStatusResponse extends BaseResponse {

    private int OrderStatus;

    public int getOrderStatus() {
        return OrderStatus;
    }
}
