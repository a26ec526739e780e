/*
 * Builds Volley requests from request objects or bare service methods, sends them on one queue
 * with shared headers, and fans each result out to every registered ServiceListener. Each
 * ServiceMethod supplies the URL, HTTP method, response class and request type, and also tags the
 * request so cancelRequest can find it. Success and error callbacks pass through
 * handleSuccessResponse and handleErrorResponse, which consult an error counter list to choose
 * between retrying and reporting. getInstance hands out one shared service, while newInstance
 * builds an independent one with its own listeners, headers and counter.
 */
package com.torlezo.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.request.BaseRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.utility.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rest service class to manage request's and receive response.
 */

public class RestService {

    /**
     * Used both for the Volley retry policy and for the error-counter retry; at 0 Volley makes a
     * single attempt and canRetry can never return true.
     */
    private final int RETRY_COUNT = 0;
    private static RestService instance;
    private RequestQueue mRequestQueue;
    /**
     * Holds one entry per failed attempt, either the BaseRequest or, for bare sends, the
     * ServiceMethod; canRetry counts entries and clearErrorCounter drops them.
     */
    private List<Object> mErrorCounter;
    private List<ServiceListener> mOtherListeners;
    /**
     * The same map object is handed to every generated request, so headers added later also reach
     * requests created afterwards.
     */
    private Map<String, String> mHeaders;

    private RestService(Context context) {
        mRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        mRequestQueue.start();
        mErrorCounter = new ArrayList<>();
        mOtherListeners = new ArrayList<>();
        mHeaders = new HashMap<>();
        mHeaders.put("Accept", "application/json");
        mHeaders.put("Content-Type", "application/json");
        // Read once when the service is built, so a later locale change does not update it.
        mHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
    }

    /* Get instance of RestService.*/
    public static RestService getInstance(Context context) {
        // Lazy creation; the context passed on the first call is the one used to reach the Volley
        // queue.
        if (instance == null) {
            instance = new RestService(context);
        }
        return instance;
    }


    public static RestService newInstance(Context context) {
        return new RestService(context);
    }

    /* add Service Listener.*/
    public void addListener(ServiceListener listener) {
        mOtherListeners.add(listener);
    }

    /* remove Service Listener.*/
    public void removeListener(ServiceListener listener) {
        mOtherListeners.remove(listener);
    }

    /* cancel running Request.*/
    public void cancelRequest(ServiceMethod method) {
        // Matches the tag each generator sets, so all queued requests for this ServiceMethod are
        // cancelled.
        mRequestQueue.cancelAll(method);
    }

    /* Add Header for Request.*/
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void setAuthorizationToken(String token) {
        addHeader("Authorization", token);
    }

    /* send the message and clear error counter list.*/
    public void send(BaseRequest request) {
        L.e("TORLEZO", "Message sending: " + request.getServiceMethod() + " : " + request);
        Log.d("REQUEST", "" + request);
        // A fresh send drops earlier failures of this request class so their count does not limit
        // the new attempt.
        clearErrorCounter(request);
        Request req;
        RequestType requestType = request.getServiceMethod().getRequestType();
        // STRING and GSON pick their own request classes; any other type falls through to a
        // query-string request.
        if (requestType == RequestType.STRING) {
            req = generateStringRequest(request);
        } else if (requestType == RequestType.GSON) {
            req = generateGsonRequest(request);
        } else {
            req = generateQueryStringRequest(request);
        }
        // Replaces the 30 second timeout set by the generator with 60 seconds; retry skips this
        // step, so retried requests keep 30 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, RETRY_COUNT, 1f));
        mRequestQueue.add(req);
    }

    public void send(ServiceMethod serviceMethod) {
        L.e("TORLEZO", "Message sending: " + serviceMethod);
        clearErrorCounter(serviceMethod);
        Request req = generateGsonRequest(serviceMethod);
        req.setRetryPolicy(new DefaultRetryPolicy(60000, RETRY_COUNT, 1f));
        mRequestQueue.add(req);
    }

    /* used to retry the request.*/
    public void retry(BaseRequest request) {
        L.e("TORLEZO", "Retrying: " + request.getServiceMethod() + " : " + request);
        Request req;
        RequestType requestType = request.getServiceMethod().getRequestType();
        if (requestType == RequestType.STRING) {
            req = generateStringRequest(request);
        } else if (requestType == RequestType.GSON) {
            req = generateGsonRequest(request);
        } else {
            req = generateQueryStringRequest(request);
        }
        // Added without clearing the error counter, so the failure that caused this retry still
        // counts against the next one.
        mRequestQueue.add(req);
    }

    public void retry(ServiceMethod serviceMethod) {
        L.e("TORLEZO", "Retrying: " + serviceMethod);
        Request req = generateGsonRequest(serviceMethod);
        mRequestQueue.add(req);
    }

