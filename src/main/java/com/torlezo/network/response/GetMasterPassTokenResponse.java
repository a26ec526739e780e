/*
 * Returns one token string, which is null if the reply lacks it.
 */
package com.torlezo.network.response;

public class GetMasterPassTokenResponse extends BaseResponse {

    private String Token;

    public String getToken() {
        return Token;
    }
}
