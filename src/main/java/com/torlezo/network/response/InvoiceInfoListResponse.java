/*
 * Lists saved invoice addresses; ProfileActivity iterates it directly, so it must be non-null on
 * success.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.InvoiceInfo;

import java.util.ArrayList;

public class InvoiceInfoListResponse extends BaseResponse {

    private ArrayList<InvoiceInfo> InvoiceInfos;

    public ArrayList<InvoiceInfo> getInvoiceInfos() {
        return InvoiceInfos;
    }
}
