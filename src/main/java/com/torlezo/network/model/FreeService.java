/*
 * Holds only the service name, read by Gson and exposed read-only.
 */
package com.torlezo.network.model;

import java.io.Serializable;

/**
 * A service included free with a trip.
 */
public class FreeService implements Serializable {

    private String Name;

    public String getName() {
        return Name;
    }
}
