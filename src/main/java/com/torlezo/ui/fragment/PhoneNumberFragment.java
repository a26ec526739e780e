/*
 * First login step, offering either a phone number or a Facebook login. On the phone path, the
 * floating button validates the number and sends UserIsExistRequest; the answer broadcasts an
 * event that opens either the password step or the SMS verification step. On the Facebook path,
 * FacebookLoginManager reports a FacebookUser to the callback, which asks the server whether that
 * external user exists. An existing user is logged in with the current access token, the customer
 * id is stored, the customer is fetched, and the GET_CUSTOMER success finishes the activity. An
 * unknown Facebook user is passed along in the register event instead.
 */
package com.torlezo.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.facebook.AccessToken;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.manager.FacebookLoginManager;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.ExternalLoginRequest;
import com.torlezo.network.request.ExternalUserIsExistRequest;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.UserIsExistRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ExternalLoginResponse;
import com.torlezo.network.response.ExternalUserIsExistResponse;
import com.torlezo.network.response.UserIsExistResponse;
import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;

public class PhoneNumberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent without arguments; the phone number and country code remain available through the
     * getters.
     */
    public static final String EVENT_USER_IS_EXIST_OPEN_PASSWORD_FRAGMENT = "PhoneNumberFragment.EVENT_USER_IS_EXIST_OPEN_PASSWORD_FRAGMENT";
    /**
     * The only event here that carries an argument, the FacebookUser kept from the login callback.
     */
    public static final String EVENT_EXTERNAL_USER_IS_NOT_EXITS_OPEN_REGISTER_FRAGMENT = "PhoneNumberFragment.EVENT_EXTERNAL_USER_IS_NOT_EXITS_OPEN_REGISTER_FRAGMENT";
    public static final String EVENT_USER_IS_NOT_EXIST_OPEN_SMS_VERIFICATION_FRAGMENT = "PhoneNumberFragment.EVENT_USER_IS_NOT_EXIST_OPEN_SMS_VERIFICATION_FRAGMENT";

    @BindView(R.id.rlFacebookLogin)
    RelativeLayout rlFacebookLogin;

    @BindView(R.id.etCountryCode)
    CountryCodePicker countryCodePicker;

    @BindView(R.id.etPhoneNumber)
    EditText etPhoneNumber;

    @BindView(R.id.fabGo)
    FloatingActionButton fabGo;

    /**
     * Captured from the field on each tap of the go button, so getPhoneNumber returns the last
     * submitted text, not what is typed now.
     */
    private String mPhoneNumber;
    private FacebookLoginManager mFacebookLoginManager;
    private FacebookLoginManager.FacebookUser mFacebookUser;

    @Override
    public void defineObjects() {
        // The callback is attached in setProperties, which BaseFragment calls after this hook, so
        // the manager exists by then.
        mFacebookLoginManager = new FacebookLoginManager(activity);
    }

    @Override
    public void bindEvents() {
        fabGo.setOnClickListener(this);
        rlFacebookLogin.setOnClickListener(this);
        countryCodePicker.setOnCountryChangeListener(mOnCountryChangeListener);
    }

    @Override
    public void setProperties() {
        mFacebookLoginManager.setCallback(mFacebookLoginCallback);
        countryCodePicker.registerPhoneNumberTextView(etPhoneNumber);
        etPhoneNumber.setHint(R.string.login_activity_phone_number_edittext_hint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to the Facebook login manager after the usual
        // fragment handling.
        mFacebookLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        // The branches chain requests: EXTERNAL_USER_IS_EXIST leads to EXTERNAL_LOGIN, which leads
        // to GET_CUSTOMER, whose success closes the activity.
        if (serviceMethod == ServiceMethod.USER_IS_EXIST) {
            if (((UserIsExistResponse)response).isExist()) {
                sendEvent(EVENT_USER_IS_EXIST_OPEN_PASSWORD_FRAGMENT);
            } else {
                sendEvent(EVENT_USER_IS_NOT_EXIST_OPEN_SMS_VERIFICATION_FRAGMENT);
            }
        } else if (serviceMethod == ServiceMethod.EXTERNAL_USER_IS_EXIST) {
            if (((ExternalUserIsExistResponse)response).isExist()) {
                sendExternalLoginRequest();
            } else {
                sendEvent(EVENT_EXTERNAL_USER_IS_NOT_EXITS_OPEN_REGISTER_FRAGMENT, mFacebookUser);
            }
        } else if (serviceMethod == ServiceMethod.EXTERNAL_LOGIN) {
            int customerId = ((ExternalLoginResponse) response).getCustomerId();
            // The id is saved before the customer is fetched; the true argument selects the
            // sendRequest variant that shows a progress bar.
            Preference.getInstance(context).setCustomerId(customerId);
            sendRequest(new GetCustomerRequest(customerId), true);
        } else if (serviceMethod == ServiceMethod.GET_CUSTOMER) {
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (rlFacebookLogin == v) {
            // Block repeated taps while the login flow starts
            rlFacebookLogin.setEnabled(false);
            // Re-enabled 3000 ms later whatever the login's outcome, so another attempt is
            // possible after three seconds.
            rlFacebookLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlFacebookLogin.setEnabled(true);
                }
            }, 3000);
            mFacebookLoginManager.login();
        } else if (fabGo == v) {
            mPhoneNumber = etPhoneNumber.getText().toString();
            if (validatePhoneNumber()) {
                sendUserIsExistRequest();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_phone_number;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getCountryCode() {
        return countryCodePicker.getSelectedCountryCode();
    }

    private void sendExternalLoginRequest() {
        ExternalLoginRequest request = new ExternalLoginRequest();
        // Precondition: a current Facebook access token exists, since getToken is called on it
        // directly.
        request.setExternalAccessToken(AccessToken.getCurrentAccessToken().getToken());
        request.setProvider("facebook");
        sendRequest(request);
    }

    private void sendExternalUserIsExistRequest() {
        ExternalUserIsExistRequest request = new ExternalUserIsExistRequest();
        request.setExternalAccessToken(AccessToken.getCurrentAccessToken().getToken());
        request.setProvider("facebook");
        sendRequest(request);
    }

    private void sendUserIsExistRequest() {
        UserIsExistRequest request = new UserIsExistRequest();
        request.setPhone(mPhoneNumber);
        // The country code is read from the picker at send time, not stored like the phone number.
        request.setPhoneCountryCode(countryCodePicker.getSelectedCountryCode());
        sendRequest(request);
    }

    private boolean validatePhoneNumber() {
        // Rejects an empty field and any number the picker reports as invalid for the selected
        // country.
        if (TextUtils.isEmpty(mPhoneNumber) || !countryCodePicker.isValid()) {
            etPhoneNumber.setError(getString(R.string.validation_phone_number));
            return false;
        }
        return true;
    }

    /**
     * The user is stored before the request so that an EXTERNAL_USER_IS_EXIST answer of not
     * existing can pass it in the register event.
     */
    private FacebookLoginManager.FacebookLoginCallback mFacebookLoginCallback = new FacebookLoginManager.FacebookLoginCallback() {
        @Override
        public void onLogin(FacebookLoginManager.FacebookUser facebookUser) {
            mFacebookUser = facebookUser;
            sendExternalUserIsExistRequest();
        }

        // Logout needs no handling in this step.
        @Override
        public void onLogout() {
        }
    };

    private CountryCodePicker.OnCountryChangeListener mOnCountryChangeListener = new CountryCodePicker.OnCountryChangeListener() {
        @Override
        public void onCountrySelected(Country selectedCountry) {
            // Posted to run after the current country change has been processed, then restores the
            // phone hint.
            etPhoneNumber.post(new Runnable() {
                @Override
                public void run() {
                    etPhoneNumber.setHint(R.string.login_activity_phone_number_edittext_hint);
                }
            });
        }
    };
}
