/*
 * Dialog that lets the signed-in customer submit an invitation code. The customer's profile is
 * read once in defineObjects. The positive button checks that the text field is not empty, then
 * sends an UpdateInvitationCodeRequest with the profile's customer id and the typed code. When a
 * success response for UPDATE_INVITATION_CODE arrives, a toast is shown and the dialog closes. The
 * negative button closes it without sending anything.
 */
package com.torlezo.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.UpdateInvitationCodeRequest;
import com.torlezo.network.response.BaseResponse;

public class UpdateInvitationCodeDialog extends BaseDialog implements View.OnClickListener {

    @BindView(R.id.etInvitationCode)
    EditText etInvitationCode;

    @BindView(R.id.btnPositive)
    Button btnPositive;

    @BindView(R.id.btnNegative)
    Button btnNegative;

    /**
     * Taken from the app in defineObjects and used only to supply the customer id of each request.
     */
    private Profile mProfile;

    @Override
    public void defineObjects() {
        mProfile = getApp().getProfile();
    }

    @Override
    public void bindEvents() {
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        // Responses for other service methods are ignored, so the dialog stays open until this
        // particular call succeeds.
        if (serviceMethod == ServiceMethod.UPDATE_INVITATION_CODE) {
            toast(R.string.update_invitation_code_dialog_success_message);
            // Dismissed only after the toast is queued, so the confirmation still appears once the
            // dialog is gone.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnPositive) {
            if (validate()) {
                sendUpdateInvitationCodeRequest();
            }
        } else if (v == btnNegative) {
            dismiss();
        }
    }

    private boolean validate() {
        // Only emptiness is checked: a code made of spaces passes and is sent as typed, because
        // nothing trims it.
        if (TextUtils.isEmpty(etInvitationCode.getText().toString())) {
            etInvitationCode.setError(getString(R.string.validation_default));
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_invitation_code;
    }

    private void sendUpdateInvitationCodeRequest() {
        // The text is read again here rather than passed from validate, so it is the field's
        // content at send time.
        String invitationCode = etInvitationCode.getText().toString();
        UpdateInvitationCodeRequest request = new UpdateInvitationCodeRequest();
        request.setCustomerId(mProfile.getCustomerId());
        request.setInvitationCode(invitationCode);
        sendRequest(request);
    }
}
