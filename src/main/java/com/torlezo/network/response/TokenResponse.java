/*
 * SerializedName maps the snake-case keys access_token and token_type onto prefixed fields;
 * IsError and Message come from BaseResponse and keep their defaults unless the reply also sends
 * them.
 */
package com.torlezo.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token reply.
 */
public class TokenResponse extends BaseResponse {

    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("token_type")
    private String mTokenType;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getTokenType() {
        return mTokenType;
    }
}
