/*
 * Data object for a campaign, filled by Gson from fields of the same names. Equality and hashing
 * use only the id, so two copies of one campaign match in lists and sets.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A campaign. DiscountedPrice is the amount taken off the vehicle price; Description is HTML.
 * Two campaigns are equal when their ids are.
 */
public class Campaign implements Serializable {

    private int CampaignId;
    private String ShortName;
    private String LongName;
    private String Description;
    private String ImageUrl;
    private String ImageSmallUrl;
    /**
     * The three price amounts stay 0 when the reply omits them, because Gson leaves defaults in
     * place.
     */
    private double DiscountedPrice;
    private double ReservationVehiclePriceDiscount;
    private double ReservationReturnVehiclePriceDiscount;

    public int getCampaignId() {
        return CampaignId;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getLongName() {
        return LongName;
    }

    public String getDescription() {
        return Description;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getImageSmallUrl() {
        return ImageSmallUrl;
    }

    public double getDiscountedPrice() {
        return DiscountedPrice;
    }

    public double getReservationVehiclePriceDiscount() {
        return ReservationVehiclePriceDiscount;
    }

    public double getReservationReturnVehiclePriceDiscount() {
        return ReservationReturnVehiclePriceDiscount;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null and for any other type; fields other than the id are ignored.
        return o instanceof Campaign && ((Campaign) o).CampaignId == CampaignId;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which keeps it consistent with equals.
        return CampaignId;
    }
}
