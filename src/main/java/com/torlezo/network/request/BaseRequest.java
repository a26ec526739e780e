/*
 * Finds and caches, once per instance, the ServiceMethod that belongs to this request's class;
 * isLocker reads that method's flag.
 */
package com.torlezo.network.request;

import com.torlezo.network.ServiceMethod;

import java.io.Serializable;

/**
 * Base of every request object. Its fields are the wire names sent to the server; the service
 * method is found by the request's class.
 */
public class BaseRequest implements Serializable {

    /**
     * Transient, so Java serialization and Gson skip it and it is never sent.
     */
    private transient ServiceMethod mServiceMethod;

    public ServiceMethod getServiceMethod() {
        if (mServiceMethod == null) {
            for (ServiceMethod serviceMethod : ServiceMethod.values()) {
                // The class must match exactly, so ExternalUserIsExistRequest finds its own entry,
                // not ExternalLoginRequest's.
                if (serviceMethod.getRequestClass() == getClass()) {
                    mServiceMethod = serviceMethod;
                    break;
                }
            }
        }
        return mServiceMethod;
    }

    public boolean isLocker() {
        return getServiceMethod().isLocker();
    }
}
