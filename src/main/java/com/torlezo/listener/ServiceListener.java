/*
 * Callbacks keyed by ServiceMethod: a success carries the reply typed as BaseResponse, to be cast
 * to that method's reply class, and an error carries only a message.
 */
package com.torlezo.listener;

import com.torlezo.network.ServiceMethod;
import com.torlezo.network.response.BaseResponse;

/**
 * Receives the outcome of requests sent through RestService.
 */
public interface ServiceListener {

    void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response);

    void onErrorResponse(ServiceMethod serviceMethod, String errorMessage);

    void onRequestFinish(ServiceMethod serviceMethod);
}
