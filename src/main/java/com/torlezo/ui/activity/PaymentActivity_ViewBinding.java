/*
 * Connects the payment screen's widgets to a PaymentActivity's fields and clears them again on
 * teardown. The constructor searches a root view for each resource id, checks the class of the
 * view it finds, and stores it in the matching activity field. unbind nulls all 42 of those fields
 * and forgets the activity. The activity must already have its layout inflated, and the lookup
 * stops with an exception at the first id that is absent or of the wrong type. Each binding object
 * allows exactly one unbind.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.torlezo.R;
import com.torlezo.ui.view.CardEditText;

public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set in the constructor before any lookup and cleared by unbind,
   * whose null check relies on it.
   */
  private PaymentActivity target;

  /**
   * Uses the window's decor view as the search root, so the call belongs after the activity's
   * content view is set. With no layout yet, the toolbar lookup is the first to fail.
   */
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any root view that contains every id below may be passed, so views can be searched under
   * something other than the whole window; the fields are still written into the activity.
   */
  public PaymentActivity_ViewBinding(PaymentActivity target, View source) {
    this.target = target;

    // Each call finds the id under source, casts the view to the named class and assigns it. The
    // quoted description appears only in the error raised when the view is missing or mismatched.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.llIndividual = Utils.findRequiredViewAsType(source, R.id.llIndividual, "field 'llIndividual'", LinearLayout.class);
    target.llCorporate = Utils.findRequiredViewAsType(source, R.id.llCorporate, "field 'llCorporate'", LinearLayout.class);
    target.llCreditCard = Utils.findRequiredViewAsType(source, R.id.llCreditCard, "field 'llCreditCard'", LinearLayout.class);
    target.llNewCreditCard = Utils.findRequiredViewAsType(source, R.id.llNewCreditCard, "field 'llNewCreditCard'", LinearLayout.class);
    target.llPaymentMethod = Utils.findRequiredViewAsType(source, R.id.llPaymentMethod, "field 'llPaymentMethod'", LinearLayout.class);
    target.llMasterPassCreditCardList = Utils.findRequiredViewAsType(source, R.id.llMasterPassCreditCardList, "field 'llMasterPassCreditCardList'", LinearLayout.class);
    target.llMasterPassSave = Utils.findRequiredViewAsType(source, R.id.llMasterPassSave, "field 'llMasterPassSave'", LinearLayout.class);
    target.llMasterPass = Utils.findRequiredViewAsType(source, R.id.llMasterPass, "field 'llMasterPass'", LinearLayout.class);
    target.llMasterPassCheckbox = Utils.findRequiredViewAsType(source, R.id.llMasterPassCheckbox, "field 'llMasterPassCheckbox'", LinearLayout.class);
    target.flPaymentMethodSpinner = Utils.findRequiredViewAsType(source, R.id.flPaymentMethodSpinner, "field 'flPaymentMethodSpinner'", FrameLayout.class);
    // The resource id here is embedded while the field is flEmbedded. The description names the
    // field, so an error message points at the field rather than the id.
    target.flEmbedded = Utils.findRequiredViewAsType(source, R.id.embedded, "field 'flEmbedded'", FrameLayout.class);
    // Month and year are two separate spinners. Binding only fills the references and leaves their
    // entries and selection as the layout defines them.
    target.spCardMonth = Utils.findRequiredViewAsType(source, R.id.spCardMonth, "field 'spCardMonth'", Spinner.class);
    target.spCardYear = Utils.findRequiredViewAsType(source, R.id.spCardYear, "field 'spCardYear'", Spinner.class);
    target.spPaymentMethod = Utils.findRequiredViewAsType(source, R.id.spPaymentMethod, "field 'spPaymentMethod'", Spinner.class);
    target.cbCorporate = Utils.findRequiredViewAsType(source, R.id.cbCorporate, "field 'cbCorporate'", CheckBox.class);
    target.tlCardNo = Utils.findRequiredViewAsType(source, R.id.tlCardNo, "field 'tlCardNo'", TextInputLayout.class);
    target.tlCardName = Utils.findRequiredViewAsType(source, R.id.tlCardName, "field 'tlCardName'", TextInputLayout.class);
    target.tlCardCvc = Utils.findRequiredViewAsType(source, R.id.tlCardCvc, "field 'tlCardCvc'", TextInputLayout.class);
    target.tlCardMasterPassName = Utils.findRequiredViewAsType(source, R.id.tlCardMasterPassName, "field 'tlCardMasterPassName'", TextInputLayout.class);
    // The view with this id must be the app's CardEditText. A plain EditText with the same id
    // passes the id lookup but fails the type check and aborts the binding.
    target.etCardNo = Utils.findRequiredViewAsType(source, R.id.etCardNo, "field 'etCardNo'", CardEditText.class);
    target.etCardName = Utils.findRequiredViewAsType(source, R.id.etCardName, "field 'etCardName'", EditText.class);
    target.etCardCvc = Utils.findRequiredViewAsType(source, R.id.etCardCvc, "field 'etCardCvc'", EditText.class);
    target.etCardMasterPassName = Utils.findRequiredViewAsType(source, R.id.etCardMasterPassName, "field 'etCardMasterPassName'", EditText.class);
    target.etInvoiceIndividualName = Utils.findRequiredViewAsType(source, R.id.etInvoiceIndividualName, "field 'etInvoiceIndividualName'", EditText.class);
    target.etInvoiceIndividualAddress = Utils.findRequiredViewAsType(source, R.id.etInvoiceIndividualAddress, "field 'etInvoiceIndividualAddress'", EditText.class);
    target.etInvoiceCorporateCompany = Utils.findRequiredViewAsType(source, R.id.etInvoiceCorporateCompany, "field 'etInvoiceCorporateCompany'", EditText.class);
    target.etInvoiceCorporateTaxAdministration = Utils.findRequiredViewAsType(source, R.id.etInvoiceCorporateTaxAdministration, "field 'etInvoiceCorporateTaxAdministration'", EditText.class);
    target.etInvoiceCorporateTaxNo = Utils.findRequiredViewAsType(source, R.id.etInvoiceCorporateTaxNo, "field 'etInvoiceCorporateTaxNo'", EditText.class);
    target.etInvoiceCorporateAddress = Utils.findRequiredViewAsType(source, R.id.etInvoiceCorporateAddress, "field 'etInvoiceCorporateAddress'", EditText.class);
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
    target.btnSaveCard = Utils.findRequiredViewAsType(source, R.id.btnSaveCard, "field 'btnSaveCard'", Button.class);
    target.ibInvoiceList = Utils.findRequiredViewAsType(source, R.id.ibInvoiceList, "field 'ibInvoiceList'", ImageButton.class);
    target.ibAddInvoiceInfo = Utils.findRequiredViewAsType(source, R.id.ibAddInvoiceInfo, "field 'ibAddInvoiceInfo'", ImageButton.class);
    // The radio group and the two radio buttons after it are bound as separate fields, and each
    // lookup can fail on its own if the layout changes.
    target.rgBillingType = Utils.findRequiredViewAsType(source, R.id.rgBillingType, "field 'rgBillingType'", RadioGroup.class);
    target.rbIndividual = Utils.findRequiredViewAsType(source, R.id.rbIndividual, "field 'rbIndividual'", RadioButton.class);
    target.rbCorporate = Utils.findRequiredViewAsType(source, R.id.rbCorporate, "field 'rbCorporate'", RadioButton.class);
    target.tvPaymentMethodLabel = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethodLabel, "field 'tvPaymentMethodLabel'", TextView.class);
    target.tvMasterPassTerms = Utils.findRequiredViewAsType(source, R.id.tvMasterPassTerms, "field 'tvMasterPassTerms'", TextView.class);
    target.rbMasterPassNewCreditCard = Utils.findRequiredViewAsType(source, R.id.rbMasterPassNewCreditCard, "field 'rbMasterPassNewCreditCard'", RadioButton.class);
    // Last lookup: reaching the end of the constructor means all 42 views were found with their
    // expected classes.
    target.cbMasterPass = Utils.findRequiredViewAsType(source, R.id.cbMasterPass, "field 'cbMasterPass'", CheckBox.class);
  }

  /**
   * Releases the activity's view references. It may be called at most once per binding object.
   */
  @Override
  public void unbind() {
    PaymentActivity target = this.target;
    // A second call finds this.target already null and throws IllegalStateException, so callers
    // must not unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared first and the local copy is used for the resets below, so the binding
    // stops referencing the activity.
    this.target = null;

    // Resets follow the same order as the lookups. Each field assigned in the constructor needs a
    // line here, otherwise its view stays referenced by the activity after unbind.
    target.toolbar = null;
    target.scrollView = null;
    target.llIndividual = null;
    target.llCorporate = null;
    target.llCreditCard = null;
    target.llNewCreditCard = null;
    target.llPaymentMethod = null;
    target.llMasterPassCreditCardList = null;
    target.llMasterPassSave = null;
    target.llMasterPass = null;
    target.llMasterPassCheckbox = null;
    target.flPaymentMethodSpinner = null;
    target.flEmbedded = null;
    target.spCardMonth = null;
    target.spCardYear = null;
    target.spPaymentMethod = null;
    target.cbCorporate = null;
    target.tlCardNo = null;
    target.tlCardName = null;
    target.tlCardCvc = null;
    target.tlCardMasterPassName = null;
    target.etCardNo = null;
    target.etCardName = null;
    target.etCardCvc = null;
    target.etCardMasterPassName = null;
    target.etInvoiceIndividualName = null;
    target.etInvoiceIndividualAddress = null;
    target.etInvoiceCorporateCompany = null;
    target.etInvoiceCorporateTaxAdministration = null;
    target.etInvoiceCorporateTaxNo = null;
    target.etInvoiceCorporateAddress = null;
    target.btnContinue = null;
    target.btnSaveCard = null;
    target.ibInvoiceList = null;
    target.ibAddInvoiceInfo = null;
    target.rgBillingType = null;
    target.rbIndividual = null;
    target.rbCorporate = null;
    target.tvPaymentMethodLabel = null;
    target.tvMasterPassTerms = null;
    target.rbMasterPassNewCreditCard = null;
    // After this final reset, none of the card, invoice or payment-method widgets is reachable
    // through the activity's bound fields.
    target.cbMasterPass = null;
  }
}
