/*
 * Returns the trip plan, the vehicles offered for it and the free extra services together; each
 * part stays null if its key is missing.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.model.Vehicle;

import java.util.List;

public class ReservationPlanResponse extends BaseResponse {

    private TripPlan TripPlan;
    private List<Vehicle> Vehicles;
    private List<FreeService> FreeExtraServices;

    public TripPlan getTripPlan() {
        return TripPlan;
    }

    public List<Vehicle> getVehicles() {
        return Vehicles;
    }

    public List<FreeService> getFreeExtraServices() {
        return FreeExtraServices;
    }
}
