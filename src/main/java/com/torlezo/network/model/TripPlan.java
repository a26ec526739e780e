/*
 * The trip the server planned, read-only. Each departure comes both as a Date and as ready text,
 * and the return fields sit beside the outbound ones. Gson fills it by field name, so any key the
 * reply lacks leaves null, 0 or false.
 */
package com.torlezo.network.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The trip the server planned. A location type of 0 is an airport; DateTime and ReturnDateTime
 * are display text.
 */
public class TripPlan implements Serializable {

    private String SourcePlace;
    private String SourceShortAddress;
    private int SourceLocationType;
    private String DestPlace;
    private String DestShortAddress;
    private int DestLocationType;
    /**
     * The return fields are separate and are not checked against IsRoundTrip here.
     */
    private boolean IsRoundTrip;
    /**
     * How these Date values are parsed depends on the Gson set-up that reads the reply, not on
     * this class.
     */
    private Date DepartureTime;
    private Date ReturnDepartureTime;
    private String DateTime;
    private String ReturnDateTime;

    public String getSourcePlace() {
        return SourcePlace;
    }

    public String getSourceShortAddress() {
        return SourceShortAddress;
    }

    public int getSourceLocationType() {
        return SourceLocationType;
    }

    public String getDestPlace() {
        return DestPlace;
    }

    public String getDestShortAddress() {
        return DestShortAddress;
    }

    public int getDestLocationType() {
        return DestLocationType;
    }

    public boolean isRoundTrip() {
        return IsRoundTrip;
    }

    public Date getDepartureTime() {
        return DepartureTime;
    }

    public Date getReturnDepartureTime() {
        return ReturnDepartureTime;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getReturnDateTime() {
        return ReturnDateTime;
    }
}
