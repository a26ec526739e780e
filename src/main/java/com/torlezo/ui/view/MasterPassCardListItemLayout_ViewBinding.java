/*
 * Connects each bound field of the card row to its view by id; findRequiredViewAsType throws if a
 * view is missing or of the wrong type. unbind nulls every field, and calling it a second time
 * throws.
 */
package com.torlezo.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldevex.mastercard.android.MfsEditText;
import com.torlezo.R;

public class MasterPassCardListItemLayout_ViewBinding implements Unbinder {
  private MasterPassCardListItemLayout target;

  @UiThread
  public MasterPassCardListItemLayout_ViewBinding(MasterPassCardListItemLayout target) {
    // With no separate root, the target view itself is searched for its children.
    this(target, target);
  }

  @UiThread
  public MasterPassCardListItemLayout_ViewBinding(MasterPassCardListItemLayout target,
      View source) {
    this.target = target;

    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radioButton, "field 'radioButton'", RadioButton.class);
    target.tvCardName = Utils.findRequiredViewAsType(source, R.id.tvCardName, "field 'tvCardName'", TextView.class);
    target.tvDeleteCard = Utils.findRequiredViewAsType(source, R.id.tvDeleteCard, "field 'tvDeleteCard'", TextView.class);
    target.tvCardNumber = Utils.findRequiredViewAsType(source, R.id.tvCardNumber, "field 'tvCardNumber'", TextView.class);
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
    // The view id etMasterPassCardCvc is assigned to the field etCardCvc.
    target.etCardCvc = Utils.findRequiredViewAsType(source, R.id.etMasterPassCardCvc, "field 'etCardCvc'", MfsEditText.class);
    target.tvCvcLabel = Utils.findRequiredViewAsType(source, R.id.tvCvcLabel, "field 'tvCvcLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MasterPassCardListItemLayout target = this.target;
    // Clearing the target first makes a repeated unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
    target.tvCardName = null;
    target.tvDeleteCard = null;
    target.tvCardNumber = null;
    target.llBackground = null;
    target.etCardCvc = null;
    target.tvCvcLabel = null;
  }
}
