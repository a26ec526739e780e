/*
 * Shows a form for one passenger that either adds a new entry or edits and deletes an existing
 * one, depending on whether a Passenger was passed to newInstance. BaseDialog inflates the layout
 * and ButterKnife fills the view fields. defineObjects, bindEvents and setProperties then run in
 * that order, so setProperties can rely on mPassenger and mIsUpdateMode already being set. The OK
 * button validates the inputs and sends an add or update request, and the delete button asks for
 * confirmation before sending a delete request. Results arrive through onSuccessResponse, which
 * shows a message and closes the dialog.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Passenger;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.AddPassengerRequest;
import com.torlezo.network.request.DeletePassengerRequest;
import com.torlezo.network.request.UpdatePassengerRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.utility.Validator;

public class AddAndUpdatePassengerDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Key under which newInstance stores the passenger and defineObjects reads it back; a missing
     * or null value means add mode.
     */
    public static final String EXTRA_PASSENGER = "extra.passenger";

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btnOk)
    Button btnOk;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etIdNumber)
    EditText etIdNumber;
    @BindView(R.id.cbDefault)
    CheckBox cbDefault;
    @BindView(R.id.ibDelete)
    ImageButton ibDelete;
    @BindView(R.id.rbMan)
    RadioButton rbMan;
    @BindView(R.id.rbWoman)
    RadioButton rbWoman;

    private Profile mProfile;
    private Passenger mPassenger;
    /**
     * True when a passenger was supplied; it selects the update or add request, the button and
     * title texts, and whether the delete button stays visible.
     */
    private boolean mIsUpdateMode;

    /**
     * Pass null to open the dialog for adding a passenger, or an existing passenger to edit or
     * delete it.
     */
    public static AddAndUpdatePassengerDialog newInstance(Passenger passenger) {

        Bundle args = new Bundle();

        AddAndUpdatePassengerDialog fragment = new AddAndUpdatePassengerDialog();
        fragment.setArguments(args);

        args.putSerializable(EXTRA_PASSENGER, passenger);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_add_and_update_passenger;
    }

    @Override
    public void defineObjects() {
        mProfile = getApp().getProfile();
        // Null when no passenger was passed, which puts the dialog in add mode.
        mPassenger = (Passenger) getArguments().getSerializable(EXTRA_PASSENGER);
        mIsUpdateMode = mPassenger != null;
    }

    @Override
    public void bindEvents() {
        btnOk.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        // In add mode the fields stay empty and the layout's own texts are kept; only the delete
        // button is hidden, because deleting needs an existing customer passenger id.
        if (mIsUpdateMode) {

            cbDefault.setChecked(mPassenger.isDefault());

            etName.setText(mPassenger.getName());
            etPhone.setText(mPassenger.getPhone());
            etEmail.setText(mPassenger.getEmailAddress());
            etIdNumber.setText(mPassenger.getIdNumber());

            // 1 = man, 2 = woman
            int gender = mPassenger.getGender();
            // Any gender value other than 1 or 2 leaves both radio buttons unchecked, so validate
            // will make the user pick one before saving.
            if (gender == 1) {
                rbMan.setChecked(true);
            } else if (gender == 2) {
                rbWoman.setChecked(true);
            }

            btnOk.setText(R.string.add_and_update_passenger_dialog_ok_button_update);
            tvTitle.setText(R.string.add_and_update_passenger_dialog_title_update);
         } else {
            ibDelete.setVisibility(View.GONE);
         }
    }

    @Override
    public void onClick(View view) {
        // The request is sent only when every check passes; otherwise validate has already shown a
        // toast with the reason.
        if (btnOk == view) {
            if (validate()) {
                sendUpdatePassengerRequest();
            }
        }
        else if(ibDelete==view){
            showDeleteAlert();
        }

    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        super.onSuccessResponse(serviceMethod, response);

        // The activity delivers responses for all of its requests to this dialog, so each branch
        // checks the service method; all three show their own message and then dismiss.
        if (serviceMethod == ServiceMethod.UPDATE_PASSENGER) {
            snackbar(R.string.add_and_update_passenger_dialog_success_message_update);
            dismiss();

        }
        else if(serviceMethod == ServiceMethod.ADD_PASSENGER){
            snackbar(R.string.add_and_update_passenger_dialog_success_message_add);
            dismiss();
        }
        else if (serviceMethod==ServiceMethod.DELETE_PASSENGER){
            snackbar(R.string.add_and_update_passenger_dialog_success_message_delete);
            dismiss();
        }
    }
    /**
     * Reachable only in update mode, because setProperties hides ibDelete otherwise, so mPassenger
     * is non-null here. The negative button has no listener and just closes the alert, and the
     * alert is shown through the activity.
     */
    private void showDeleteAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.profile_activity_delete_passenger_alert_message);
        builder.setPositiveButton(R.string.profile_activity_delete_passenger_alert_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeletePassengerRequest deletePassengerRequest=new DeletePassengerRequest();
                deletePassengerRequest.setCustomerPassengerId(mPassenger.getCustomerPassengerId());
                sendRequest(deletePassengerRequest);
            }
        });
        builder.setNegativeButton(R.string.profile_activity_delete_invoice_info_alert_negative_button, null);
        activity.showDialog(builder.create());
    }
    /**
     * Builds a fresh Passenger from the trimmed inputs rather than editing mPassenger; in update
     * mode the existing customer passenger id is copied so the request names the entry to change.
     */
    private void sendUpdatePassengerRequest() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        // validate has already ensured that one of the two buttons is checked, so anything other
        // than man maps to 2.
        int gender = rbMan.isChecked() ? 1 : 2;

        Passenger passenger = new Passenger();
        passenger.setName(name);
        passenger.setPhone(phone);
        passenger.setIdNumber(idNumber);
        passenger.setGender(gender);

        // An empty email is left unset on the passenger instead of being sent as an empty string.
        if (!TextUtils.isEmpty(email)) {
            passenger.setEmailAddress(email);
        }
        passenger.setDefault(cbDefault.isChecked());

        if(mIsUpdateMode){
            passenger.setCustomerPassengerId(mPassenger.getCustomerPassengerId());
            UpdatePassengerRequest updatePassengerRequest=new UpdatePassengerRequest();
            updatePassengerRequest.setCustomerId(mProfile.getCustomerId());
            updatePassengerRequest.setCustomerPassengerView(passenger);
            sendRequest(updatePassengerRequest);
        }
        else {
            AddPassengerRequest addPassengerRequest=new AddPassengerRequest();
            addPassengerRequest.setCustomerId(mProfile.getCustomerId());
            addPassengerRequest.setCustomerPassengerView(passenger);
            sendRequest(addPassengerRequest);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a single toast; for example, a blank
     * name together with a short phone reports only the name.
     */
    private boolean validate() {
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        boolean genderSelected = rbMan.isChecked() || rbWoman.isChecked();


        if (TextUtils.isEmpty(name) || !Validator.name(name)) {
            toast(R.string.validation_full_name_surname);
            return false;
        }

        // Length is taken from the trimmed text that is sent, so spaces do not count toward the 10.
        if (etPhone.getText().toString().trim().length() < 10) {
            toast(R.string.validation_phone_number);
            return false;
        }

        // Email is optional and is checked only when something was typed.
        if (!TextUtils.isEmpty(email) && !Validator.email(email)) {
            toast(R.string.validation_email);
            return false;
        }

        if (TextUtils.isEmpty(idNumber)) {
            toast(R.string.validation_id_number);
            return false;
        }

        if (!genderSelected) {
            toast(R.string.validation_gender);
            return false;
        }

        return true;
    }
}
