/*
 * Connects each view field of ReservationSummaryActivity to the view with the matching id in its
 * layout, and later clears those fields. The one-argument constructor searches the activity
 * window's decor view, and the two-argument constructor searches any given root view. Each lookup
 * uses Utils.findRequiredViewAsType, which throws when the id is absent or the view has a
 * different type, and names the field in its message. After unbind, all the activity's view fields
 * are null again, and unbind may succeed only once per binding.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;

public class ReservationSummaryActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are assigned; set to null by unbind, which marks this binding as
   * cleared.
   */
  private ReservationSummaryActivity target;

  public ReservationSummaryActivity_ViewBinding(ReservationSummaryActivity target) {
    // The decor view is the window's root, so its lookups cover the whole activity layout, toolbar
    // included; the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ReservationSummaryActivity_ViewBinding(ReservationSummaryActivity target,
      View source) {
    // Kept so unbind can later clear the same activity's fields.
    this.target = target;

    // The quoted field name only appears in the error message when the lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llAdditionalServicesList = Utils.findRequiredViewAsType(source, R.id.llAdditionalServicesList, "field 'llAdditionalServicesList'", LinearLayout.class);
    target.llEmailContainer = Utils.findRequiredViewAsType(source, R.id.llEmailContainer, "field 'llEmailContainer'", LinearLayout.class);
    target.llReturnDateTime = Utils.findRequiredViewAsType(source, R.id.llReturnDateTime, "field 'llReturnDateTime'", LinearLayout.class);
    target.llCampaign = Utils.findRequiredViewAsType(source, R.id.llCampaign, "field 'llCampaign'", LinearLayout.class);
    target.ivVehicleImage = Utils.findRequiredViewAsType(source, R.id.ivVehicleImage, "field 'ivVehicleImage'", NetworkImageView.class);
    target.ivCampaign = Utils.findRequiredViewAsType(source, R.id.ivCampaign, "field 'ivCampaign'", NetworkImageView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tvSource, "field 'tvSource'", TextView.class);
    target.tvSourceDisplayName = Utils.findRequiredViewAsType(source, R.id.tvSourceDisplayName, "field 'tvSourceDisplayName'", TextView.class);
    target.tvSourceLong = Utils.findRequiredViewAsType(source, R.id.tvSourceLong, "field 'tvSourceLong'", TextView.class);
    target.tvDestination = Utils.findRequiredViewAsType(source, R.id.tvDestination, "field 'tvDestination'", TextView.class);
    target.tvDestinationDisplayName = Utils.findRequiredViewAsType(source, R.id.tvDestinationDisplayName, "field 'tvDestinationDisplayName'", TextView.class);
    target.tvPassengerName = Utils.findRequiredViewAsType(source, R.id.tvPassengerName, "field 'tvPassengerName'", TextView.class);
    target.tvPassengerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPassengerPhoneNumber, "field 'tvPassengerPhoneNumber'", TextView.class);
    target.tvPassengerEmail = Utils.findRequiredViewAsType(source, R.id.tvPassengerEmail, "field 'tvPassengerEmail'", TextView.class);
    target.tvPassengerIdNumber = Utils.findRequiredViewAsType(source, R.id.tvPassengerIdNumber, "field 'tvPassengerIdNumber'", TextView.class);
    target.tvPassengerGender = Utils.findRequiredViewAsType(source, R.id.tvPassengerGender, "field 'tvPassengerGender'", TextView.class);
    target.tvVehicleType = Utils.findRequiredViewAsType(source, R.id.tvVehicleType, "field 'tvVehicleType'", TextView.class);
    target.tvVehicleModel = Utils.findRequiredViewAsType(source, R.id.tvVehicleModel, "field 'tvVehicleModel'", TextView.class);
    target.tvVehiclePrice = Utils.findRequiredViewAsType(source, R.id.tvVehiclePrice, "field 'tvVehiclePrice'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvTotalPrice, "field 'tvTotalPrice'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvReturnDateTime = Utils.findRequiredViewAsType(source, R.id.tvReturnDateTime, "field 'tvReturnDateTime'", TextView.class);
    target.tvCampaignName = Utils.findRequiredViewAsType(source, R.id.tvCampaignName, "field 'tvCampaignName'", TextView.class);
    target.tvCampaignDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tvCampaignDiscountPrice, "field 'tvCampaignDiscountPrice'", TextView.class);
    // The activity's onClick compares the clicked view against this exact field, so it must hold
    // the real button before any clicks arrive.
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
    target.ivPassengerLanguageFlag = Utils.findRequiredViewAsType(source, R.id.ivPassengerLanguageFlag, "field 'ivPassengerLanguageFlag'", ImageView.class);
    target.tvPassengerLanguageName = Utils.findRequiredViewAsType(source, R.id.tvPassengerLanguageName, "field 'tvPassengerLanguageName'", TextView.class);
    target.llLanguage = Utils.findRequiredViewAsType(source, R.id.llLanguage, "field 'llLanguage'", LinearLayout.class);
    // After this last assignment, every view the activity's helpers touch is non-null.
    target.llOtherPassengerList = Utils.findRequiredViewAsType(source, R.id.llOtherPassengerList, "field 'llOtherPassengerList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken so the fields can still be cleared after this.target is nulled.
    ReservationSummaryActivity target = this.target;
    // A second call throws instead of doing nothing, which exposes double unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind fail at the check above.
    this.target = null;

    // Nulling each field drops the activity's references to the views; any helper or click handler
    // that runs after this would hit a null field.
    target.toolbar = null;
    target.llAdditionalServicesList = null;
    target.llEmailContainer = null;
    target.llReturnDateTime = null;
    target.llCampaign = null;
    target.ivVehicleImage = null;
    target.ivCampaign = null;
    target.tvSource = null;
    target.tvSourceDisplayName = null;
    target.tvSourceLong = null;
    target.tvDestination = null;
    target.tvDestinationDisplayName = null;
    target.tvPassengerName = null;
    target.tvPassengerPhoneNumber = null;
    target.tvPassengerEmail = null;
    target.tvPassengerIdNumber = null;
    target.tvPassengerGender = null;
    target.tvVehicleType = null;
    target.tvVehicleModel = null;
    target.tvVehiclePrice = null;
    target.tvTotalPrice = null;
    target.tvDateTime = null;
    target.tvReturnDateTime = null;
    target.tvCampaignName = null;
    target.tvCampaignDiscountPrice = null;
    target.btnContinue = null;
    target.ivPassengerLanguageFlag = null;
    target.tvPassengerLanguageName = null;
    target.llLanguage = null;
    target.llOtherPassengerList = null;
  }
}
