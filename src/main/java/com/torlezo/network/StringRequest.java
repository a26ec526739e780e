/*
 * Sends a request object as a URL-encoded form and parses the JSON reply through GsonRequest. The
 * constructor flattens the object once into a string map. Volley then builds the body from
 * getParams and getParamsEncoding and labels it with getBodyContentType.
 */
package com.torlezo.network;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley Request that sends the fields of its request object as a form body
 * (application/x-www-form-urlencoded) and parses the JSON reply as GsonRequest does.
 */
public class StringRequest<T> extends GsonRequest<T> {

    private static final String CHARSET = "UTF-8";
    private final Map<String, String> mParams;

    public StringRequest(int method, String url, Object request, Class<T> responseClass, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null, responseClass, headers, listener, errorListener);
        Gson gson = new Gson();
        TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
        };
        // Each top-level field becomes one entry named after the field, with numbers read back as
        // text: ReservationId 42 gives "ReservationId" -> "42". Gson's defaults drop transient and
        // null fields here.
        this.mParams = gson.fromJson(gson.toJson(request), token.getType());
    }

    /**
     * The shared headers carry Content-Type: application/json, which would label the form body
     * wrongly, so a copy without it is returned and the form type of getBodyContentType is used.
     */
    @Override
    public Map<String, String> getHeaders() {
        // The map from the parent is copied, so removing the key here leaves that map unchanged.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        return CHARSET;
    }
}
