/*
 * Invoice address that travels both ways: Gson fills it from replies, and the setters let the app
 * build one to send, for instance inside AddInvoiceInfoRequest. The field names are the wire keys,
 * so the setter names do not matter to the server.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * An invoice address saved by the customer.
 */
public class InvoiceInfo implements Serializable {

    /**
     * An int, so it reads 0 until it is set.
     */
    private int CustomerInvoiceAddressId;
    private String Name;
    private String Address;
    private String TaxNo;
    private String TaxOffice;
    /**
     * setCorporate and setDefault write IsCorporate and IsDefault. Renaming a field changes the
     * key sent, but renaming a setter does not.
     */
    private boolean IsCorporate;
    private boolean IsDefault;

    public int getCustomerInvoiceAddressId() {
        return CustomerInvoiceAddressId;
    }

    public void setCustomerInvoiceAddressId(int customerInvoiceAddressId) {
        CustomerInvoiceAddressId = customerInvoiceAddressId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTaxNo() {
        return TaxNo;
    }

    public void setTaxNo(String taxNo) {
        TaxNo = taxNo;
    }

    public String getTaxOffice() {
        return TaxOffice;
    }

    public void setTaxOffice(String taxOffice) {
        TaxOffice = taxOffice;
    }

    public boolean isCorporate() {
        return IsCorporate;
    }

    public void setCorporate(boolean corporate) {
        IsCorporate = corporate;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean isDefault) {
        IsDefault = isDefault;
    }
}
