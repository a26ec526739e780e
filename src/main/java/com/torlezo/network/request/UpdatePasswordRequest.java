/*
 * Carries the current and the new password with the customer id; nothing here checks that the two
 * differ or that the new one is non-empty.
 */
package com.torlezo.network.request;

public class UpdatePasswordRequest extends BaseRequest {

    private String OldPassword;
    private String NewPassword;
    private int CustomerId;

    public void setOldPassword(String oldPassword) {
        OldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        NewPassword = newPassword;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }
}
