/*
 * Connects the fields of a PassengerInfoInputLayout to views found by id under a source view, and
 * clears them again on unbind. The one-argument constructor uses the layout itself as the source.
 * Each lookup requires its view to exist and to have the named type, and the text argument names
 * the field in the error raised otherwise. The fields are written from this class, so they must
 * stay visible within the package.
 */
package com.torlezo.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class PassengerInfoInputLayout_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; a second unbind then throws.
   */
  private PassengerInfoInputLayout target;

  @UiThread
  public PassengerInfoInputLayout_ViewBinding(PassengerInfoInputLayout target) {
    // The layout searches its own children for the views.
    this(target, target);
  }

  @UiThread
  public PassengerInfoInputLayout_ViewBinding(PassengerInfoInputLayout target, View source) {
    this.target = target;

    // A missing id or a view of another type fails here, before later fields are set.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.etIdNumber = Utils.findRequiredViewAsType(source, R.id.etIdNumber, "field 'etIdNumber'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
    target.rbWoman = Utils.findRequiredViewAsType(source, R.id.rbWoman, "field 'rbWoman'", RadioButton.class);
    target.ibPassengerList = Utils.findRequiredViewAsType(source, R.id.ibPassengerList, "field 'ibPassengerList'", ImageButton.class);
    target.ibRemove = Utils.findRequiredViewAsType(source, R.id.ibRemove, "field 'ibRemove'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassengerInfoInputLayout target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is set back to null so the layout no longer refers to its views.
    target.tvTitle = null;
    target.etIdNumber = null;
    target.etName = null;
    target.rbMan = null;
    target.rbWoman = null;
    target.ibPassengerList = null;
    target.ibRemove = null;
  }
}
