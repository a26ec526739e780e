/*
 * InviteDiscountAmount arrives as text rather than a number; ReservationHourLimit reads 0 and
 * IsMasterPassCvcRequired reads false when their keys are missing. Every value here is read-only
 * once parsed.
 */
package com.torlezo.network.response;

/**
 * Settings the screens read through App.
 */
public class SettingsResponse extends BaseResponse {

    private int ReservationHourLimit;
    private String InviteUrl;
    private String InviteDiscountAmount;
    private boolean IsMasterPassCvcRequired;

    public int getReservationHourLimit() {
        return ReservationHourLimit;
    }

    public String getInviteUrl() {
        return InviteUrl;
    }

    public String getInviteDiscountAmount() {
        return InviteDiscountAmount;
    }

    public boolean isMasterPassCvcRequired() {
        return IsMasterPassCvcRequired;
    }
}
