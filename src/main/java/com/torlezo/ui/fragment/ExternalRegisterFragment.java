/*
 * Registration form shown after a Facebook login for a user the server does not know. It collects
 * an email, a phone number with country code and an invitation code that is not validated. The
 * email is prefilled from the FacebookUser handed in through setFacebookUser, which has to happen
 * before the view is built because setProperties reads it. Pressing the floating button validates
 * phone and email and then only broadcasts EVENT_CONTINUE_BUTTON_CLICKED. The entered values are
 * read back through the getters.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.manager.FacebookLoginManager;
import com.torlezo.utility.Validator;
import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;

public class ExternalRegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent through the activity with no arguments, so the form data is available only through the
     * getters.
     */
    public static final String EVENT_CONTINUE_BUTTON_CLICKED = "ExternalRegisterFragment.EVENT_CONTINUE_BUTTON_CLICKED";

    @BindView(R.id.etEmail)
    EditText etEmail;

    @BindView(R.id.etPhone)
    EditText etPhone;

    @BindView(R.id.etInvitationCode)
    EditText etInvitationCode;

    @BindView(R.id.countryCodePicker)
    CountryCodePicker countryCodePicker;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Set by the host before the view is created; setProperties dereferences it unconditionally.
     */
    private FacebookLoginManager.FacebookUser mFacebookUser;

    @Override
    public void bindEvents() {
        fab.setOnClickListener(this);
        countryCodePicker.setOnCountryChangeListener(mOnCountryChangeListener);
    }

    @Override
    public void setProperties() {
        // The picker's isValid check in validate works on the field registered here.
        countryCodePicker.registerPhoneNumberTextView(etPhone);
        etPhone.setHint(R.string.external_register_fragment_phone_label);

        // A null email leaves the field empty for the user to type.
        if (mFacebookUser.getEmail() != null) {
            etEmail.setText(mFacebookUser.getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        if (fab == v) {
            if (validate()) {
                sendEvent(EVENT_CONTINUE_BUTTON_CLICKED);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_external_register;
    }

    public void setFacebookUser(FacebookLoginManager.FacebookUser facebookUser) {
        mFacebookUser = facebookUser;
    }

    public String getPhone() {
        return etPhone.getText().toString();
    }

    /**
     * Read from the picker at call time rather than cached, so it reflects the current selection.
     */
    public String getCountryCode() {
        return countryCodePicker.getSelectedCountryCode();
    }

    public String getInvitationCode() {
        return etInvitationCode.getText().toString();
    }

    public String getEmail() {
        return etEmail.getText().toString();
    }

    private boolean validate() {
        // Checks stop at the first failure, so at most one field shows an error at a time; the
        // invitation code is never checked.
        if (!countryCodePicker.isValid()) {
            etPhone.setError(getString(R.string.validation_phone_number));
            return false;
        }

        if (!Validator.email(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.validation_email));
            return false;
        }

        return true;
    }

    private CountryCodePicker.OnCountryChangeListener mOnCountryChangeListener = new CountryCodePicker.OnCountryChangeListener() {
        @Override
        public void onCountrySelected(Country selectedCountry) {
            // Posted to run after the current country change has been processed, then restores
            // this fragment's own phone hint.
            etPhone.post(new Runnable() {
                @Override
                public void run() {
                    etPhone.setHint(R.string.external_register_fragment_phone_label);
                }
            });
        }
    };
}
