/*
 * Sets the OK button, message text and MasterPass logo of SuccessfulReservationDialog from an
 * inflated layout by id and expected type, and resets them to null in unbind.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class SuccessfulReservationDialog_ViewBinding implements Unbinder {
  private SuccessfulReservationDialog target;

  public SuccessfulReservationDialog_ViewBinding(SuccessfulReservationDialog target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or not of the stated type, so the layout must hold
    // all three.
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.ivMasterPassLogo = Utils.findRequiredViewAsType(source, R.id.ivMasterPassLogo, "field 'ivMasterPassLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SuccessfulReservationDialog target = this.target;
    // unbind works once: the target is nulled first, so a second call throws rather than clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOk = null;
    target.tvMessage = null;
    target.ivMasterPassLogo = null;
  }
}
