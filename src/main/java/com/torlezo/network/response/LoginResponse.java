/*
 * Gives the logged-in customer's profile; null if the reply lacks it.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.Profile;

public class LoginResponse extends BaseResponse {

    private Profile Profile;

    public Profile getProfile() {
        return Profile;
    }
}
