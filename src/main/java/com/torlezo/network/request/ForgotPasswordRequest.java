/*
 * Carries only the e-mail address, under the key Email.
 */
package com.torlezo.network.request;

public class ForgotPasswordRequest extends BaseRequest {

    private String Email;

    public void setEmail(String email) {
        Email = email;
    }
}
