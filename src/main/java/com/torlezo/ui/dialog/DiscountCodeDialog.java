/*
 * Asks for a discount code for a trip and sends it to the server along with the departure time,
 * the vehicle price and, for a round trip, the return departure time. newInstance stores the trip
 * data in the arguments, and defineObjects reads it back together with the current profile. The
 * positive button builds an InsertDiscountCodeRequest once the code passes validate. A successful
 * INSERT_DISCOUNT_CODE response closes the dialog, and the negative button closes it without
 * sending anything.
 */
package com.torlezo.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.InsertDiscountCodeRequest;
import com.torlezo.network.response.BaseResponse;

import java.util.Date;

public class DiscountCodeDialog extends BaseDialog implements View.OnClickListener {

    public static final String EXTRA_DEPARTURE_TIME = "extra.departure.time";
    public static final String EXTRA_RETURN_DEPARTURE_TIME = "extra.returnDepartureTime";
    public static final String EXTRA_VEHICLE_PRICE = "extra.vehiclePrice";
    public static final String EXTRA_IS_ROUND_TRIP = "extra.isRoundTrip";
    public static final String EXTRA_CUSTOMER_ID = "extra.customerId";


    private Button btnPositive, btnNegative;
    private EditText etDiscountCode;
    private TextView tvTitle;

    private Date mDepartureTime,mReturnDepartureTime;
    private double mVehiclePrice;
    private boolean mIsRoundTrip;
    private Profile mProfile;

    /**
     * returnDepartureTime goes into the request only when isRoundTrip is true.
     */
    public static DiscountCodeDialog newInstance(Date departureTime,Date returnDepartureTime, double vehiclePrice,boolean isRoundTrip,int customerId) {

        Bundle args = new Bundle();

        DiscountCodeDialog fragment = new DiscountCodeDialog();
        fragment.setArguments(args);

        args.putSerializable(EXTRA_DEPARTURE_TIME, departureTime);
        args.putSerializable(EXTRA_RETURN_DEPARTURE_TIME, returnDepartureTime);
        // The price and the flag are stored as boxed Double and Boolean values, which getDouble
        // and getBoolean in defineObjects can still read back.
        args.putSerializable(EXTRA_VEHICLE_PRICE, vehiclePrice);
        args.putSerializable(EXTRA_IS_ROUND_TRIP, isRoundTrip);
        args.putSerializable(EXTRA_CUSTOMER_ID, customerId);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_discount_code;
    }

    @Override
    public void initViews() {
        super.initViews();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnPositive = (Button) findViewById(R.id.btnPositive);
        btnNegative = (Button) findViewById(R.id.btnNegative);

        etDiscountCode = (EditText) findViewById(R.id.etDiscountCode);
    }

    @Override
    public void defineObjects() {
        super.defineObjects();

        mDepartureTime = (Date) getArguments().getSerializable(EXTRA_DEPARTURE_TIME);
        mReturnDepartureTime = (Date) getArguments().getSerializable(EXTRA_RETURN_DEPARTURE_TIME);
        // A missing key gives the Bundle defaults, 0.0 and false.
        mVehiclePrice = getArguments().getDouble(EXTRA_VEHICLE_PRICE);
        mIsRoundTrip = getArguments().getBoolean(EXTRA_IS_ROUND_TRIP);
        mProfile = getApp().getProfile();
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (btnPositive == view) {
            if (validate()) {
                String discountCode = etDiscountCode.getText().toString();
                InsertDiscountCodeRequest insertDiscountCodeRequest = new InsertDiscountCodeRequest();
                insertDiscountCodeRequest.setDiscountCode(discountCode);
                insertDiscountCodeRequest.setDepartureTime(mDepartureTime);
                insertDiscountCodeRequest.setVehiclePrice(mVehiclePrice);
                // One-way requests leave the round-trip fields unset.
                if(mIsRoundTrip){
                    insertDiscountCodeRequest.setRoundTrip(true);
                    insertDiscountCodeRequest.setReturnDepartureTime(mReturnDepartureTime);
                }

                // When the app has no profile, the request is sent without a customer id.
                if (mProfile != null) {
                    insertDiscountCodeRequest.setCustomerId(mProfile.getCustomerId());
                }

                sendRequest(insertDiscountCodeRequest);
            }

        } else if (btnNegative == view) {
            dismiss();
        }
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        super.onSuccessResponse(serviceMethod, response);

        if (serviceMethod == ServiceMethod.INSERT_DISCOUNT_CODE) {
            dismiss();
        }
    }

    /**
     * The code needs at least 3 characters and is not trimmed: "AB" fails, but "AB " passes
     * because the space counts. On failure nothing is sent and no message is shown.
     */
    private boolean validate() {
        String discountCode = etDiscountCode.getText().toString();
        if (TextUtils.isEmpty(discountCode) || (discountCode.length() < 3)) {
            return false;
        }

        return true;
    }
}
