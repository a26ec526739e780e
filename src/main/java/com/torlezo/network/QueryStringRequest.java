/*
 * Volley string request that sends its parameters in the URL query string and delivers the reply
 * converted by Gson into a given response class. The constructor turns the params object into a
 * string map by serializing it to JSON and reading it back. getUrl appends that map to the base
 * URL each time Volley asks, and getParams returns null so nothing goes in a form body.
 */
package com.torlezo.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torlezo.utility.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley Request For Query Param Supported API's.
 */

public class QueryStringRequest<T> extends com.android.volley.toolbox.StringRequest {

    private static final String CHARSET = "UTF-8";
    private Class<T> mResponseClass;
    private String mUrl;
    private Gson mGson = new Gson();
    private Response.Listener mListener;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private String mJson;

    public QueryStringRequest(int method, String url, Object params, Class<T> responseClass, Map<String, String> headers, Response.Listener reponseListener, Response.ErrorListener errorListener) {
        super(method, url, reponseListener, errorListener);
        this.mUrl = url;
        this.mResponseClass = responseClass;
        this.mHeaders = headers;
        // The JSON round trip flattens the object's fields into key/value strings; for example an
        // object with fields page 2 and q "a b" becomes {page=2, q=a b}.
        mJson = mGson.toJson(params);
        TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
        };
        mParams = mGson.fromJson(mJson, token.getType());
        this.mListener = reponseListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    @Override
    public String getUrl() {
        String currentUrl = mUrl;
        // Rebuilt on every call from the unchanged base URL, so repeated calls give the same URL
        // instead of appending the query twice.
        Map.Entry<String, String>[] entries = mParams.entrySet().toArray(new Map.Entry[mParams.size()]);
        for (int i = 0; i < entries.length; i++) {
            Map.Entry<String, String> entry = entries[i];
            String encodedKey;
            try {
                encodedKey = URLEncoder.encode(entry.getKey(), "utf-8");
                String encodedValue = URLEncoder.encode(entry.getValue(), "utf-8");


                // The first entry starts the query with a question mark and each later one joins
                // with an ampersand; with base /p and {q=a b, n=1} the result is /p?q=a+b&n=1, in
                // the map's iteration order.
                if (i == 0) {
                    currentUrl += "?";
                } else {
                    currentUrl += "&";
                }
                currentUrl += encodedKey + "=" + encodedValue;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return currentUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the map passed in, not a copy, so headers added to it before the request is sent
        // are included.
        return mHeaders;
    }

    @Override
    protected void deliverResponse(String response) {
        // The raw string becomes mResponseClass here at delivery, not in parseNetworkResponse. A
        // body that is not such JSON goes to the error listener as a ParseError.
        Object obj;
        try {
            obj = mGson.fromJson(response, mResponseClass);
        } catch (JsonSyntaxException e) {
            deliverError(new ParseError(e));
            return;
        }
        mListener.onResponse(obj);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, CHARSET);
            L.e("TORLEZO", "Message received: " + jsonString);
            // The cache entry is built from the response's caching headers, so Volley's cache
            // follows what the server declares.
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        // Declares a form-encoded body even though getParams supplies none.
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }
}