    /* remove error counter entries of the given request.*/
    public void clearErrorCounter(Object error) {
        Iterator<Object> iterator = mErrorCounter.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            // BaseRequest entries are matched by class, so any earlier request of the same class
            // is removed; other objects, such as a ServiceMethod, match only by identity.
            if (error instanceof BaseRequest) {
                if (object.getClass() == error.getClass()) {
                    iterator.remove();
                }
            } else {
                if (object == error) {
                    iterator.remove();
                }
            }
        }
    }

    /* check request retrying or not.*/
    public boolean canRetry(Object error) {
        int counter = 0;
        for (Object object : mErrorCounter) {
            if (error instanceof BaseRequest) {
                if (error.getClass() == object.getClass()) {
                    counter++;
                }
            } else {
                if (error == object) {
                    counter++;
                }
            }
        }
        // With RETRY_COUNT at 0 this is false even for an empty list, since 0 < 0 fails.
        return counter < RETRY_COUNT;
    }

    /* Handle Success or Failure.*/
    private <T> void handleSuccessResponse(ServiceMethod serviceMethod, BaseRequest request, T object) {
        for (ServiceListener listener : mOtherListeners) {
            listener.onRequestFinish(serviceMethod);
            // Each listener gets onRequestFinish before the result, and the response is cast to
            // BaseResponse, so every response class must extend it.
            listener.onSuccessResponse(serviceMethod, (BaseResponse) object);
        }
    }

    // We have got an error during last request, here we have all of our custom retry logic.
    private void handleErrorResponse(ServiceMethod serviceMethod, BaseRequest request, VolleyError error) {
        L.e(error.toString() + "\n" + error.getMessage());
        // A NoConnectionError is reported at once without touching the counter; other errors retry
        // only while canRetry allows.
        if (!(error instanceof NoConnectionError) && canRetry(request)) {
            if (request != null) {
                mErrorCounter.add(request);
            } else {
                mErrorCounter.add(serviceMethod);
            }
            retry(request);
        } else {
            for (ServiceListener listener : mOtherListeners) {
                listener.onRequestFinish(serviceMethod);
                // Passes Volley's error message, which can be null.
                listener.onErrorResponse(serviceMethod, error.getMessage());
            }
        }
    }

    private <T> Response.Listener<T> newResponseListener(final ServiceMethod serviceMethod, final BaseRequest request) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T object) {
                handleSuccessResponse(serviceMethod, request, object);
            }
        };
    }

    private Response.ErrorListener newErrorListener(final ServiceMethod serviceMethod, final BaseRequest request) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorResponse(serviceMethod, request, error);
            }
        };
    }

    /**
     * The BaseRequest itself is the params object, so its fields become the query string.
     */
    private <T> QueryStringRequest<T> generateQueryStringRequest(BaseRequest request) {
        Response.Listener<T> listener = newResponseListener(request.getServiceMethod(), request);
        Response.ErrorListener errorListener = newErrorListener(request.getServiceMethod(), request);
        ServiceMethod serviceMethod = request.getServiceMethod();
        String url = serviceMethod.getUrl();
        Log.d("APIURL", url);
        Class<T> responseClass = (Class<T>) serviceMethod.getResponseClass();
        QueryStringRequest<T> req = new QueryStringRequest<>(serviceMethod.getType(), url, request, responseClass, mHeaders, listener, errorListener);
        req.setTag(request.getServiceMethod());
        req.setRetryPolicy(new DefaultRetryPolicy(30000, RETRY_COUNT, 1f));
        return req;
    }

    private <T> StringRequest<T> generateStringRequest(BaseRequest request) {
        ServiceMethod serviceMethod = request.getServiceMethod();
        String url = serviceMethod.getUrl();
        Log.d("APIURL", url);
        Class<T> responseClass = (Class<T>) serviceMethod.getResponseClass();
        Response.Listener<T> listener = newResponseListener(request.getServiceMethod(), request);
        Response.ErrorListener errorListener = newErrorListener(request.getServiceMethod(), request);
        StringRequest<T> req = new StringRequest<>(serviceMethod.getType(), url, request, responseClass, mHeaders, listener, errorListener);
        req.setTag(request.getServiceMethod());
        req.setRetryPolicy(new DefaultRetryPolicy(30000, RETRY_COUNT, 1f));
        return req;
    }

    private <T> GsonRequest<T> generateGsonRequest(BaseRequest request) {
        ServiceMethod serviceMethod = request.getServiceMethod();
        String url = serviceMethod.getUrl();
        Log.d("APIURL", url);
        Class<T> responseClass = (Class<T>) serviceMethod.getResponseClass();
        Response.Listener<T> listener = newResponseListener(request.getServiceMethod(), request);
        Response.ErrorListener errorListener = newErrorListener(request.getServiceMethod(), request);
        GsonRequest<T> req = new GsonRequest<>(serviceMethod.getType(), url, request, responseClass, mHeaders, listener, errorListener);
        req.setTag(request.getServiceMethod());
        req.setRetryPolicy(new DefaultRetryPolicy(30000, RETRY_COUNT, 1f));
        return req;
    }

    /**
     * For bare service methods the body is null and the listeners get a null BaseRequest, so a
     * failure is counted against the ServiceMethod instead.
     */
    private <T> GsonRequest<T> generateGsonRequest(ServiceMethod serviceMethod) {
        String url = serviceMethod.getUrl();
        Log.d("APIURL", url);
        Class<T> responseClass = (Class<T>)serviceMethod.getResponseClass();
        Response.Listener<T> listener = newResponseListener(serviceMethod, null);
        Response.ErrorListener errorListener = newErrorListener(serviceMethod, null);
        GsonRequest<T> req = new GsonRequest<>(serviceMethod.getType(), url, null, responseClass, mHeaders, listener, errorListener);
        req.setTag(serviceMethod);
        req.setRetryPolicy(new DefaultRetryPolicy(30000, RETRY_COUNT, 1f));
        return req;
    }
}
