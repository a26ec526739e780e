/*
 * Binds SmsVerificationFragment's three view fields to views looked up by id in the inflated
 * layout, and clears them again on unbind.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.torlezo.R;

public class SmsVerificationFragment_ViewBinding implements Unbinder {
  private SmsVerificationFragment target;

  /**
   * Each lookup throws if its id is missing or its view is of another type, naming the field in
   * the message.
   */
  public SmsVerificationFragment_ViewBinding(SmsVerificationFragment target, View source) {
    this.target = target;

    target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.etSmsCode, "field 'etSmsCode'", PinEntryEditText.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
    target.tvResend = Utils.findRequiredViewAsType(source, R.id.tvResend, "field 'tvResend'", TextView.class);
  }

  @Override
  public void unbind() {
    SmsVerificationFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSmsCode = null;
    target.tvPhoneNumber = null;
    target.tvResend = null;
  }
}
