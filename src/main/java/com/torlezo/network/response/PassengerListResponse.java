/*
 * Lists saved passengers; ProfileActivity iterates it directly, so it must be non-null on success.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.Passenger;

import java.util.ArrayList;

public class PassengerListResponse extends BaseResponse {

    private ArrayList<Passenger> Passengers;

    public ArrayList<Passenger> getPassengers() {
        return Passengers;
    }
}
