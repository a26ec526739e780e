/*
 * Attaches the passenger-details screen's widgets to fields of a PassengerInformationsActivity,
 * and later detaches them. Construction looks up each widget by its resource id under a root view,
 * checks that it has the expected class, and writes it straight into the activity's field. unbind
 * clears those same fields and drops the activity reference. The activity fields must be reachable
 * from this package because they are assigned directly. The layout must be inflated before
 * construction, because any missing id stops the binding with an exception.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.torlezo.R;

public class PassengerInformationsActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. It is null once unbind has run, which is how a second
   * unbind is detected.
   */
  private PassengerInformationsActivity target;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set.
   * Called before that, the ids are not found and the first lookup throws.
   */
  public PassengerInformationsActivity_ViewBinding(PassengerInformationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id. The activity is stored before any lookup so that
   * unbind can reach it later. Lookups run in the listed order, and the first absent or wrongly
   * typed view aborts the constructor, leaving earlier fields assigned and later ones untouched.
   */
  public PassengerInformationsActivity_ViewBinding(PassengerInformationsActivity target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType finds the view with this id under source and casts it to the
    // given class. The quoted field description is used only in the exception message when the
    // view is missing or of another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ibAddPassenger = Utils.findRequiredViewAsType(source, R.id.ibAddPassenger, "field 'ibAddPassenger'", ImageButton.class);
    target.ibPassengerList = Utils.findRequiredViewAsType(source, R.id.ibPassengerList, "field 'ibPassengerList'", ImageButton.class);
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.cvReturn = Utils.findRequiredViewAsType(source, R.id.cvReturn, "field 'cvReturn'", CardView.class);
    target.tlGoingFlightNumber = Utils.findRequiredViewAsType(source, R.id.tlGoingFlightNumber, "field 'tlGoingFlightNumber'", TextInputLayout.class);
    target.tlReturnFlightNumber = Utils.findRequiredViewAsType(source, R.id.tlReturnFlightNumber, "field 'tlReturnFlightNumber'", TextInputLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etGoingAddressDetail = Utils.findRequiredViewAsType(source, R.id.etGoingAddressDetail, "field 'etGoingAddressDetail'", EditText.class);
    target.etGoingFlightNumber = Utils.findRequiredViewAsType(source, R.id.etGoingFlightNumber, "field 'etGoingFlightNumber'", EditText.class);
    target.etReturnAddressDetail = Utils.findRequiredViewAsType(source, R.id.etReturnAddressDetail, "field 'etReturnAddressDetail'", EditText.class);
    target.etReturnFlightNumber = Utils.findRequiredViewAsType(source, R.id.etReturnFlightNumber, "field 'etReturnFlightNumber'", EditText.class);
    target.tvGoingDate = Utils.findRequiredViewAsType(source, R.id.tvGoingDate, "field 'tvGoingDate'", TextView.class);
    target.tvGoingSource = Utils.findRequiredViewAsType(source, R.id.tvGoingSource, "field 'tvGoingSource'", TextView.class);
    target.tvGoingSourceDisplayName = Utils.findRequiredViewAsType(source, R.id.tvGoingSourceDisplayName, "field 'tvGoingSourceDisplayName'", TextView.class);
    target.tvGoingDestination = Utils.findRequiredViewAsType(source, R.id.tvGoingDestination, "field 'tvGoingDestination'", TextView.class);
    target.tvGoingDestinationDisplayName = Utils.findRequiredViewAsType(source, R.id.tvGoingDestinationDisplayName, "field 'tvGoingDestinationDisplayName'", TextView.class);
    target.tvReturnDate = Utils.findRequiredViewAsType(source, R.id.tvReturnDate, "field 'tvReturnDate'", TextView.class);
    target.tvReturnSource = Utils.findRequiredViewAsType(source, R.id.tvReturnSource, "field 'tvReturnSource'", TextView.class);
    target.tvReturnSourceDisplayName = Utils.findRequiredViewAsType(source, R.id.tvReturnSourceDisplayName, "field 'tvReturnSourceDisplayName'", TextView.class);
    target.tvReturnDestination = Utils.findRequiredViewAsType(source, R.id.tvReturnDestination, "field 'tvReturnDestination'", TextView.class);
    target.tvReturnDestinationDisplayName = Utils.findRequiredViewAsType(source, R.id.tvReturnDestinationDisplayName, "field 'tvReturnDestinationDisplayName'", TextView.class);
    target.tvLanguageTitle = Utils.findRequiredViewAsType(source, R.id.tvLanguageTitle, "field 'tvLanguageTitle'", TextView.class);
    target.spLanguage = Utils.findRequiredViewAsType(source, R.id.spLanguage, "field 'spLanguage'", Spinner.class);
    target.ibIncreasePassengerCount = Utils.findRequiredViewAsType(source, R.id.ibIncreasePassengerCount, "field 'ibIncreasePassengerCount'", ImageButton.class);
    target.ibDecreasePassengerCount = Utils.findRequiredViewAsType(source, R.id.ibDecreasePassengerCount, "field 'ibDecreasePassengerCount'", ImageButton.class);
    target.tvPassengerCount = Utils.findRequiredViewAsType(source, R.id.tvPassengerCount, "field 'tvPassengerCount'", TextView.class);
    target.llPassengerList = Utils.findRequiredViewAsType(source, R.id.llPassengerList, "field 'llPassengerList'", LinearLayout.class);
    target.etIdNumber = Utils.findRequiredViewAsType(source, R.id.etIdNumber, "field 'etIdNumber'", EditText.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rbMan, "field 'rbMan'", RadioButton.class);
    // Last lookup: reaching the end of the constructor means all 33 views were found with their
    // expected classes.
    target.rbWoman = Utils.findRequiredViewAsType(source, R.id.rbWoman, "field 'rbWoman'", RadioButton.class);
  }

  /**
   * Releases the activity's view references. It may be called at most once per binding object.
   */
  @Override
  public void unbind() {
    PassengerInformationsActivity target = this.target;
    // A repeated call finds this.target already null and throws instead of silently doing nothing,
    // so callers must not unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first and the local copy is used for the resets below, so this
    // object no longer keeps the activity reachable.
    this.target = null;

    // Every field bound in the constructor is reset here, so the activity holds no view references
    // after teardown. A field added to the constructor needs a matching line here, or its view
    // outlives unbind.
    target.toolbar = null;
    target.ibAddPassenger = null;
    target.ibPassengerList = null;
    target.btnContinue = null;
    target.etPhone = null;
    target.cvReturn = null;
    target.tlGoingFlightNumber = null;
    target.tlReturnFlightNumber = null;
    target.etName = null;
    target.etEmail = null;
    target.etGoingAddressDetail = null;
    target.etGoingFlightNumber = null;
    target.etReturnAddressDetail = null;
    target.etReturnFlightNumber = null;
    target.tvGoingDate = null;
    target.tvGoingSource = null;
    target.tvGoingSourceDisplayName = null;
    target.tvGoingDestination = null;
    target.tvGoingDestinationDisplayName = null;
    target.tvReturnDate = null;
    target.tvReturnSource = null;
    target.tvReturnSourceDisplayName = null;
    target.tvReturnDestination = null;
    target.tvReturnDestinationDisplayName = null;
    target.tvLanguageTitle = null;
    target.spLanguage = null;
    target.ibIncreasePassengerCount = null;
    target.ibDecreasePassengerCount = null;
    target.tvPassengerCount = null;
    target.llPassengerList = null;
    target.etIdNumber = null;
    target.rbMan = null;
    // Matches the last lookup in the constructor. After this line none of the 33 fields set there
    // still points at a view.
    target.rbWoman = null;
  }
}
