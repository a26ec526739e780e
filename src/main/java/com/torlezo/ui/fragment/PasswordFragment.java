/*
 * Second login step, where the user enters a password for a phone number and country code handed
 * in through setPhoneNumber and setCountryCode. The floating button checks that the trimmed
 * password has at least six characters and then sends a LoginRequest. On a LOGIN success the
 * returned customer id is stored in Preference and the hosting activity is finished. The
 * forgot-password text opens a ForgotPasswordDialog.
 */
package com.torlezo.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.LoginRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.LoginResponse;
import com.torlezo.ui.dialog.ForgotPasswordDialog;

public class PasswordFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.tvForgotPassword)
    TextView tvForgotPassword;

    @BindView(R.id.etPassword)
    EditText etPassword;

    @BindView(R.id.fabGo)
    FloatingActionButton fabGo;

    /**
     * Set by the host before the login button is used and sent unchanged; it stays null if never
     * set.
     */
    private String mPhoneNumber;
    private String mCountryCode;

    @Override
    public void bindEvents() {
        fabGo.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        if (serviceMethod == ServiceMethod.LOGIN) {
            LoginResponse loginResponse = (LoginResponse) response;
            // The customer id from the response's profile is persisted before the activity is
            // closed.
            Preference.getInstance(context).setCustomerId(loginResponse.getProfile().getCustomerId());
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (fabGo == v) {
            if (validatePassword()) {
                sendLoginRequest();
            }
        } else if (tvForgotPassword == v) {
            showForgotPasswordDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_password;
    }

    private void sendLoginRequest() {
        LoginRequest request = new LoginRequest();
        // Trimmed the same way as in validatePassword, so the checked value and the sent value
        // match.
        request.setPassword(etPassword.getText().toString().trim());
        request.setPhone(mPhoneNumber);
        request.setPhoneCountryCode(mCountryCode);
        sendRequest(request);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    private void showForgotPasswordDialog() {
        // Shown with a null tag through the fragment manager.
        new ForgotPasswordDialog().show(getFragmentManager(), null);
    }

    private boolean validatePassword() {
        String password = etPassword.getText().toString().trim();
        // Example: "  abc12  " trims to "abc12", length 5, and is rejected; an empty string also
        // fails the length test.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            etPassword.setError(getString(R.string.validation_password));
            return false;
        }
        return true;
    }
}
