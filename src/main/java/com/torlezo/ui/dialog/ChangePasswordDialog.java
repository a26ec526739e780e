/*
 * Lets the signed-in customer change their password: three fields take the old password and the
 * new one twice, and Change sends an update request for the profile's customer id once validate
 * passes. The request goes through the hosting activity. onSuccessResponse closes the dialog and
 * shows a success snackbar only for UPDATE_PASSWORD and ignores responses to other requests.
 * Cancel simply dismisses.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.UpdatePasswordRequest;
import com.torlezo.network.response.BaseResponse;

public class ChangePasswordDialog extends BaseDialog implements View.OnClickListener {

    private EditText etOldPassword, etNewPassword, etNewPasswordAgain;
    private Button btnCancel, btnChange;

    private Profile mProfile;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_change_password;
    }

    @Override
    public void initViews() {
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etNewPasswordAgain = (EditText) findViewById(R.id.etNewPasswordAgain);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnChange = (Button) findViewById(R.id.btnChange);
    }

    @Override
    public void defineObjects() {
        // Read once when the view is created; supplies the customer id for the request.
        mProfile = getApp().getProfile();
    }

    @Override
    public void bindEvents() {
        btnCancel.setOnClickListener(this);
        btnChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (btnCancel == view) {
            dismiss();
        } else if (btnChange == view) {
            if (validate()) {
                sendUpdatePasswordRequest();
            }
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        // BaseDialog's version is empty, so skipping super loses nothing.
        if (serviceMethod == ServiceMethod.UPDATE_PASSWORD) {
            dismiss();
            snackbar(R.string.change_password_dialog_success_message);
        }
    }

    private void sendUpdatePasswordRequest() {
        // Passwords are taken untrimmed, so leading or trailing spaces are part of the value, the
        // same way validate measures them.
        String oldPassword=etOldPassword.getText().toString();
        String newPassword=etNewPassword.getText().toString();

        UpdatePasswordRequest updatePasswordRequest=new UpdatePasswordRequest();
        updatePasswordRequest.setOldPassword(oldPassword);
        updatePasswordRequest.setNewPassword(newPassword);
        updatePasswordRequest.setCustomerId(mProfile.getCustomerId());
        sendRequest(updatePasswordRequest);

    }

    /**
     * Each field needs at least 6 characters and is checked in order, with the error shown on the
     * first short field; "abc12" has 5 and fails. Only then are the two new entries compared, and
     * a mismatch shows a toast.
     */
    private boolean validate() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String newPasswordAgain = etNewPasswordAgain.getText().toString();

        if (oldPassword.length() < 6) {
            etOldPassword.setError(getString(R.string.change_password_dialog_min_character_validation));
            return false;
        }
        if (newPassword.length() < 6) {
            etNewPassword.setError(getString(R.string.change_password_dialog_min_character_validation));
            return false;
        }
        if (newPasswordAgain.length() < 6) {
            etNewPasswordAgain.setError(getString(R.string.change_password_dialog_min_character_validation));
            return false;
        }
        if (!newPassword.equals(newPasswordAgain)) {
            toast(R.string.change_password_dialog_passwords_do_not_match_validation);
            return false;
        }
        return true;
    }
}
