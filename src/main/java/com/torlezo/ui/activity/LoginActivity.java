/*
 * Runs sign-in and sign-up as a series of fragments swapped into one container, and onEventReceive
 * routes the events those fragments post. A known phone number leads to the password step, while a
 * new one leads to SMS verification and then RegisterActivity. A Facebook user who is not yet
 * known goes through an extra-info form, then SMS verification, then an external register request
 * followed by a customer fetch. mIsExternalLogin, set when either path starts, decides what a
 * verified SMS triggers.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;

import com.facebook.AccessToken;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.manager.FacebookLoginManager;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.ExternalRegisterRequest;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ExternalRegisterResponse;
import com.torlezo.ui.fragment.ExternalRegisterFragment;
import com.torlezo.ui.fragment.PasswordFragment;
import com.torlezo.ui.fragment.PhoneNumberFragment;
import com.torlezo.ui.fragment.SmsVerificationFragment;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.Keyboard;

public class LoginActivity extends BaseActivity {

    /**
     * Request code under which a finished registration is forwarded to the phone-number fragment.
     */
    private final int REQUEST_REGISTER = 2434;

    @BindView(R.id.flFragmentRoot)
    FrameLayout flFragmentRoot;

    /**
     * Each fragment is created once per activity and reused, so values set on it persist while the
     * user moves between steps.
     */
    private PhoneNumberFragment frPhoneNumber;
    private SmsVerificationFragment frSmsVerification;
    private PasswordFragment frPassword;
    private ExternalRegisterFragment frExternalRegister;

    /**
     * True only on the Facebook path; it is reset at the start of each path so a later
     * EVENT_SMS_VERIFIED chooses between external registration and RegisterActivity.
     */
    private boolean mIsExternalLogin;

    private String mPhoneNumber;
    private String mCountryCode;

    private ActivityResultLauncher<Intent> registerActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered in onCreate, as the Activity Result API requires. A RESULT_OK registration is
        // forwarded to the phone-number fragment under REQUEST_REGISTER and then this screen
        // closes; any other result code leaves it open.
        registerActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
             if (result.getResultCode() == RESULT_OK) {
                 Intent data = result.getData();
                 frPhoneNumber.onActivityResult(REQUEST_REGISTER, RESULT_OK, data);
                 finish();
             }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        frPhoneNumber = new PhoneNumberFragment();
        frSmsVerification = new SmsVerificationFragment();
        frPassword = new PasswordFragment();
        frExternalRegister = new ExternalRegisterFragment();
    }

    @Override
    public void setProperties() {
        // The phone-number step is always the first screen shown.
        replaceFragment(flFragmentRoot, frPhoneNumber, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the phone-number fragment, whatever its request code,
        // before this activity checks it.
        frPhoneNumber.onActivityResult(requestCode, resultCode, data);

        // Closes only when the result carries REQUEST_REGISTER and RESULT_OK.
        if (REQUEST_REGISTER == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        if (ServiceMethod.EXTERNAL_REGISTER == serviceMethod) {
            ExternalRegisterResponse registerResponse = (ExternalRegisterResponse) response;
            // The new id is saved to preferences before the customer is fetched.
            int customerId = registerResponse.getCustomerId();

            Preference.getInstance(context).setCustomerId(customerId);

            // The GET_CUSTOMER reply, handled below, is what finally closes this screen with
            // RESULT_OK.
            sendRequest(new GetCustomerRequest(customerId), true);

            toast(R.string.login_activity_register_successful_snackbar_message);

            // send analytics
            Analytics.registerWithFacebook(context);

        } else if (serviceMethod == ServiceMethod.GET_CUSTOMER) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onEventReceive(String eventName, Object... params) {
        // Events come from the hosted fragments; params are read only for the Facebook register
        // event.
        if (PhoneNumberFragment.EVENT_USER_IS_EXIST_OPEN_PASSWORD_FRAGMENT.equals(eventName)) {
            onUserIsExist();

        } else if (PhoneNumberFragment.EVENT_USER_IS_NOT_EXIST_OPEN_SMS_VERIFICATION_FRAGMENT.equals(eventName)) {
            onUserIsNotExist();

        } else if (SmsVerificationFragment.EVENT_SMS_VERIFIED.equals(eventName)) {
            if (mIsExternalLogin) {
                sendExternalRegisterRequest();
            } else {
                launchRegisterActivity();
            }

        } else if (PhoneNumberFragment.EVENT_EXTERNAL_USER_IS_NOT_EXITS_OPEN_REGISTER_FRAGMENT.equals(eventName)) {

            // params[0] must be a FacebookUser; a missing or differently typed parameter throws
            // here.
            FacebookLoginManager.FacebookUser facebookUser = (FacebookLoginManager.FacebookUser) params[0];
            frExternalRegister.setFacebookUser(facebookUser);

            replaceFragment(flFragmentRoot, frExternalRegister, true);

        } else if (ExternalRegisterFragment.EVENT_CONTINUE_BUTTON_CLICKED.equals(eventName)) {
            onExternalRegisterExtraInfoReady();
        }
    }

    private void onUserIsExist() {
        mIsExternalLogin = false;

        // Read when the event arrives, so the values match what the phone fragment holds at that
        // moment.
        mPhoneNumber = frPhoneNumber.getPhoneNumber();
        mCountryCode = frPhoneNumber.getCountryCode();

        frPassword.setPhoneNumber(mPhoneNumber);
        frPassword.setCountryCode(mCountryCode);

        replaceFragment(flFragmentRoot, frPassword, true);
    }

    private void onUserIsNotExist() {
        mIsExternalLogin = false;

        mPhoneNumber = frPhoneNumber.getPhoneNumber();
        mCountryCode = frPhoneNumber.getCountryCode();

        frPassword.setPhoneNumber(mPhoneNumber);
        frPassword.setCountryCode(mCountryCode);

        frSmsVerification.setPhoneNumber(mPhoneNumber);
        frSmsVerification.setCountryCode(mCountryCode);

        replaceFragment(flFragmentRoot, frSmsVerification, true);
    }

    private void onExternalRegisterExtraInfoReady() {
        mIsExternalLogin = true;

        // On the Facebook path the phone comes from the register form, not from the first
        // fragment, and mPhoneNumber is left unchanged.
        String countryCode = frExternalRegister.getCountryCode();
        String phone = frExternalRegister.getPhone();

        frSmsVerification.setCountryCode(countryCode);
        frSmsVerification.setPhoneNumber(phone);

        replaceFragment(flFragmentRoot, frSmsVerification, true);
    }

    private void sendExternalRegisterRequest() {
        // All fields come from the register form. The token comes from the current Facebook
        // session, so a Facebook login must be active, or getCurrentAccessToken returns null and
        // this method throws.
        String phone = frExternalRegister.getPhone();
        String countryCode = frExternalRegister.getCountryCode();
        String invitationCode = frExternalRegister.getInvitationCode();
        String email = frExternalRegister.getEmail();

        ExternalRegisterRequest externalRegisterRequest = new ExternalRegisterRequest();
        externalRegisterRequest.setExternalAccessToken(AccessToken.getCurrentAccessToken().getToken());
        externalRegisterRequest.setProvider("facebook");
        externalRegisterRequest.setPhone(phone);
        externalRegisterRequest.setPhoneCountryCode(countryCode);
        externalRegisterRequest.setEmail(email);
        externalRegisterRequest.setInvitationCode(invitationCode);

        sendRequest(externalRegisterRequest);

        Keyboard.hide(context);
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(RegisterActivity.EXTRA_PHONE_NUMBER, mPhoneNumber);
        intent.putExtra(RegisterActivity.EXTRA_COUNTRY_CODE, mCountryCode);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * Starts registration with the phone and country code captured in onUserIsNotExist; the result
     * arrives in the launcher callback set up in onCreate.
     */
    private void launchRegisterActivity(){
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(RegisterActivity.EXTRA_PHONE_NUMBER, mPhoneNumber);
        intent.putExtra(RegisterActivity.EXTRA_COUNTRY_CODE, mCountryCode);
        registerActivityResultLauncher.launch(intent);
    }
}
