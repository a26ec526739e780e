/*
 * A road charge read by Gson and kept Serializable.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A road charge (bridge, highway) of a route. It is sent back as it came with the order.
 */
public class RoadCharge implements Serializable {

    /**
     * This field has no getter, so it travels only when the whole object is serialized again.
     */
    private int RoadChargeId;
    private String Name;
    private double Price;
    private String IconUrl;

    public String getName() {
        return Name;
    }

    public double getPrice() {
        return Price;
    }

    public String getIconUrl() {
        return IconUrl;
    }
}
