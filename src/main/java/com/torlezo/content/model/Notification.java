/*
 * Read-only holder of a push notification's type, badge, alert text and reservation id. With no
 * setters and no constructor of its own, its fields stay 0 or null unless they are filled by
 * reflection.
 */
package com.torlezo.content.model;

import java.io.Serializable;

/**
 * A push notification. PnType 0 and 1 concern a reservation.
 */
public class Notification implements Serializable {

    private int PnType;
    private int Badge;
    private String Alert;
    private int ReservationId;

    public int getPnType() {
        return PnType;
    }

    public int getBadge() {
        return Badge;
    }

    public String getAlert() {
        return Alert;
    }

    public int getReservationId() {
        return ReservationId;
    }
}
