/*
 * Sets a new invitation code for one customer; after a successful reply ProfileActivity fetches
 * the profile again.
 */
package com.torlezo.network.request;

public class UpdateInvitationCodeRequest extends BaseRequest {

    private int CustomerId;
    private String InvitationCode;

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setInvitationCode(String invitationCode) {
        InvitationCode = invitationCode;
    }
}
