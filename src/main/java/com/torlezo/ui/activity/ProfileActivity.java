/*
 * Shows the profile the app keeps and syncs its editable parts with the backend. mProfile is read
 * once in defineObjects and supplies the customer id that every request carries. Both lists load
 * when the layout is created, and onSuccessResponse is the single hub that draws them and reloads
 * them after any add, update or delete made here or in a dialog. A customer update or an
 * invitation code change starts a fetch of the profile. Rows are rebuilt from scratch on each
 * load, each bound to the entry it opens.
 */
package com.torlezo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.InvoiceInfo;
import com.torlezo.network.model.Passenger;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.InvoiceInfoListRequest;
import com.torlezo.network.request.PassengerListRequest;
import com.torlezo.network.request.UpdateCustomerRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.InvoiceInfoListResponse;
import com.torlezo.network.response.PassengerListResponse;
import com.torlezo.ui.dialog.AddAndUpdateInvoiceInfoDialog;
import com.torlezo.ui.dialog.AddAndUpdatePassengerDialog;
import com.torlezo.ui.dialog.ChangePasswordDialog;
import com.torlezo.ui.dialog.UpdateInvitationCodeDialog;
import com.torlezo.utility.Validator;

import java.util.List;

/**
 * The logged-in customer's profile: name, surname and e-mail can be changed; saved passengers and
 * invoice addresses are listed and opened for editing or deletion, or added; the password and the
 * invitation code are changed in their dialogs. Logging out closes the screen with RESULT_OK, and
 * the caller then ends the session.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tvPhone;
    private EditText etName;
    private EditText etSurname;
    private EditText etEmail;
    private Button btnSave;
    private LinearLayout llPassengers;
    private Button btnAddPassenger;
    private LinearLayout llInvoiceInfos;
    private Button btnAddInvoiceInfo;
    private Button btnChangePassword;
    private Button btnUpdateInvitationCode;
    private Button btnLogout;

    /**
     * The kept profile; its customer id, phone and country code feed the requests, and the form
     * fields are never written back into it here.
     */
    private Profile mProfile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvPhone = findViewById(R.id.tvPhone);
        etName = findViewById(R.id.etName);
        etSurname = findViewById(R.id.etSurname);
        etEmail = findViewById(R.id.etEmail);
        btnSave = findViewById(R.id.btnSave);
        llPassengers = findViewById(R.id.llPassengers);
        btnAddPassenger = findViewById(R.id.btnAddPassenger);
        llInvoiceInfos = findViewById(R.id.llInvoiceInfos);
        btnAddInvoiceInfo = findViewById(R.id.btnAddInvoiceInfo);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnUpdateInvitationCode = findViewById(R.id.btnUpdateInvitationCode);
        btnLogout = findViewById(R.id.btnLogout);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // Read once; setProperties and every request builder use it without a null check, so this
        // screen needs a logged-in customer.
        mProfile = getApp().getProfile();
    }

    @Override
    public void bindEvents() {
        btnSave.setOnClickListener(this);
        btnAddPassenger.setOnClickListener(this);
        btnAddInvoiceInfo.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        btnUpdateInvitationCode.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The phone is shown as text only, matching the fact that the update sends the profile's
        // number unchanged.
        tvPhone.setText(mProfile.getFullPhoneNumber());
        etName.setText(mProfile.getName());
        etSurname.setText(mProfile.getSurname());
        etEmail.setText(mProfile.getEmailAddress());
    }

    @Override
    public void onLayoutCreate() {
        // Both lists are requested at once; each reply reaches onSuccessResponse separately, so
        // their order does not matter.
        sendPassengerListRequest();
        sendInvoiceInfoListRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == btnSave) {
            // Nothing is sent unless every field passes; the reply comes back as UPDATE_CUSTOMER.
            if (validate()) {
                sendUpdateCustomerRequest();
            }
        } else if (view == btnAddPassenger) {
            // null opens the dialog empty for adding; a row tap passes an existing entry instead,
            // and the same holds for invoice info below.
            showDialog(AddAndUpdatePassengerDialog.newInstance(null));
        } else if (view == btnAddInvoiceInfo) {
            showDialog(AddAndUpdateInvoiceInfoDialog.newInstance(null));
        } else if (view == btnChangePassword) {
            showDialog(new ChangePasswordDialog());
        } else if (view == btnUpdateInvitationCode) {
            showDialog(new UpdateInvitationCodeDialog());
        } else if (view == btnLogout) {
            // No request is sent here; the result code alone tells the caller the user chose to
            // log out.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The dialogs' own replies also arrive here: after an add, update or delete the list is loaded
     * again.
     */
    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        // Each branch casts the reply to the type that belongs to its method, so the method and
        // the reply class must stay paired.
        if (method == ServiceMethod.PASSENGER_LIST) {
            showPassengers(((PassengerListResponse) response).getPassengers());
        } else if (method == ServiceMethod.INVOICE_INFO_LIST) {
            showInvoiceInfos(((InvoiceInfoListResponse) response).getInvoiceInfos());
        } else if (method == ServiceMethod.ADD_PASSENGER || method == ServiceMethod.UPDATE_PASSENGER
                || method == ServiceMethod.DELETE_PASSENGER) {
            // The whole list is loaded again instead of being patched, so the rows always match
            // the backend after a change.
            sendPassengerListRequest();
        } else if (method == ServiceMethod.ADD_INVOICE_INFO || method == ServiceMethod.UPDATE_INVOICE_INFO
                || method == ServiceMethod.DELETE_INVOICE_INFO) {
            sendInvoiceInfoListRequest();
        } else if (method == ServiceMethod.UPDATE_CUSTOMER) {
            snackbar(R.string.profile_activity_update_success_message);
            // The app keeps the profile; fetching it again stores the new values there.
            sendRequest(new GetCustomerRequest(mProfile.getCustomerId()), false);
        } else if (method == ServiceMethod.UPDATE_INVITATION_CODE) {
            // The dialog shows its own toast; the kept profile holds the invitation code too.
            sendRequest(new GetCustomerRequest(mProfile.getCustomerId()), false);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, so only one field shows an
     * error at a time. Name and surname only need non-blank text after trimming; the e-mail must
     * pass Validator.email.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            etName.setError(getString(R.string.validation_default));
            return false;
        }
        if (TextUtils.isEmpty(etSurname.getText().toString().trim())) {
            etSurname.setError(getString(R.string.validation_default));
            return false;
        }
        if (!Validator.email(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.validation_email));
            return false;
        }
        return true;
    }

    /**
     * The phone number cannot be changed here; the profile's number is sent back as it is.
     */
    private void sendUpdateCustomerRequest() {
        // Name, surname and e-mail are trimmed before sending; for example, " Ada " is sent as
        // "Ada".
        UpdateCustomerRequest request = new UpdateCustomerRequest();
        request.setCustomerId(mProfile.getCustomerId());
        request.setName(etName.getText().toString().trim());
        request.setSurname(etSurname.getText().toString().trim());
        request.setEmailAddress(etEmail.getText().toString().trim());
        request.setPhone(mProfile.getPhone());
        request.setPhoneCountryCode(mProfile.getPhoneCountryCode());
        sendRequest(request);
    }

    private void sendPassengerListRequest() {
        PassengerListRequest request = new PassengerListRequest();
        // The id comes from the kept profile, not from anything on screen.
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request);
    }

    private void sendInvoiceInfoListRequest() {
        InvoiceInfoListRequest request = new InvoiceInfoListRequest();
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request);
    }

    /**
     * One row per passenger; tapping a row opens it for editing or deletion.
     */
    private void showPassengers(List<Passenger> passengers) {
        // Old rows are removed first, so a reload replaces them instead of appending; an empty
        // list leaves the section blank.
        llPassengers.removeAllViews();
        // final so the click listener can capture this passenger; each row opens its own entry in
        // the dialog.
        for (final Passenger passenger : passengers) {
            addRow(llPassengers, passenger.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(AddAndUpdatePassengerDialog.newInstance(passenger));
                }
            });
        }
    }

    private void showInvoiceInfos(List<InvoiceInfo> invoiceInfos) {
        llInvoiceInfos.removeAllViews();
        // Same pattern as passengers: each row captures its own invoice info and opens it in the
        // dialog for editing or deletion.
        for (final InvoiceInfo invoiceInfo : invoiceInfos) {
            addRow(llInvoiceInfos, invoiceInfo.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(AddAndUpdateInvoiceInfoDialog.newInstance(invoiceInfo));
                }
            });
        }
    }

    private void addRow(LinearLayout container, String text, View.OnClickListener listener) {
        // Inflated with attachToRoot false and then added, so the row gets the container's layout
        // params; the cast relies on simple_list_item_1's root being a TextView.
        TextView row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, container, false);
        row.setText(text);
        row.setOnClickListener(listener);
        container.addView(row);
    }
}
