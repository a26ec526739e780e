/*
 * Lets the customer held in the app's profile add, edit or delete one invoice record, using either
 * an individual or a corporate form. The invoice passed to newInstance sets the mode: null means
 * add, anything else means update, with the fields pre-filled and a delete button shown. The
 * overridden BaseDialog hooks look up the views, read the profile and argument, wire the listeners
 * and fill the form. setProperties needs both the views and the mode to be set before it runs. OK
 * validates only the visible form and sends an add or update request; delete asks for confirmation
 * first, and success on any of the three shows a message and closes the dialog.
 */
package com.torlezo.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.InvoiceInfo;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.AddInvoiceInfoRequest;
import com.torlezo.network.request.DeleteInvoiceInfoRequest;
import com.torlezo.network.request.UpdateInvoiceInfoRequest;
import com.torlezo.network.response.BaseResponse;

public class AddAndUpdateInvoiceInfoDialog extends BaseDialog implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Bundle key for the invoice to edit; newInstance writes it and defineObjects reads it back.
     */
    public static final String EXTRA_INVOICE_INFO = "extra.invoiceInfo";

    private Profile mProfile;
    private InvoiceInfo mInvoiceInfo;
    /**
     * True when an invoice argument was given. It makes setProperties pre-fill the form and
     * sendInvoiceInfoRequest send an update instead of an add.
     */
    private boolean mIsUpdateMode;

    private TextView tvTitle;
    private RadioGroup rgBillingType;
    private RadioButton rbIndividual, rbCorporate;
    private TextInputLayout tlInvoiceIndividualName, tlInvoiceIndividualAddress;
    private TextInputLayout tlInvoiceCorporateCompany, tlInvoiceCorporateTaxAdministration,
            tlInvoiceCorporateTaxNo, tlInvoiceCorporateAddress;
    private EditText etInvoiceIndividualName, etInvoiceIndividualAddress,
            etInvoiceCorporateCompany, etInvoiceCorporateTaxAdministration, etInvoiceCorporateTaxNo,
            etInvoiceCorporateAddress;
    private CheckBox cbDefault;
    private LinearLayout llIndividual, llCorporate;
    private Button btnOk;
    private ImageButton ibDelete;

    /**
     * Passing null opens the dialog in add mode. The invoice travels as a Serializable argument,
     * so defineObjects gets it back from the bundle rather than from a field.
     */
    public static AddAndUpdateInvoiceInfoDialog newInstance(InvoiceInfo invoiceInfo) {
        AddAndUpdateInvoiceInfoDialog dialog = new AddAndUpdateInvoiceInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_INVOICE_INFO, invoiceInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_and_update_invoice_info;
    }

    @Override
    public void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        llIndividual = (LinearLayout) findViewById(R.id.llIndividual);
        llCorporate = (LinearLayout) findViewById(R.id.llCorporate);

        rgBillingType = (RadioGroup) findViewById(R.id.rgBillingType);
        rbIndividual = (RadioButton) findViewById(R.id.rbIndividual);
        rbCorporate = (RadioButton) findViewById(R.id.rbCorporate);

        tlInvoiceIndividualName = (TextInputLayout) findViewById(R.id.tlInvoiceIndividualName);
        tlInvoiceIndividualAddress = (TextInputLayout) findViewById(R.id.tlInvoiceIndividualAddress);
        tlInvoiceCorporateCompany = (TextInputLayout) findViewById(R.id.tlInvoiceCorporateCompany);
        tlInvoiceCorporateTaxAdministration = (TextInputLayout) findViewById(R.id.tlInvoiceCorporateTaxAdministration);
        tlInvoiceCorporateTaxNo = (TextInputLayout) findViewById(R.id.tlInvoiceCorporateTaxNo);
        tlInvoiceCorporateAddress = (TextInputLayout) findViewById(R.id.tlInvoiceCorporateAddress);

        etInvoiceIndividualName = (EditText) findViewById(R.id.etInvoiceIndividualName);
        etInvoiceIndividualAddress = (EditText) findViewById(R.id.etInvoiceIndividualAddress);
        etInvoiceCorporateCompany = (EditText) findViewById(R.id.etInvoiceCorporateCompany);
        etInvoiceCorporateTaxAdministration = (EditText) findViewById(R.id.etInvoiceCorporateTaxAdministration);
        etInvoiceCorporateTaxNo = (EditText) findViewById(R.id.etInvoiceCorporateTaxNo);
        etInvoiceCorporateAddress = (EditText) findViewById(R.id.etInvoiceCorporateAddress);

        cbDefault = (CheckBox) findViewById(R.id.cbDefault);

        btnOk = (Button) findViewById(R.id.btnOk);

        ibDelete = (ImageButton ) findViewById(R.id.ibDelete);
    }

    @Override
    public void defineObjects() {
        // The profile supplies the customer id that every add and update request carries.
        mProfile = getApp().getProfile();
        mInvoiceInfo = (InvoiceInfo) getArguments().getSerializable(EXTRA_INVOICE_INFO);
        mIsUpdateMode = mInvoiceInfo != null;
    }

    @Override
    public void bindEvents() {
        rgBillingType.setOnCheckedChangeListener(this);
        btnOk.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
    }

    /**
     * In update mode a corporate invoice fills the company, address, tax number and tax office
     * fields, and an individual one fills only name and address, so the other form stays empty. In
     * add mode the delete button is hidden, which is why showDeleteAlert can rely on mInvoiceInfo
     * being set.
     */
    @Override
    public void setProperties() {
        if (mIsUpdateMode) {
            cbDefault.setChecked(mInvoiceInfo.isDefault());

            if (mInvoiceInfo.isCorporate()) {
                rbCorporate.setChecked(true);

                etInvoiceCorporateCompany.setText(mInvoiceInfo.getName());
                etInvoiceCorporateAddress.setText(mInvoiceInfo.getAddress());
                etInvoiceCorporateTaxNo.setText(mInvoiceInfo.getTaxNo());
                etInvoiceCorporateTaxAdministration.setText(mInvoiceInfo.getTaxOffice());
            } else {
                rbIndividual.setChecked(true);

                etInvoiceIndividualName.setText(mInvoiceInfo.getName());
                etInvoiceIndividualAddress.setText(mInvoiceInfo.getAddress());
            }

            btnOk.setText(R.string.add_and_update_invoice_info_dialog_ok_button_update);
            tvTitle.setText(R.string.add_and_update_invoice_info_dialog_title_update);
        } else {
            ibDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent when validation fails; by then validate has already put an error on the
        // first bad field.
        if (btnOk == view) {
            if (validate())
                sendInvoiceInfoRequest();
        } else if (ibDelete == view) {
            showDeleteAlert();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (radioGroup == rgBillingType) {
            // Any id other than the individual button shows the corporate form, including the -1
            // that RadioGroup reports when its check is cleared.
            if (checkedId == rbIndividual.getId()) {
                showIndividual();
            } else {
                showCorporate();
            }
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        // Each of the three request types ends the same way, with a snackbar followed by dismiss;
        // responses for other methods are ignored here.
        if (method == ServiceMethod.UPDATE_INVOICE_INFO) {
            snackbar(R.string.add_and_update_invoice_info_dialog_success_message_add);
            dismiss();
        } else if (method == ServiceMethod.ADD_INVOICE_INFO) {
            snackbar(R.string.add_and_update_invoice_info_dialog_success_message_add);
            dismiss();
        } else if (method == ServiceMethod.DELETE_INVOICE_INFO) {
            snackbar(R.string.add_and_update_invoice_info_dialog_success_message_delete);
            dismiss();
        }
    }

    /**
     * Only visibility changes, so text typed in either form survives switching back and forth.
     */
    private void showIndividual() {
        llIndividual.setVisibility(View.VISIBLE);
        llCorporate.setVisibility(View.GONE);
    }

    private void showCorporate() {
        llIndividual.setVisibility(View.GONE);
        llCorporate.setVisibility(View.VISIBLE);
    }

    /**
     * The delete request is sent only from the positive button; the negative button has no
     * listener and just closes the alert. The request carries only the address id of the invoice
     * passed in.
     */
    private void showDeleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.profile_activity_delete_invoice_info_alert_message);
        builder.setPositiveButton(R.string.profile_activity_delete_invoice_info_alert_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeleteInvoiceInfoRequest request = new DeleteInvoiceInfoRequest();
                request.setCustomerInvoiceAddressId(mInvoiceInfo.getCustomerInvoiceAddressId());
                sendRequest(request);
            }
        });
        builder.setNegativeButton(R.string.profile_activity_delete_invoice_info_alert_negative_button, null);
        activity.showDialog(builder.create());
    }

    /**
     * Builds a fresh InvoiceInfo from the selected form only, so text typed in the hidden form is
     * never sent. The default flag is taken from the shared checkbox for both forms.
     */
    private void sendInvoiceInfoRequest() {
        boolean isIndividual = rbIndividual.isChecked();
        boolean isDefault;
        String name, address, taxOffice, taxNo;

        InvoiceInfo invoiceInfo = new InvoiceInfo();

        isDefault = cbDefault.isChecked();

        if (isIndividual) {
            name = etInvoiceIndividualName.getText().toString().trim();
            address = etInvoiceIndividualAddress.getText().toString().trim();
            invoiceInfo.setCorporate(false);
            invoiceInfo.setName(name);
            invoiceInfo.setAddress(address);
        } else {
            name = etInvoiceCorporateCompany.getText().toString().trim();
            taxOffice = etInvoiceCorporateTaxAdministration.getText().toString().trim();
            taxNo = etInvoiceCorporateTaxNo.getText().toString().trim();
            address = etInvoiceCorporateAddress.getText().toString().trim();
            invoiceInfo.setCorporate(true);
            invoiceInfo.setName(name);
            invoiceInfo.setAddress(address);
            invoiceInfo.setTaxOffice(taxOffice);
            invoiceInfo.setTaxNo(taxNo);
        }
        invoiceInfo.setDefault(isDefault);

        // Update copies the existing address id onto the new object so the request names the
        // record being replaced; the add branch does not set an id.
        if (mIsUpdateMode) {
            invoiceInfo.setCustomerInvoiceAddressId(mInvoiceInfo.getCustomerInvoiceAddressId());
            UpdateInvoiceInfoRequest request = new UpdateInvoiceInfoRequest();
            request.setCustomerId(mProfile.getCustomerId());
            request.setCustomerInvoiceAddressView(invoiceInfo);
            sendRequest(request);
        } else {
            AddInvoiceInfoRequest request = new AddInvoiceInfoRequest();
            request.setCustomerId(mProfile.getCustomerId());
            request.setCustomerInvoiceAddressView(invoiceInfo);
            sendRequest(request);
        }
    }

    /**
     * Errors are cleared on all six fields first, so a message from an earlier attempt or from the
     * other form does not linger. Both forms' texts are read, but only the selected form is
     * checked, in the order below. The first failing field gets the error and ends the check, so
     * at most one error shows at a time.
     */
    private boolean validate() {
        String name, address, company, taxOffice, taxNo, corporateAddress;

        tlInvoiceIndividualName.setErrorEnabled(false);
        tlInvoiceIndividualAddress.setErrorEnabled(false);
        tlInvoiceCorporateCompany.setErrorEnabled(false);
        tlInvoiceCorporateTaxAdministration.setErrorEnabled(false);
        tlInvoiceCorporateTaxNo.setErrorEnabled(false);
        tlInvoiceCorporateAddress.setErrorEnabled(false);

        name = etInvoiceIndividualName.getText().toString().trim();
        address = etInvoiceIndividualAddress.getText().toString().trim();

        company = etInvoiceCorporateCompany.getText().toString().trim();
        taxOffice = etInvoiceCorporateTaxAdministration.getText().toString().trim();
        taxNo = etInvoiceCorporateTaxNo.getText().toString().trim();
        corporateAddress = etInvoiceCorporateAddress.getText().toString().trim();

        if (rbIndividual.isChecked()) {
            if (TextUtils.isEmpty(name)) {
                tlInvoiceIndividualName.setErrorEnabled(true);
                tlInvoiceIndividualName.setError(getString(R.string.validation_full_name_surname));
                return false;
            }

            if (TextUtils.isEmpty(address)) {
                tlInvoiceIndividualAddress.setErrorEnabled(true);
                tlInvoiceIndividualAddress.setError(getString(R.string.validation_default));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(company)) {
                tlInvoiceCorporateCompany.setErrorEnabled(true);
                tlInvoiceCorporateCompany.setError(getString(R.string.validation_default));
                return false;
            }

            if (TextUtils.isEmpty(taxOffice)) {
                tlInvoiceCorporateTaxAdministration.setErrorEnabled(true);
                tlInvoiceCorporateTaxAdministration.setError(getString(R.string.validation_default));
                return false;
            }

            // The tax number must be at least 10 characters after trimming: "123456789" fails with
            // nine, while "1234567890" passes. Only the length is checked, not which characters
            // are used.
            if (TextUtils.isEmpty(taxNo) || taxNo.length() < 10) {
                tlInvoiceCorporateTaxNo.setErrorEnabled(true);
                tlInvoiceCorporateTaxNo.setError(getString(R.string.validation_tax_no));
                return false;
            }

            if (TextUtils.isEmpty(corporateAddress)) {
                tlInvoiceCorporateAddress.setErrorEnabled(true);
                tlInvoiceCorporateAddress.setError(getString(R.string.validation_default));
                return false;
            }
        }

        return true;
    }

}
