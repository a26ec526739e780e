/*
 * Assigns the register fragment's five view fields from a root view by id and nulls them all on
 * unbind.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.rilixtech.CountryCodePicker;

public class ExternalRegisterFragment_ViewBinding implements Unbinder {
  private ExternalRegisterFragment target;

  public ExternalRegisterFragment_ViewBinding(ExternalRegisterFragment target, View source) {
    this.target = target;

    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etInvitationCode = Utils.findRequiredViewAsType(source, R.id.etInvitationCode, "field 'etInvitationCode'", EditText.class);
    // The picker is looked up by R.id.countryCodePicker and cast to CountryCodePicker; a layout
    // with another view type under that id fails here.
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.countryCodePicker, "field 'countryCodePicker'", CountryCodePicker.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    ExternalRegisterFragment target = this.target;
    // Unbinding twice throws, since the first call clears target before it nulls the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPhone = null;
    target.etInvitationCode = null;
    target.countryCodePicker = null;
    target.fab = null;
  }
}
