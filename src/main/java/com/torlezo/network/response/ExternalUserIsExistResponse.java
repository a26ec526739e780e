/*
 * Says whether an external account is known; false if the key is missing.
 */
package com.torlezo.network.response;

public class ExternalUserIsExistResponse extends BaseResponse {

    private boolean IsExist;

    public boolean isExist() {
        return IsExist;
    }
}
