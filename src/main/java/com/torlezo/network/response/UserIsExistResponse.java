/*
 * Response carrying one flag, IsExist, which is read through isExist().
 */
package com.torlezo.network.response;

public class UserIsExistResponse extends BaseResponse {

    private boolean IsExist;

    public boolean isExist() {
        return IsExist;
    }
}
