/*
 * Asks the server to text a four-digit code that this fragment generates itself, then compares
 * what the user types against that code. setPhoneNumber arms a one-shot send for the next onStart,
 * which also rebuilds the phone label. A successful response disables resend, shows the keyboard
 * and starts a 30-second countdown that re-enables resend. A correct PIN raises
 * EVENT_SMS_VERIFIED; the country code must be set before the send, since both parts are joined
 * into the number.
 */
package com.torlezo.ui.fragment;

import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.SmsVerificationRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.utility.Keyboard;

import java.security.SecureRandom;

public class SmsVerificationFragment extends BaseFragment implements View.OnClickListener, PinEntryEditText.OnPinEnteredListener {

    @BindView(R.id.tvResend)
    TextView tvResend;
    @BindView(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @BindView(R.id.etSmsCode)
    PinEntryEditText etSmsCode;

    public static final String EVENT_SMS_VERIFIED = "SmsVerificationFragment.EVENT_SMS_VERIFIED";
    private CountDownTimer mTimer;
    private String mPhoneNumber;
    private String mCountryCode;
    /**
     * Holds the only copy of the expected code; each new send replaces it, so a code from an
     * earlier SMS no longer matches.
     */
    private int mGeneratedCode;
    private boolean mIsSendRequestOnStart;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_sms_verification;
    }

    @Override
    public void bindEvents() {
        tvResend.setOnClickListener(this);
        etSmsCode.setOnPinEnteredListener(this);
    }

    @Override
    public void setProperties() {
        // The leading space keeps the number apart from the label text, and the country code gets
        // a "+" only here, not in the request.
        String phoneNumber = " +" + mCountryCode + mPhoneNumber;
        String info = getString(R.string.login_activity_sms_verification_fragment_info_label, phoneNumber);
        SpannableString ss = new SpannableString(info);
        // Bolds everything after the first colon; with no colon, indexOf gives -1, the start
        // becomes 0 and the whole text is bold.
        ss.setSpan(new StyleSpan(Typeface.BOLD), info.indexOf(":") + 1, info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPhoneNumber.setText(ss);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsSendRequestOnStart) {
            mIsSendRequestOnStart = false; // Send the request only once per phone number set
            setProperties(); // The view is kept for the next number, so its label is set again
            sendSmsVerificationRequest();
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        if (serviceMethod == ServiceMethod.SMS_VERIFICATION) {
            // Resend stays disabled until the countdown's onFinish enables it again.
            tvResend.setEnabled(false);
            Keyboard.show(context, etSmsCode);
            startCounter();
        }
    }

    @Override
    public void onClick(View v) {
        if(tvResend == v) {
            // Clears any partly typed PIN so it can't be checked against the new code.
            etSmsCode.setText("");
            sendSmsVerificationRequest();
        }
    }

    @Override
    public void onPinEntered(CharSequence str) {
        if (validateSmsCode()) sendEvent(EVENT_SMS_VERIFIED);
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        // Arms onStart to send a request, so setting a number while the fragment is started sends
        // nothing until the next start.
        mIsSendRequestOnStart = true;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void sendSmsVerificationRequest() {
        // Cancels a running countdown so two timers never write to the resend label at once.
        stopCounter();
        SmsVerificationRequest smsVerificationRequest = new SmsVerificationRequest();
        // nextInt(8999) gives 0..8998, so the code lies between 1000 and 9998 and always has four
        // digits.
        mGeneratedCode = new SecureRandom().nextInt(8999) + 1000;
        String code = Integer.toString(mGeneratedCode);
        smsVerificationRequest.setMobilePhone(mCountryCode + mPhoneNumber);
        smsVerificationRequest.setActivationCode(code);
        sendRequest(smsVerificationRequest);
    }

    private void startCounter() {
        // Runs 30 seconds with one-second ticks, and each tick shows whole seconds left, e.g.
        // 25400 ms displays 25.
        mTimer = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                tvResend.setText("" + seconds);
            }

            public void onFinish() {
                // Cleared so stopCounter skips cancelling a timer that has already finished.
                mTimer = null;
                tvResend.setEnabled(true);
                tvResend.setText(R.string.login_activity_resend_sms_code_button);
            }
        }.start();
    }

    private void stopCounter() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private boolean validateSmsCode() {
        // The code is at least 1000, so leading zeros never matter when comparing as integers.
        int code = Integer.parseInt(etSmsCode.getText().toString());
        boolean isValid;

        if (!(isValid = mGeneratedCode == code)) {
            snackbar(R.string.validation_sms_verification_wrong_code);
            // Empties the field after a mismatch so the user can type a fresh attempt.
            etSmsCode.setText(null);
        }

        return isValid;
    }
}
