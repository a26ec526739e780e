/*
 * Three ways of sending fields, one chosen by each ServiceMethod constant.
 */
package com.torlezo.network;

/**
 * How a request's fields are sent: a form body, a JSON body, or URL query parameters.
 */
public enum RequestType {
    STRING,
    GSON,
    QUERY_STRING
}
