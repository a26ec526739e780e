/*
 * Sends a new invoice address for a customer, with the whole address nested under the key
 * CustomerInvoiceAddressView.
 */
package com.torlezo.network.request;

import com.torlezo.network.model.InvoiceInfo;

public class AddInvoiceInfoRequest extends BaseRequest {

    private int CustomerId;
    private InvoiceInfo CustomerInvoiceAddressView;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setCustomerInvoiceAddressView(InvoiceInfo customerInvoiceAddressView) {
        CustomerInvoiceAddressView = customerInvoiceAddressView;
    }
}
