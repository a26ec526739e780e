/*
 * Carries only the id of the saved invoice address to delete, under the key
 * CustomerInvoiceAddressId.
 */
package com.torlezo.network.request;

public class DeleteInvoiceInfoRequest extends BaseRequest {

    private int CustomerInvoiceAddressId;

    public void setCustomerInvoiceAddressId(int customerInvoiceAddressId) {
        CustomerInvoiceAddressId = customerInvoiceAddressId;
    }
}
