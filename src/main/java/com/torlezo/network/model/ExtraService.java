/*
 * Data object for a paid extra, filled by Gson from fields named as the wire keys and read-only
 * through its getters.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A paid extra service of a vehicle. ServiceType is one of ExtraServiceType.
 */
public class ExtraService implements Serializable {

    private int ExtraServiceId;
    /**
     * OrderType and ServiceType are plain ints with no range check here.
     */
    private int OrderType;
    private int ServiceType;
    private String Name;
    private double Price;
    private String IconUrl;
    private boolean HasExtraInfo;
    /**
     * Stays null when the reply omits it, as do the other string fields.
     */
    private String ExtraInfoHint;

    public int getExtraServiceId() {
        return ExtraServiceId;
    }

    public int getOrderType() {
        return OrderType;
    }

    public int getServiceType() {
        return ServiceType;
    }

    public String getName() {
        return Name;
    }

    public double getPrice() {
        return Price;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public boolean isHasExtraInfo() {
        return HasExtraInfo;
    }

    public String getExtraInfoHint() {
        return ExtraInfoHint;
    }
}
