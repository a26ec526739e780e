/*
 * Builds the plain HTTP transport for the runner, the same way HttpTransport's no-argument
 * constructor does.
 */
package com.beldevex.mastercard.android;

import android.content.Context;

import com.beldevex.network.HttpTransport;

/**
 * The transport the runner gives its client on a device.
 */
public class MfsContextProvider extends HttpTransport {

    public MfsContextProvider(Context context) {
        super();
    }
}
