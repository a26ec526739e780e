/*
 * Collects the main and extra passengers' details for a trip order and hands the completed order
 * to the summary screen. The order request from the intent supplies the trip plan, which is
 * rendered once. Each start reloads the profile: without one the login screen opens once,
 * otherwise the saved passengers are fetched. The list response prefills the fixed fields from a
 * chosen passenger. Continue runs validate, which may stop at a confirmation dialog, then
 * goToNextPage writes the field values into the same request object and starts the summary
 * activity with it. mPassengerInfoInputLayouts mirrors the extra views in llPassengerList, and two
 * flags decide which passenger a list response selects.
 */
package com.torlezo.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.OtherPassenger;
import com.torlezo.network.model.Passenger;
import com.torlezo.network.model.Profile;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.request.PassengerListRequest;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.PassengerListResponse;
import com.torlezo.ui.adapter.LanguageSpinnerAdapter;
import com.torlezo.ui.dialog.AddAndUpdatePassengerDialog;
import com.torlezo.ui.dialog.PassengerListDialog;
import com.torlezo.ui.view.PassengerInfoInputLayout;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the five buttons wired in bindEvents, telling them apart by view identity.
 */
public class PassengerInformationsActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * The same key is used to receive the request here and to pass it on to
     * ReservationSummaryActivity in goToNextPage.
     */
    public static final String EXTRA_PROCESS_ORDER_REQUEST = "extra.processOrderRequest";

    /**
     * Read with a default of false, so an intent without it skips the flight number checks in
     * validate.
     */
    public static final String EXTRA_IS_AIRPORT_PICKUP_SELECTED = "extra.isAirportPickUpSelected";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvGoingDate)
    TextView tvGoingDate;

    @BindView(R.id.tvGoingSource)
    TextView tvGoingSource;

    @BindView(R.id.tvGoingSourceDisplayName)
    TextView tvGoingSourceDisplayName;

    @BindView(R.id.tvGoingDestination)
    TextView tvGoingDestination;

    @BindView(R.id.tvGoingDestinationDisplayName)
    TextView tvGoingDestinationDisplayName;

    @BindView(R.id.cvReturn)
    CardView cvReturn;

    @BindView(R.id.tvReturnDate)
    TextView tvReturnDate;

    @BindView(R.id.tvReturnSource)
    TextView tvReturnSource;

    @BindView(R.id.tvReturnSourceDisplayName)
    TextView tvReturnSourceDisplayName;

    @BindView(R.id.tvReturnDestination)
    TextView tvReturnDestination;

    @BindView(R.id.tvReturnDestinationDisplayName)
    TextView tvReturnDestinationDisplayName;

    @BindView(R.id.ibPassengerList)
    ImageButton ibPassengerList;

    @BindView(R.id.tvLanguageTitle)
    TextView tvLanguageTitle;

    @BindView(R.id.spLanguage)
    Spinner spLanguage;

    @BindView(R.id.etName)
    EditText etName;

    @BindView(R.id.etPhone)
    EditText etPhone;

    @BindView(R.id.etEmail)
    EditText etEmail;

    @BindView(R.id.etIdNumber)
    EditText etIdNumber;

    @BindView(R.id.rbMan)
    RadioButton rbMan;

    @BindView(R.id.rbWoman)
    RadioButton rbWoman;

    @BindView(R.id.etGoingAddressDetail)
    EditText etGoingAddressDetail;

    @BindView(R.id.etReturnAddressDetail)
    EditText etReturnAddressDetail;

    @BindView(R.id.tlGoingFlightNumber)
    TextInputLayout tlGoingFlightNumber;

    @BindView(R.id.etGoingFlightNumber)
    EditText etGoingFlightNumber;

    @BindView(R.id.tlReturnFlightNumber)
    TextInputLayout tlReturnFlightNumber;

    @BindView(R.id.etReturnFlightNumber)
    EditText etReturnFlightNumber;

    @BindView(R.id.llPassengerList)
    LinearLayout llPassengerList;

    @BindView(R.id.ibAddPassenger)
    ImageButton ibAddPassenger;

    @BindView(R.id.ibIncreasePassengerCount)
    ImageButton ibIncreasePassengerCount;

    @BindView(R.id.ibDecreasePassengerCount)
    ImageButton ibDecreasePassengerCount;

    @BindView(R.id.tvPassengerCount)
    TextView tvPassengerCount;

    @BindView(R.id.btnContinue)
    Button btnContinue;

    /**
     * Must be present in the intent, since defineObjects reads its trip plan right away.
     * goToNextPage fills in the passenger fields on this same object before forwarding it.
     */
    private ProcessOrderRequest mProcessOrderRequest;
    private TripPlan mTripPlan;
    /**
     * Read again on every onStart; null there means no logged-in user.
     */
    private Profile mProfile;

    private boolean mIsAirportPickUpSelected;
    /**
     * Both airport flags are fixed in defineObjects and drive the flight number fields' visibility
     * and validation.
     */
    private boolean mIsGoingLocationAirport;
    private boolean mIsReturnLocationAirport;
    /**
     * Only the first passenger list response picks a passenger automatically; later reloads keep
     * the current choice unless a passenger was just added.
     */
    private boolean mIsFirstServiceCall = true;
    /**
     * Guards against reopening login: a second start with no profile finishes the activity
     * instead.
     */
    private boolean mIsLoginActivityStarted;
    /**
     * Set when an ADD_PASSENGER response succeeds, so the following list response selects the
     * newest entry.
     */
    private boolean mIsLastPassengerToBeSelected;
    /**
     * Set by the confirmation dialog's positive button, so validate then goes on past the
     * missing extra passengers to the flight numbers.
     */
    private boolean mIsPassengerInfoConfirmed;

    /**
     * Replaced wholesale by each list response; the dialog and getPassengers see whichever list is
     * current.
     */
    private ArrayList<Passenger> mPassengers = new ArrayList<>();
    /**
     * Stays null until a list response or the list dialog chooses someone.
     */
    private Passenger mSelectedPassenger;

    /**
     * Extra passengers only; the main passenger is entered in the fixed fields. These layouts are
     * added to llPassengerList in the same order as this list, and removals keep both in step.
     */
    private List<PassengerInfoInputLayout> mPassengerInfoInputLayouts;


    /**
     * Removing from the middle needs renumbering, which the decrease button does not need because
     * it always removes the last layout.
     */
    private PassengerInfoInputLayout.Callback mPassengerInfoLayoutCallback
            = new PassengerInfoInputLayout.Callback() {
        @Override
        public void onRemoveButtonClick(PassengerInfoInputLayout passengerInfoInputLayout) {
            // The view and its list entry are removed together so the two stay in the same order.
            llPassengerList.removeView(passengerInfoInputLayout);
            mPassengerInfoInputLayouts.remove(passengerInfoInputLayout);
            // The ones after it move up a number, so the next one added does not repeat a number.
            for (int i = 0; i < mPassengerInfoInputLayouts.size(); i++) {
                // Numbers start at 2 because passenger 1 is the fixed fields. With layouts 2, 3
                // and 4, removing 3 leaves two layouts renumbered 2 and 3.
                mPassengerInfoInputLayouts.get(i).setIndex(i + 2);
            }
            // The count text is recomputed from the list size, not adjusted by one.
            refreshPassengerCountText();
        }
    };

    private PassengerListDialog.Callback mPassengerListDialogCallback
            = new PassengerListDialog.Callback() {
        @Override
        public void onPassengerSelect(Passenger passenger) {
            // Choosing a passenger overwrites whatever the user typed into the fixed fields.
            mSelectedPassenger = passenger;
            setSelectedPassengerInformations();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_passenger_informations;
    }

    /**
     * Runs before setProperties and onStart, which read the trip plan and the layout list set up
     * here.
     */
    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // This value may be null; onStart reads the profile again and checks it before anything
        // uses it.
        mProfile = getApp().getProfile();
        mProcessOrderRequest = (ProcessOrderRequest) getIntent().getSerializableExtra(EXTRA_PROCESS_ORDER_REQUEST);
        mIsAirportPickUpSelected = getIntent().getBooleanExtra(EXTRA_IS_AIRPORT_PICKUP_SELECTED, false);

        // Location type 0 is an airport
        mTripPlan = mProcessOrderRequest.getTripPlan();
        mIsGoingLocationAirport = mTripPlan.getSourceLocationType() == 0;
        // The return leg starts at the trip's destination, so that location type decides; a
        // one-way trip is never counted.
        mIsReturnLocationAirport = mTripPlan.isRoundTrip() && mTripPlan.getDestLocationType() == 0;

        // Created here because the removal callback, validate and goToNextPage all read this list.
        mPassengerInfoInputLayouts = new ArrayList<>();
    }

    @Override
    public void bindEvents() {
        ibAddPassenger.setOnClickListener(this);
        ibPassengerList.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        ibIncreasePassengerCount.setOnClickListener(this);
        ibDecreasePassengerCount.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        // Setup tool bar
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar exists for the up button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Render trip plan
        tvGoingDate.setText(mTripPlan.getDateTime());

        tvGoingSource.setText(mTripPlan.getSourceShortAddress());
        tvGoingSourceDisplayName.setText(mTripPlan.getSourcePlace());

        tvGoingDestination.setText(mTripPlan.getDestShortAddress());
        tvGoingDestinationDisplayName.setText(mTripPlan.getDestPlace());

        // Hidden until a list response finds more than one passenger.
        ibPassengerList.setVisibility(View.GONE);
        if (mTripPlan.isRoundTrip()) {
            tvReturnDate.setText(mTripPlan.getReturnDateTime());

            // The return leg swaps the two ends, so its source is the trip's destination and its
            // destination is the trip's source.
            tvReturnSource.setText(mTripPlan.getDestShortAddress());
            tvReturnSourceDisplayName.setText(mTripPlan.getDestPlace());

            tvReturnDestination.setText(mTripPlan.getSourceShortAddress());
            tvReturnDestinationDisplayName.setText(mTripPlan.getSourcePlace());
        } else {
            cvReturn.setVisibility(View.GONE);
        }

        // Display flight number fields for airport locations
        tlGoingFlightNumber.setVisibility(mIsGoingLocationAirport ?
                View.VISIBLE : View.GONE);
        // For one-way trips this field stays hidden because the return airport flag is false.
        tlReturnFlightNumber.setVisibility(mIsReturnLocationAirport ?
                View.VISIBLE : View.GONE);

        // Send analytics screen view hit
        Analytics.screen(context, "passenger_informations");
    }

    /**
     * Runs on each return to the screen, including after login, so the passenger list is fetched
     * again every time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mProfile = getApp().getProfile();

        if (mProfile == null) {
            // Start login activity for authentication
            if (mIsLoginActivityStarted) {
                // Cancel retry flow to prevent endless loop for authentication
                finish();
            } else {
                // The flag is set before leaving, so coming back still without a profile takes the
                // finish branch.
                mIsLoginActivityStarted = true;
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        } else {
            // Set language spinner adapter for corporate customers
            if (mProfile.isCorporate()) {
                // Only corporate profiles get a language choice, whose position gogoToNextPage
                // later sends as the language code.
                spLanguage.setAdapter(new LanguageSpinnerAdapter(context));
            } else {
                tvLanguageTitle.setVisibility(View.GONE);
                spLanguage.setVisibility(View.GONE);
            }

            // Fetch passengers
            sendPassengerListRequest();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up navigation closes the screen without keeping any entered data.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == ibAddPassenger) {
            // Passing null opens the dialog without an existing passenger. An ADD_PASSENGER
            // success later reloads the list and selects its last entry.
            AddAndUpdatePassengerDialog.newInstance(null)
                    .show(getSupportFragmentManager(), null);
        } else if (view == ibPassengerList) {
            PassengerListDialog.newInstance(mPassengers, mSelectedPassenger)
                    .setCallback(mPassengerListDialogCallback)
                    .show(getSupportFragmentManager(), null);
        } else if (view == btnContinue) {
            // validate may open the confirmation dialog and return false; that dialog then
            // continues on its own.
            if (validate()) {
                goToNextPage();
            }
        } else if (view == ibIncreasePassengerCount) {
            addPassengerInfoLayout();
        } else if (view == ibDecreasePassengerCount) {
            removePassengerInfoLayout();
        }
    }

    /**
     * The first response picks a passenger as follows. With exactly one, that one is chosen.
     * Otherwise the default passenger is chosen, and if several are marked default each is applied
     * in turn and the last one stays. If there is none, the first is chosen. For example, [A, B
     * default, C] selects B and [A, C] selects A. An empty list selects nobody.
     */
    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse baseResponse) {
        if (serviceMethod == ServiceMethod.PASSENGER_LIST) {
            mPassengers = ((PassengerListResponse) baseResponse).getPassengers();

            if (mIsFirstServiceCall) {
                mIsFirstServiceCall = false;

                // Select first passenger
                if (mPassengers.size() == 1) {
                    mSelectedPassenger = mPassengers.get(0);
                    setSelectedPassengerInformations();
                } else {
                    // Select default passenger
                    for (Passenger passenger : mPassengers) {
                        if (passenger.isDefault()) {
                            mSelectedPassenger = passenger;
                            setSelectedPassengerInformations();
                        }
                    }
                    // If there is no default passenger select first one
                    if (mSelectedPassenger == null && !mPassengers.isEmpty()) {
                        mSelectedPassenger = mPassengers.get(0);
                        setSelectedPassengerInformations();
                    }
                }
            }

            // Picking the last entry assumes the newly added passenger comes back at the end of
            // the list.
            if (mIsLastPassengerToBeSelected) {
                mIsLastPassengerToBeSelected = false;

                mSelectedPassenger = mPassengers.get(mPassengers.size() - 1);
                setSelectedPassengerInformations();
            }

            // Display passenger list button if passenger list contains more than one item
            if (mPassengers.size() > 1) {
                ibPassengerList.setVisibility(View.VISIBLE);
            } else {
                ibPassengerList.setVisibility(View.GONE);
            }
        } else if (serviceMethod == ServiceMethod.ADD_PASSENGER) {
            // The flag is set before the reload, so the list response that follows selects the new
            // passenger.
            mIsLastPassengerToBeSelected = true;

            sendPassengerListRequest();
        }
    }

    /**
     * Returns the list object currently held, which the next list response replaces.
     */
    public List<Passenger> getPassengers() {
        return mPassengers;
    }

    private void sendPassengerListRequest() {
        PassengerListRequest request = new PassengerListRequest();
        // The profile is non-null on the onStart path, which checks it first.
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request);
    }

    /**
     * Fills only the fixed main passenger fields; address and flight number fields are left
     * untouched.
     */
    private void setSelectedPassengerInformations() {
        etName.setText(mSelectedPassenger.getName());
        etPhone.setText(mSelectedPassenger.getPhone());
        etEmail.setText(mSelectedPassenger.getEmailAddress());
        etIdNumber.setText(mSelectedPassenger.getIdNumber());

        // Gender 1 is male, 2 is female
        int gender = mSelectedPassenger.getGender();
        // Any gender other than 1 or 2 leaves both radio buttons as they were.
        if (gender == 1) {
            rbMan.setChecked(true);
        } else if (gender == 2) {
            rbWoman.setChecked(true);
        }
    }

    // Validates all fields
    private boolean validate() {
        // The checks run in a fixed order and stop at the first failure, so only one field shows
        // an error at a time.
        String nameStr = etName.getText().toString().trim();
        String emailStr = etEmail.getText().toString().trim();
        String idNumberStr = etIdNumber.getText().toString().trim();
        boolean isGenderSelected = rbMan.isChecked() || rbWoman.isChecked();

        if (TextUtils.isEmpty(nameStr)) {
            etName.setError(getString(R.string.validation_default));
            return false;
        }

        if (!Validator.name(nameStr)) {
            etName.setError(getString(R.string.validation_full_name_surname));
            return false;
        }

        // The raw, untrimmed text length is checked, so 9 characters fail and 10 pass.
        if (etPhone.getText().length() < 10) {
            etPhone.setError(getString(R.string.validation_phone_number));
            return false;
        }

        if (TextUtils.isEmpty(emailStr) || !Validator.email(emailStr)) {
            etEmail.setError(getString(R.string.validation_email));
            return false;
        }

        if (TextUtils.isEmpty(idNumberStr)) {
            etIdNumber.setError(getString(R.string.validation_id_number));
            return false;
        }

        if (!isGenderSelected) {
            toast(R.string.validation_gender);
            return false;
        }

        // The requested count comes from the selected vehicle, while the entered count is extra
        // layouts only.
        int requestedPassengerCount = mProcessOrderRequest.getSelectedVehicle().getPassengerCount();
        int existingPassengerCount = mPassengerInfoInputLayouts.size();

        // More than 6 requested passengers with no extra passenger entered asks for confirmation
        // instead of passing. For example, 7 requested with 0 layouts shows the dialog, while 7
        // with 1 layout goes on to per-layout validation. Continuing from the dialog happens only
        // through its positive button, which validates again from here on.
        if (requestedPassengerCount > 6 && existingPassengerCount == 0 && !mIsPassengerInfoConfirmed) {
            showPassengerInfoConfirmationDialog();
            return false;
        }

        // Each extra layout checks its own fields, and the first one that fails stops validation.
        for (PassengerInfoInputLayout passengerInfoInputLayout : mPassengerInfoInputLayouts) {
            if (!passengerInfoInputLayout.validate()) {
                return false;
            }
        }

        // Flight numbers are required only when airport pickup was chosen. The going leg is
        // checked first, so a missing return number is reported only once the going one is
        // present.
        if (mIsAirportPickUpSelected) {
            String goingFlightNumber = etGoingFlightNumber.getText().toString();
            String returnFlightNumber = etReturnFlightNumber.getText().toString();

            if (mIsGoingLocationAirport && TextUtils.isEmpty(goingFlightNumber)) {
                etGoingFlightNumber.setError(getString(R.string.validation_default));
                toast(R.string.validation_airport_pickup_service);
                return false;
            } else if (mIsReturnLocationAirport && TextUtils.isEmpty(returnFlightNumber)) {
                etReturnFlightNumber.setError(getString(R.string.validation_default));
                toast(R.string.validation_airport_pickup_service);
                return false;
            }

        }

        return true;
    }

    private void goToNextPage() {
        String name = etName.getText().toString().trim();
        String phoneStr = etPhone.getText().toString();
        String emailStr = etEmail.getText().toString().trim();
        String idNumberStr = etIdNumber.getText().toString().trim();
        // validate has already ensured one button is checked, so an unchecked man means woman.
        int gender = rbMan.isChecked() ? 1 : 2;
        String goingAddress = etGoingAddressDetail.getText().toString().trim();
        String returnAddress = etReturnAddressDetail.getText().toString().trim();
        String goingFlightNumber = etGoingFlightNumber.getText().toString();
        String returnFlightNumber = etReturnFlightNumber.getText().toString();

        mProcessOrderRequest.setPassengerName(name);
        mProcessOrderRequest.setPassengerPhone(phoneStr);
        mProcessOrderRequest.setPassengerIdNumber(idNumberStr);
        mProcessOrderRequest.setPassengerGender(gender);
        if (mProfile.isCorporate()) {
            // The spinner position itself is sent as the language code.
            mProcessOrderRequest.setLangCode(spLanguage.getSelectedItemPosition());
        }

        if (TextUtils.isEmpty(emailStr)) {
            mProcessOrderRequest.setPassengerEmail(null);
        } else {
            mProcessOrderRequest.setPassengerEmail(emailStr);
        }

        // Both address details are set even for one-way trips, where the return field was never
        // shown.
        mProcessOrderRequest.setSourceLongAddress(goingAddress);
        mProcessOrderRequest.setReturnSourceLongAddress(returnAddress);

        // The request holds one flight code, and the going leg wins. With both filled, the going
        // number is sent.
        if (!TextUtils.isEmpty(goingFlightNumber)) {
            mProcessOrderRequest.setFlightCode(goingFlightNumber);
        } else if (!TextUtils.isEmpty(returnFlightNumber)) {
            mProcessOrderRequest.setFlightCode(returnFlightNumber);
        }

        List<OtherPassenger> otherPassengers = new ArrayList<>();
        // Extra passengers are collected in layout order, which matches their displayed numbers.
        for (PassengerInfoInputLayout passengerInfoInputLayout : mPassengerInfoInputLayouts) {
            otherPassengers.add(passengerInfoInputLayout.getPassenger());
        }
        mProcessOrderRequest.setOtherPassengers(otherPassengers);

        Intent intent = new Intent(context, ReservationSummaryActivity.class);
        intent.putExtra(EXTRA_PROCESS_ORDER_REQUEST, mProcessOrderRequest);
        startActivity(intent);

        // Send analytics event hit
        Analytics.passengerInformationEntried(context);
    }

    /**
     * Called by the increase button; it has no upper limit.
     */
    private void addPassengerInfoLayout() {
        PassengerInfoInputLayout passengerInfoInputLayout =
                new PassengerInfoInputLayout(context);
        passengerInfoInputLayout.setCallback(mPassengerInfoLayoutCallback);
        // The first extra layout gets index 2, the next 3, and so on, since passenger 1 is the
        // fixed fields.
        passengerInfoInputLayout.setIndex(mPassengerInfoInputLayouts.size() + 2);

        // The view and its list entry are appended together, so removePassengerInfoLayout can drop
        // the last of each.
        llPassengerList.addView(passengerInfoInputLayout);
        mPassengerInfoInputLayouts.add(passengerInfoInputLayout);

        refreshPassengerCountText();
    }

    private void removePassengerInfoLayout() {
        // True only when at least one extra layout exists, so the main passenger can never be
        // removed.
        if (mPassengerInfoInputLayouts.size() + 1 > 1) {
            // The last child view and the last list entry are removed together, matching the order
            // in which addPassengerInfoLayout appends them.
            llPassengerList.removeViewAt(
                    llPassengerList.getChildCount() - 1);
            mPassengerInfoInputLayouts.remove(mPassengerInfoInputLayouts.size() - 1);

            refreshPassengerCountText();
        }
    }

    private void refreshPassengerCountText() {
        // The count includes the main passenger, so two extra layouts show "3".
        String countStr = "" + (mPassengerInfoInputLayouts.size() + 1);
        tvPassengerCount.setText(countStr);
    }

    /**
     * Shown when many passengers are requested but none has been entered. Once its positive button
     * sets the flag, it stays set for the life of the activity, so later continues skip this
     * dialog.
     */
    private void showPassengerInfoConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.passenger_informations_activity_passenger_info_confirmation_dialog_message);

        builder.setPositiveButton(R.string.passenger_informations_activity_passenger_info_confirmation_dialog_positive_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag must be set before validating again, otherwise validate would
                        // reopen this dialog.
                        mIsPassengerInfoConfirmed = true;
                        if (validate()) {
                            goToNextPage();
                        }
                    }
                });

        // The negative button only closes the dialog, leaving the flag false so the next continue
        // asks again.
        builder.setNegativeButton(R.string.passenger_informations_activity_passenger_info_confirmation_dialog_negative_button,
                null);

        activity.showDialog(builder.create());
    }
}
