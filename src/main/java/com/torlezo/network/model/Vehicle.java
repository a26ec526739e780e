/*
 * One vehicle type offered for a trip, read-only. The lists of campaigns, road charges and paid
 * extras are nested inside as their own model objects.
 */
package com.torlezo.network.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle type offered for a trip, with its price, campaigns and extras.
 */
public class Vehicle implements Serializable {

    private int VehicleTypeId;
    private String VehicleTypeName;
    private String VehicleModel;
    private int PassengerCount;
    private int BaggageCount;
    private double VehiclePrice;
    private String ImageMobileUrl;
    /**
     * Campaigns is declared as ArrayList, a Serializable type, while the other two lists use the
     * List interface.
     */
    private ArrayList<Campaign> Campaigns;
    private List<RoadCharge> RoadCharges;
    private List<ExtraService> PaidServices;

    public int getVehicleTypeId() {
        return VehicleTypeId;
    }

    public String getVehicleTypeName() {
        return VehicleTypeName;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public int getPassengerCount() {
        return PassengerCount;
    }

    public int getBaggageCount() {
        return BaggageCount;
    }

    public double getVehiclePrice() {
        return VehiclePrice;
    }

    public String getImageMobileUrl() {
        return ImageMobileUrl;
    }

    /**
     * Returns the stored list itself, so a caller's change alters this vehicle. It is null when
     * the reply has no such key.
     */
    public ArrayList<Campaign> getCampaigns() {
        return Campaigns;
    }

    public List<RoadCharge> getRoadCharges() {
        return RoadCharges;
    }

    public List<ExtraService> getPaidServices() {
        return PaidServices;
    }
}
