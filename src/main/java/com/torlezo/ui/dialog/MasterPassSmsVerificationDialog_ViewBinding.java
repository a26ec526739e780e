/*
 * Wires the resend label, message, PIN entry and the Validate and Cancel buttons of
 * MasterPassSmsVerificationDialog to views found in an inflated layout, and clears them in unbind.
 * The dialog's bindEvents uses these fields, so they must be filled before it runs.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.torlezo.R;

public class MasterPassSmsVerificationDialog_ViewBinding implements Unbinder {
  private MasterPassSmsVerificationDialog target;

  public MasterPassSmsVerificationDialog_ViewBinding(MasterPassSmsVerificationDialog target,
      View source) {
    this.target = target;

    target.tvResend = Utils.findRequiredViewAsType(source, R.id.tvResend, "field 'tvResend'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    // The PIN field must be a PinEntryEditText, since findRequiredViewAsType checks the view's
    // type as well as its presence.
    target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.etSmsCode, "field 'etSmsCode'", PinEntryEditText.class);
    target.btnValidate = Utils.findRequiredViewAsType(source, R.id.btnValidate, "field 'btnValidate'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
  }

  @Override
  public void unbind() {
    MasterPassSmsVerificationDialog target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvResend = null;
    target.tvMessage = null;
    target.etSmsCode = null;
    target.btnValidate = null;
    target.btnCancel = null;
  }
}
