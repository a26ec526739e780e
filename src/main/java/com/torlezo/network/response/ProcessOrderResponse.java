/*
 * SerializedName maps the Is3D and ThreeDHtml keys onto prefixed fields, so those Java names can
 * change freely; OrderId has no annotation, so its field name must match its key.
 */
package com.torlezo.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * The order created. With Is3D the payment goes on in a 3-D Secure page given as ThreeDHtml.
 */
public class ProcessOrderResponse extends BaseResponse {

    private String OrderId;
    @SerializedName("Is3D")
    private boolean mIs3D;
    @SerializedName("ThreeDHtml")
    private String m3DHtml;

    public String getOrderId() {
        return OrderId;
    }

    public boolean is3D() {
        return mIs3D;
    }

    public String get3DHtml() {
        return m3DHtml;
    }
}
