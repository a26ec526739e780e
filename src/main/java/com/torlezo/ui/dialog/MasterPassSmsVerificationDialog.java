/*
 * Collects a six-digit SMS code while counting down until a resend is allowed. setProperties makes
 * the dialog non-cancellable with Validate and Resend disabled. onLayoutCreate then starts a
 * 180-second timer that shows the remaining seconds on the resend label and re-enables it at the
 * end, and enableResendCode can end the wait early from any thread. Clicks go to the Callback,
 * which must be set before any click, and the timer is cancelled when the view is destroyed.
 */
package com.torlezo.ui.dialog;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.torlezo.R;
import com.torlezo.utility.UI;

public class MasterPassSmsVerificationDialog extends BaseDialog
    implements View.OnClickListener, PinEntryEditText.OnPinEnteredListener {

  @BindView(R.id.tvResend) TextView tvResend;
  @BindView(R.id.tvMessage) TextView tvMessage;
  @BindView(R.id.etSmsCode) PinEntryEditText etSmsCode;
  @BindView(R.id.btnValidate) Button btnValidate;
  @BindView(R.id.btnCancel) Button btnCancel;

  private CountDownTimer mTimer;

  private Callback mCallback;
  /**
   * Set by showMasterPassOtpMessage; it takes effect only if that call comes before setProperties,
   * which is where the message text is swapped.
   */
  private boolean mIsShowMasterPassOtpMessage;

  @Override
  public int getLayoutId() {
    return R.layout.dialog_master_pass_sms_verification;
  }

  @Override
  public void bindEvents() {
    tvResend.setOnClickListener(this);
    btnValidate.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    etSmsCode.setOnPinEnteredListener(this);
  }

  @Override
  public void setProperties() {
    // Neither a back press nor an outside touch closes it, and this class never calls dismiss, so
    // closing is left to the Callback owner.
    setCancelable(false);
    setCancelableOnTouchOutside(false);
    btnValidate.setEnabled(false);
    tvResend.setEnabled(false);

    if (mIsShowMasterPassOtpMessage) {
      tvMessage.setText(R.string.master_pass_sms_verification_dialog_info_label_2);
    }
  }

  @Override
  public void onLayoutCreate() {
    startCounter();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancelling here stops onTick and onFinish from writing to tvResend after the view is gone.
    stopCounter();
  }

  @Override
  public int getWidth() {
    return UI.dpToPx(350, context);
  }

  @Override
  public void onClick(View view) {
    if (tvResend == view) {
      // Resend cancels the countdown and clears any typed code before asking the callback for a
      // new SMS; the timer is not restarted here.
      stopCounter();
      etSmsCode.setText("");
      mCallback.onResendCodeButtonClick();
    } else if (btnValidate == view) {
      // validate repeats the six-character check that also gates the button, and shows a toast if
      // the length is wrong.
      if (validate()) {
        String code = etSmsCode.getText().toString();
        mCallback.onValidateButtonClick(code);
      }
    } else if (btnCancel == view) {
      mCallback.onCancelButtonClick();
    }
  }

  @Override
  public void onPinEntered(CharSequence str) {
    // Validate is enabled only for exactly six characters; e.g. a five-character entry leaves it
    // disabled.
    btnValidate.setEnabled(str.length() == 6);
  }

  public void showMasterPassOtpMessage() {
    mIsShowMasterPassOtpMessage = true;
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public void enableResendCode() {
    // Posted to the UI thread so that callers on other threads can safely touch the views.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        stopCounter();

        tvResend.setEnabled(true);
        tvResend.setText(R.string.login_activity_resend_sms_code_button);
      }
    });
  }

  private boolean validate() {
    String code = etSmsCode.getText().toString();
    if (code.length() != 6) {
      toast(R.string.master_pass_sms_verification_dialog_pin_validation);
      return false;
    }

    return true;
  }

  private void startCounter() {
    mTimer = new CountDownTimer(180000, 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, e.g. 179,400 ms left displays 179.
        int seconds = (int) (millisUntilFinished / 1000);
        tvResend.setText(seconds + "");
      }

      @Override
      public void onFinish() {
        // Clearing mTimer on finish means a later stopCounter finds nothing to cancel.
        mTimer = null;
        tvResend.setEnabled(true);
        tvResend.setText(R.string.login_activity_resend_sms_code_button);
      }
    };

    mTimer.start();
  }

  private void stopCounter() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  public interface Callback {

    void onResendCodeButtonClick();
    void onValidateButtonClick(String code);
    void onCancelButtonClick();
  }
}
