/*
 * Unlike the other requests, the field names are lower case and grant_type keeps its underscore,
 * because they are the standard OAuth form keys for a password grant.
 */
package com.torlezo.network.request;

/**
 * OAuth password grant, sent as a form body.
 */
public class TokenRequest extends BaseRequest {

    private String username;
    private String password;
    private String grant_type;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }
}
