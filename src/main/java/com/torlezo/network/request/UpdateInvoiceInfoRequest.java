package com.torlezo.network.request;

/** The same fields as AddInvoiceInfoRequest; a class of its own for its ServiceMethod. */
public class UpdateInvoiceInfoRequest extends AddInvoiceInfoRequest {
}
