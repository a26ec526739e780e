/*
 * One passenger's input block in a form: a title with an index, name and ID fields, and man/woman
 * radio buttons. The remove button is passed to the Callback, and the list button opens a dialog
 * of the activity's saved passengers whose selection fills in the fields. Callers run validate,
 * which checks the fields in order and stops at the first failure, before getPassenger builds an
 * OtherPassenger from the same trimmed text. The view needs a PassengerInformationsActivity as its
 * context.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torlezo.R;
import com.torlezo.network.model.OtherPassenger;
import com.torlezo.network.model.Passenger;
import com.torlezo.ui.activity.PassengerInformationsActivity;
import com.torlezo.ui.dialog.PassengerListDialog;
import com.torlezo.utility.Validator;

import java.util.ArrayList;

public class PassengerInfoInputLayout extends FrameLayout implements View.OnClickListener {

    private static final int RESOURCE = R.layout.layout_passenger_info_input;

    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.etIdNumber) EditText etIdNumber;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.rbMan) RadioButton rbMan;
    @BindView(R.id.rbWoman) RadioButton rbWoman;
    @BindView(R.id.ibPassengerList) ImageButton ibPassengerList;
    @BindView(R.id.ibRemove) ImageButton ibRemove;

    private PassengerInformationsActivity mActivity;
    private Callback mCallback;

    private Passenger mSelectedPassenger;

    public PassengerInfoInputLayout(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(RESOURCE, this, true);
        ButterKnife.bind(this);

        // Throws a ClassCastException if the context is any other kind of activity.
        mActivity = (PassengerInformationsActivity) getContext();

        ibRemove.setOnClickListener(this);
        ibPassengerList.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ibRemove) {
            mCallback.onRemoveButtonClick(this);
        } else if (view == ibPassengerList) {
            // The activity's passenger list must really be an ArrayList for this cast; the current
            // selection is passed so the dialog can show it.
            PassengerListDialog.newInstance((ArrayList<Passenger>) mActivity.getPassengers(), mSelectedPassenger)
                    .setCallback(mPassengerListDialogCallback)
                    .show(mActivity.getSupportFragmentManager(), null);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setIndex(int index) {
        // The index is inserted into the title's format string, e.g. 2 fills the placeholder with
        // 2.
        tvTitle.setText(getContext().getString(
                R.string.passenger_informations_activity_passenger_info_layout_title, index));
    }

    /**
     * Checks run in order (empty name, name format, empty ID, gender) and return at the first
     * failure, so only one error shows at a time; the ID is only checked for being non-empty.
     */
    public boolean validate() {
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        boolean isGenderSelected = rbMan.isChecked() || rbWoman.isChecked();

        if (TextUtils.isEmpty(name)) {
            etName.setError(getContext().getString(R.string.validation_default));
            return false;
        }

        if (!Validator.name(name)) {
            etName.setError(getContext().getString(R.string.validation_full_name_surname));
            return false;
        }

        if (TextUtils.isEmpty(idNumber)) {
            etIdNumber.setError(getContext().getString(R.string.validation_id_number));
            return false;
        }

        if (!isGenderSelected) {
            // Radio buttons have no inline error, so a missing gender is reported with a toast
            // from the activity.
            mActivity.toast(R.string.validation_gender);
            return false;
        }

        return true;
    }

    public OtherPassenger getPassenger() {
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        // Gender is 1 when "man" is checked and 2 otherwise, so an unchecked pair also gives 2
        // unless validate has been passed first.
        int gender = rbMan.isChecked() ? 1 : 2;

        OtherPassenger passenger = new OtherPassenger();
        passenger.setName(name);
        passenger.setPassengerIdNumber(idNumber);
        passenger.setPassengerGender(gender);

        return passenger;
    }

    private void setSelectedPassengerInformations() {
        etName.setText(mSelectedPassenger.getName());
        etIdNumber.setText(mSelectedPassenger.getIdNumber());

        int gender = mSelectedPassenger.getGender();
        // Any gender other than 1 or 2 leaves both radio buttons as they were.
        if (gender == 1) {
            rbMan.setChecked(true);
        } else if (gender == 2) {
            rbWoman.setChecked(true);
        }
    }

    /**
     * Stores the chosen passenger so the next dialog opens with it selected, then copies its
     * details into the fields.
     */
    private PassengerListDialog.Callback mPassengerListDialogCallback = new PassengerListDialog.Callback() {
        @Override
        public void onPassengerSelect(Passenger passenger) {
            mSelectedPassenger = passenger;
            setSelectedPassengerInformations();
        }
    };

    public interface Callback {

        void onRemoveButtonClick(PassengerInfoInputLayout passengerInfoInputLayout);

    }

}
