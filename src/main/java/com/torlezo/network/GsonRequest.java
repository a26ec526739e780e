/*
 * Volley request whose constructor turns the request object into a JSON string once. getBody sends
 * that string as UTF-8, and parseNetworkResponse turns the reply bytes into an object of the
 * response class on Volley's network thread. deliverResponse then passes the object to the
 * listener. Headers are passed through as given.
 */
package com.torlezo.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torlezo.utility.L;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley Request that sends its request object as a JSON body and parses the JSON reply.
 */
public class GsonRequest<T> extends Request<T> {

    private static final String CHARSET = "UTF-8";
    /**
     * A new Gson for each request, used both to write the body and to read the reply.
     */
    private final Gson mGson = new Gson();
    private final Class<T> mResponseClass;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;
    private final String mBody;

    public GsonRequest(int method, String url, Object request, Class<T> responseClass, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mResponseClass = responseClass;
        this.mHeaders = headers;
        this.mListener = listener;
        // Without a request object no body is sent.
        this.mBody = request == null ? null : mGson.toJson(request);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Without a body of its own, Volley's form encoding of getParams() (none here) is used.
            return mBody == null ? super.getBody() : mBody.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, CHARSET);
            L.e("TORLEZO", "Message received: " + jsonString);
            // Cache headers from the reply are parsed so Volley's cache can honour them; a body of
            // JSON null, or an empty body, gives a null result that still goes to the listener.
            return Response.success(mGson.fromJson(jsonString, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError, which Volley hands to the error listener
            // instead of the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this after a successful parse, on its delivery thread, which is the main
        // thread by default.
        mListener.onResponse(response);
    }
}
