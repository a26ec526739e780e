/*
 * Collects email, full name, password and an optional invitation code, checks them, and sends a
 * registration request that also carries the phone number and country code from the starting
 * intent. Clicking the go button runs validate first, and the request is sent only when every
 * check passes; the email field is also checked whenever it loses focus. A successful registration
 * stores the returned customer id, clears the form and requests that customer's details. Only the
 * reply to that second request sets RESULT_OK and closes the screen. The terms label opens a
 * separate terms screen, and the checkbox must be ticked before registering.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.RegisterRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.RegisterResponse;
import com.torlezo.ui.view.ClearableEditText;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.Validator;

/**
 * Activity for register action
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
                                                               View.OnFocusChangeListener {

    /**
     * Intent key for the phone number that is copied into the register request; it is read once,
     * in defineObjects.
     */
    public static final String EXTRA_PHONE_NUMBER = "extra.phoneNumber";

    public static final String EXTRA_COUNTRY_CODE = "extra.countryCode";

    private String mPhoneNumber;

    private String mCountryCode;

    @BindView(R.id.etEmail)
    ClearableEditText etEmail;

    @BindView(R.id.etFullName)
    ClearableEditText etFullName;

    @BindView(R.id.etPassword)
    ClearableEditText etPassword;

    @BindView(R.id.etInvitationCode)
    ClearableEditText etInvitationCode;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.fabGo)
    FloatingActionButton fabGo;

    @BindView(R.id.tvTerms)
    TextView tvTerms;

    @BindView(R.id.cbTerms)
    CheckBox cbTerms;

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // getStringExtra returns null when the caller left out the extra, and that null is passed
        // to the request unchanged.
        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        mCountryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
    }

    @Override
    public void bindEvents() {
        // Only the email field gets the focus listener, which is why onFocusChange reads etEmail
        // without checking which view lost focus.
        etEmail.setOnFocusChangeListener(this);
        fabGo.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The label is built in two steps: the first string is set bold and underlined, then the
        // second is appended with only the dark text colour. Just the first part looks like a
        // link, but the whole TextView takes the click.
        String termsLine1 = getString(R.string.login_activity_terms_and_conditions_label_part_1);
        String termsLine2 = getString(R.string.login_activity_terms_and_conditions_label_part_2);

        Spannable spannable1 = new SpannableString(termsLine1);
        spannable1.setSpan(new StyleSpan(Typeface.BOLD), 0, termsLine1.length(),
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(new UnderlineSpan(), 0, termsLine1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTerms.setText(spannable1);

        Spannable spannable2 = new SpannableString(termsLine2);
        spannable2.setSpan(new ForegroundColorSpan(
                                   ContextCompat.getColor(context, R.color.primary_dark_text)), 0,
                           termsLine2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTerms.append(spannable2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse baseResponse) {
        // Registration is a two-step chain: this branch saves the id and sends the customer
        // lookup, and the GET_CUSTOMER branch below closes the activity.
        if (serviceMethod == ServiceMethod.REGISTER) {
            RegisterResponse response = (RegisterResponse) baseResponse;

            int customerId = response.getCustomerId();
            // The id is stored before the lookup is sent, so it is already in preferences when the
            // customer reply arrives.
            Preference.getInstance(context).setCustomerId(customerId);

            GetCustomerRequest getCustomerRequest = new GetCustomerRequest(customerId);
            sendRequest(getCustomerRequest, true);

            clear();
            Toast toast = Toast.makeText(
                    getApplicationContext(),
                    R.string.login_activity_register_successful_snackbar_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Analytics.registerWithEmail(context);

        } else if (serviceMethod == ServiceMethod.GET_CUSTOMER) {
            Intent intent = new Intent();
            intent.putExtra("result_key", "result_value");

            // RESULT_OK tells the caller that both registration and the customer lookup succeeded;
            // the extra is a fixed key and value.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void sendRegisterRequest() {
        String email = etEmail.getText().toString().trim();
        String fullName = etFullName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String invitationCode = etInvitationCode.getText().toString().trim();

        // Collapses runs of spaces so split yields no empty pieces. One pass can leave doubles, so
        // it loops: "Ana   Maria" (three spaces) becomes "Ana  Maria" and then "Ana Maria".
        while (fullName.contains("  ")) {
            fullName = fullName.replace("  ", " ");
        }

        // Only the first and last words are kept, so "Ana Maria Lopez" gives name "Ana" and
        // surname "Lopez", and middle words are dropped.
        String[] parts = fullName.split(" ");
        String name = parts[0];
        String surname = parts[parts.length - 1];

        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setEmail(email);
        registerRequest.setName(name);
        registerRequest.setSurname(surname);
        registerRequest.setPassword(password);
        registerRequest.setPhone(mPhoneNumber);
        registerRequest.setInvitationCode(invitationCode);
        registerRequest.setPhoneCountryCode(mCountryCode);

        sendRequest(registerRequest);
    }

    /**
     * Resets every input and unticks the terms box after a successful registration.
     */
    private void clear() {
        etEmail.setText("");
        etFullName.setText("");
        etPassword.setText("");
        etInvitationCode.setText("");
        cbTerms.setChecked(false);
    }

    // UI Logic Methods ---------------------------------------------------------------------- //

    private boolean validate() {
        // Fields are checked in a fixed order and the first failure stops the checks, so at most
        // one error is shown per click. The order is email, full name, password present, password
        // length, then the terms box. Values are trimmed first, so a password made only of spaces
        // counts as empty.
        boolean isValid;

        String email = etEmail.getText().toString().trim();
        String fullName = etFullName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        boolean isTermsAgreed = cbTerms.isChecked();

        if (TextUtils.isEmpty(email) || !Validator.email(email)) {
            etEmail.setError(getString(R.string.validation_email));
            isValid = false;

        } else if (TextUtils.isEmpty(fullName) || !Validator.name(fullName)) {
            etFullName.setError(getString(R.string.validation_full_name_surname));
            isValid = false;

        } else if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.validation_password));
            isValid = false;

        } else if (password.length() < 6) {
            // A trimmed password of 5 characters, such as "abc12", fails here with the same
            // message as an empty one; 6 or more characters pass.
            etPassword.setError(getString(R.string.validation_password));
            isValid = false;

        } else if (!isTermsAgreed) {
            snackbar(R.string.validation_terms);
            isValid = false;

        } else {
            isValid = true;
        }

        return isValid;
    }

    // UI Triggers --------------------------------------------------------------------------- //

    @Override
    public void onClick(View v) {
        // The request is sent only when validate returns true; otherwise the error that validate
        // set stays on screen.
        if (fabGo == v) {
            if (validate()) {
                sendRegisterRequest();
            }
        } else if (tvTerms == v) {
            startActivity(new Intent(context, TermsActivity.class));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Email is also checked when the field loses focus, and an empty field is flagged too.
        if (!hasFocus) {
            String email = etEmail.getText().toString().trim();
            if (TextUtils.isEmpty(email) || !Validator.email(email)) {
                etEmail.setError(getString(R.string.validation_email));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

}
