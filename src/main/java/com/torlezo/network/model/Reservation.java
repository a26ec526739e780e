/*
 * A past or upcoming reservation as the server reports it, with route ends, vehicle, driver and
 * price, all read-only. Gson fills it by field name and leaves numbers at 0, flags false and
 * strings null for keys the reply lacks.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A reservation of the customer. DepartureTime is display text.
 */
public class Reservation implements Serializable {

    private int ReservationId;
    /**
     * IsPast, IsDriverOnRoad and IsCompleted are separate flags, and nothing here keeps them
     * consistent with each other.
     */
    private boolean IsPast;
    private boolean IsDriverOnRoad;
    private boolean IsCompleted;
    private String DepartureTime;
    private String SourcePlace;
    private String SourceShortAddress;
    /**
     * Coordinates are plain doubles, so a missing point reads as 0,0 rather than as absent.
     */
    private double SourceLat;
    private double SourceLong;
    /**
     * The destination fields mirror the source fields one to one.
     */
    private String DestPlace;
    private String DestShortAddress;
    private double DestLat;
    private double DestLong;
    private String VehicleModel;
    private String VehiclePlate;
    private String DriverName;
    private String DriverPhone;
    /**
     * Holds whatever string the server sends for the driver photo; nothing is loaded here.
     */
    private String DriverProfilePhoto;
    /**
     * Kept as a double exactly as sent, with no rounding here.
     */
    private double Price;

    public int getReservationId() {
        return ReservationId;
    }

    public boolean isPast() {
        return IsPast;
    }

    public boolean isDriverOnRoad() {
        return IsDriverOnRoad;
    }

    public boolean isCompleted() {
        return IsCompleted;
    }

    public String getDepartureTime() {
        return DepartureTime;
    }

    public String getSourcePlace() {
        return SourcePlace;
    }

    public String getSourceShortAddress() {
        return SourceShortAddress;
    }

    public double getSourceLat() {
        return SourceLat;
    }

    public double getSourceLong() {
        return SourceLong;
    }

    public String getDestPlace() {
        return DestPlace;
    }

    public String getDestShortAddress() {
        return DestShortAddress;
    }

    public double getDestLat() {
        return DestLat;
    }

    public double getDestLong() {
        return DestLong;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public String getVehiclePlate() {
        return VehiclePlate;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getDriverPhone() {
        return DriverPhone;
    }

    public String getDriverProfilePhoto() {
        return DriverProfilePhoto;
    }

    public double getPrice() {
        return Price;
    }
}
