package com.torlezo.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torlezo.utility.L;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley Request that sends the fields of its request object as a form body
 * (application/x-www-form-urlencoded) and parses the JSON reply.
 */
public class StringRequest<T> extends Request<T> {

    private static final String CHARSET = "UTF-8";
    private final Gson mGson = new Gson();
    private final Class<T> mResponseClass;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    public StringRequest(int method, String url, Object request, Class<T> responseClass, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mResponseClass = responseClass;
        this.mHeaders = headers;
        this.mListener = listener;
        TypeToken<Map<String, String>> token = new TypeToken<Map<String, String>>() {
        };
        this.mParams = mGson.fromJson(mGson.toJson(request), token.getType());
    }

    /**
     * The shared headers carry Content-Type: application/json, which would label the form body
     * wrongly, so a copy without it is returned and the form type of getBodyContentType is used.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>(mHeaders);
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        return CHARSET;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, CHARSET);
            L.e("TORLEZO", "Message received: " + jsonString);
            return Response.success(mGson.fromJson(jsonString, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
