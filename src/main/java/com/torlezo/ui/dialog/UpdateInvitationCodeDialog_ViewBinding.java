/*
 * Connects the dialog's three view fields to views found by id under a given root, and clears them
 * again on unbind.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class UpdateInvitationCodeDialog_ViewBinding implements Unbinder {
  private UpdateInvitationCodeDialog target;

  public UpdateInvitationCodeDialog_ViewBinding(UpdateInvitationCodeDialog target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source or the view has another type;
    // the quoted field name goes into that message.
    target.etInvitationCode = Utils.findRequiredViewAsType(source, R.id.etInvitationCode, "field 'etInvitationCode'", EditText.class);
    target.btnPositive = Utils.findRequiredViewAsType(source, R.id.btnPositive, "field 'btnPositive'", Button.class);
    target.btnNegative = Utils.findRequiredViewAsType(source, R.id.btnNegative, "field 'btnNegative'", Button.class);
  }

  @Override
  public void unbind() {
    UpdateInvitationCodeDialog target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInvitationCode = null;
    target.btnPositive = null;
    target.btnNegative = null;
  }
}
