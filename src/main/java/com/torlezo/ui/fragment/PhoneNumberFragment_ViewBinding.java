/*
 * Binds the phone fragment's four view fields from a root view and clears them on unbind.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.rilixtech.CountryCodePicker;

public class PhoneNumberFragment_ViewBinding implements Unbinder {
  private PhoneNumberFragment target;

  public PhoneNumberFragment_ViewBinding(PhoneNumberFragment target, View source) {
    this.target = target;

    target.rlFacebookLogin = Utils.findRequiredViewAsType(source, R.id.rlFacebookLogin, "field 'rlFacebookLogin'", RelativeLayout.class);
    // The countryCodePicker field is found under the id etCountryCode, not one matching its own
    // name; the id must keep matching the layout.
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.etCountryCode, "field 'countryCodePicker'", CountryCodePicker.class);
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'etPhoneNumber'", EditText.class);
    target.fabGo = Utils.findRequiredViewAsType(source, R.id.fabGo, "field 'fabGo'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PhoneNumberFragment target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlFacebookLogin = null;
    target.countryCodePicker = null;
    target.etPhoneNumber = null;
    target.fabGo = null;
  }
}
