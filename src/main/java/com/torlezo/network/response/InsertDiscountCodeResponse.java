/*
 * Campaign stays null when the reply has no Campaign key, so check isError first.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.Campaign;

/**
 * The campaign a discount code gives.
 */
public class InsertDiscountCodeResponse extends BaseResponse {

    private Campaign Campaign;

    public Campaign getCampaign() {
        return Campaign;
    }
}
