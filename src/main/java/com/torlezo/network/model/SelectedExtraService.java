/*
 * An extra chosen for an order, built by the app through setters only; the serializer reads the
 * values from its fields.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * An extra service chosen for an order.
 */
public class SelectedExtraService implements Serializable {

    /**
     * ExtraServiceId, OrderType and Price share names with ExtraService, so values copy across one
     * to one.
     */
    private int ExtraServiceId;
    private int OrderType;
    private double Price;
    private String ExtraInfoValue;

    public void setExtraServiceId(int extraServiceId) {
        ExtraServiceId = extraServiceId;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public void setExtraInfoValue(String extraInfoValue) {
        ExtraInfoValue = extraInfoValue;
    }
}
