/*
 * Asks about the way between two ends, each given twice: as a Google Maps LatLng and as a place id
 * string. All four fields start null until set.
 */
package com.torlezo.network.request;

import com.google.android.gms.maps.model.LatLng;

public class ReservationRouteRequest extends BaseRequest {

    private LatLng Source;
    private String SourcePlaceId;
    private LatLng Dest;
    private String DestPlaceId;

    public void setSource(LatLng source) {
        Source = source;
    }

    public void setSourcePlaceId(String sourcePlaceId) {
        SourcePlaceId = sourcePlaceId;
    }

    public void setDest(LatLng dest) {
        Dest = dest;
    }

    public void setDestPlaceId(String destPlaceId) {
        DestPlaceId = destPlaceId;
    }
}
