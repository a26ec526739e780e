/*
 * Every reply type extends this and adds its own payload; when a key is missing from the reply,
 * IsError stays false and Message stays null.
 */
package com.torlezo.network.response;

import java.io.Serializable;

/**
 * Base of every reply. IsError marks a business error whose Message is shown to the user.
 */
public class BaseResponse implements Serializable {

    private boolean IsError;
    private String Message;

    public boolean isError() {
        return IsError;
    }

    public String getMessage() {
        return Message;
    }
}
