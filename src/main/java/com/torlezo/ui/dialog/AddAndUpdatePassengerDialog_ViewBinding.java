/*
 * Connects AddAndUpdatePassengerDialog's bound view fields to the views of its inflated layout,
 * and later clears them. The constructor looks up each view by id in the given root and assigns it
 * to the target's field. Utils.findRequiredViewAsType checks both the id and the view type, and it
 * fails with the quoted field name when a view is missing or has another type. unbind sets every
 * bound field and the stored target to null so the views can be released.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class AddAndUpdatePassengerDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared, so a second unbind
   * call throws.
   */
  private AddAndUpdatePassengerDialog target;

  public AddAndUpdatePassengerDialog_ViewBinding(AddAndUpdatePassengerDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etIdNumber = Utils.findRequiredViewAsType(source, R.id.etIdNumber, "field 'etIdNumber'", EditText.class);
    target.cbDefault = Utils.findRequiredViewAsType(source, R.id.cbDefault, "field 'cbDefault'", CheckBox.class);
    target.ibDelete = Utils.findRequiredViewAsType(source, R.id.ibDelete, "field 'ibDelete'", ImageButton.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
    target.rbWoman = Utils.findRequiredViewAsType(source, R.id.rbWoman, "field 'rbWoman'", RadioButton.class);
  }

  @Override
  public void unbind() {
    AddAndUpdatePassengerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnOk = null;
    target.etName = null;
    target.etEmail = null;
    target.etPhone = null;
    target.etIdNumber = null;
    target.cbDefault = null;
    target.ibDelete = null;
    target.rbMan = null;
    target.rbWoman = null;
  }
}
