/*
 * Lets the user request a password reset by email. A positive click runs validate, which needs a
 * non-empty field that passes Validator.email. Only then does sendForgotPasswordRequest build a
 * ForgotPasswordRequest and hand it to the base dialog's sendRequest. When the FORGOT_PASSWORD
 * reply arrives, onSuccessResponse shows a toast and closes the dialog; the negative button simply
 * dismisses.
 */
package com.torlezo.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.ForgotPasswordRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.view.ClearableEditText;
import com.torlezo.utility.Validator;

public class ForgotPasswordDialog extends BaseDialog implements View.OnClickListener {

    @BindView(R.id.etEmail) ClearableEditText etEmail;
    @BindView(R.id.btnPositive) Button btnPositive;
    @BindView(R.id.btnNegative) Button btnNegative;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_forgot_password;
    }

    @Override
    public void bindEvents() {
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        // Only the forgot-password reply closes the dialog; responses for other service methods
        // are ignored here.
        if (method == ServiceMethod.FORGOT_PASSWORD) {
            toast(R.string.login_activity_forgot_password_successful_snackbar_message);
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (btnPositive == view) {
            // An invalid address shows a snackbar inside validate and sends nothing, so the dialog
            // stays open for correction.
            if (validate()) {
                sendForgotPasswordRequest();
            }
        } else if (btnNegative == view) {
            dismiss();
        }
    }

    private void sendForgotPasswordRequest() {
        String email = etEmail.getText().toString();
        ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.setEmail(email);

        sendRequest(request);
    }

    private boolean validate() {
        String email = etEmail.getText().toString();
        // An empty field fails before Validator.email is consulted, and either failure shows the
        // same validation snackbar.
        if (TextUtils.isEmpty(email) || !Validator.email(email)) {
            snackbar(R.string.validation_email);
            return false;
        }

        return true;
    }
}
