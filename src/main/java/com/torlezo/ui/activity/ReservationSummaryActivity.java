/*
 * Shows a read-only summary of a reservation and passes it on to payment. defineObjects reads the
 * ProcessOrderRequest from the launching Intent, along with the inflater, the image loader and the
 * profile. setProperties then fills the bound views from that request through four helpers, and
 * each helper hides the sections whose data is absent. The request is never changed here. The
 * continue button forwards that same object, under the same extra key, to PaymentActivity. Every
 * helper reads mProcessOrderRequest, and setProperties also reads mProfile, so defineObjects must
 * have run before setProperties.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.ExtraService;
import com.torlezo.network.model.OtherPassenger;
import com.torlezo.network.model.Profile;
import com.torlezo.network.model.RoadCharge;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.ui.view.PassengerInfoLayout;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.DoubleUtils;

import java.util.List;

public class ReservationSummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key used both to read the request here and to hand it to PaymentActivity, so the screen that
     * launches this one must store the request under this same key.
     */
    public static final String EXTRA_PROCESS_ORDER_REQUEST = "extra.processOrderRequest";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.llAdditionalServicesList)
    LinearLayout llAdditionalServicesList;
    @BindView(R.id.llEmailContainer)
    LinearLayout llEmailContainer;
    @BindView(R.id.llReturnDateTime)
    LinearLayout llReturnDateTime;
    @BindView(R.id.llCampaign)
    LinearLayout llCampaign;
    @BindView(R.id.ivVehicleImage)
    NetworkImageView ivVehicleImage;
    @BindView(R.id.ivCampaign)
    NetworkImageView ivCampaign;
    @BindView(R.id.tvSource)
    TextView tvSource;
    @BindView(R.id.tvSourceDisplayName)
    TextView tvSourceDisplayName;
    @BindView(R.id.tvSourceLong)
    TextView tvSourceLong;
    @BindView(R.id.tvDestination)
    TextView tvDestination;
    @BindView(R.id.tvDestinationDisplayName)
    TextView tvDestinationDisplayName;
    @BindView(R.id.tvPassengerName)
    TextView tvPassengerName;
    @BindView(R.id.tvPassengerPhoneNumber)
    TextView tvPassengerPhoneNumber;
    @BindView(R.id.tvPassengerEmail)
    TextView tvPassengerEmail;
    @BindView(R.id.tvPassengerIdNumber)
    TextView tvPassengerIdNumber;
    @BindView(R.id.tvPassengerGender)
    TextView tvPassengerGender;
    @BindView(R.id.tvVehicleType)
    TextView tvVehicleType;
    @BindView(R.id.tvVehicleModel)
    TextView tvVehicleModel;
    @BindView(R.id.tvVehiclePrice)
    TextView tvVehiclePrice;
    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;
    @BindView(R.id.tvDateTime)
    TextView tvDateTime;
    @BindView(R.id.tvReturnDateTime)
    TextView tvReturnDateTime;
    @BindView(R.id.tvCampaignName)
    TextView tvCampaignName;
    @BindView(R.id.tvCampaignDiscountPrice)
    TextView tvCampaignDiscountPrice;
    @BindView(R.id.btnContinue)
    Button btnContinue;
    @BindView(R.id.ivPassengerLanguageFlag)
    ImageView ivPassengerLanguageFlag;
    @BindView(R.id.tvPassengerLanguageName)
    TextView tvPassengerLanguageName;
    @BindView(R.id.llLanguage)
    LinearLayout llLanguage;
    @BindView(R.id.llOtherPassengerList)
    LinearLayout llOtherPassengerList;

    /**
     * Single data source for every view on this screen; the helpers only read from it.
     */
    private ProcessOrderRequest mProcessOrderRequest;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private Profile mProfile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reservation_summary;
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // getSerializableExtra returns null when the extra is missing, and every helper
        // dereferences this field without a check, so the launcher must always supply it.
        mProcessOrderRequest = (ProcessOrderRequest) getIntent().getSerializableExtra(EXTRA_PROCESS_ORDER_REQUEST);
        mLayoutInflater = LayoutInflater.from(context);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        // Used only to decide whether the language row stays visible.
        mProfile = getApp().getProfile();
    }

    @Override
    public void bindEvents() {
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        // Must come before the next line, because getSupportActionBar only returns the toolbar
        // once it has been installed as the action bar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each helper reads straight from the request and hides its own empty sections.
        setAddresses();
        setPassengerInfos();
        setVehicleInfos();
        setSelectedExtraServices();

        Analytics.screen(context, "reservation_summary");

        // Language code 0 is Turkish, anything else is shown as English
        if (mProcessOrderRequest.getLangCode() == 0) {
            ivPassengerLanguageFlag.setImageResource(R.drawable.flag_turkey);
            tvPassengerLanguageName.setText(R.string.turkish);
        }
        else {
            ivPassengerLanguageFlag.setImageResource(R.drawable.flag_united_kingdom);
            tvPassengerLanguageName.setText(R.string.english);
        }

        // The language row is filled above for every user but only shown for corporate profiles.
        if (!mProfile.isCorporate()) {
            llLanguage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in setProperties arrives here, and it simply closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // btnContinue is the only view this listener is attached to, in bindEvents, so the
        // identity check is enough.
        if (v == btnContinue) {
            Intent intent = new Intent(this, PaymentActivity.class);
            // The same request object goes on unchanged, so PaymentActivity must read it with
            // EXTRA_PROCESS_ORDER_REQUEST.
            intent.putExtra(EXTRA_PROCESS_ORDER_REQUEST, mProcessOrderRequest);
            startActivity(intent);

            Analytics.reservationSummaryPassed(context);
        }
    }

    /**
     * Fills source, destination and departure from the trip plan. TextUtils.isEmpty treats both
     * null and "" as empty, so a missing long address hides tvSourceLong. For one-way trips the
     * whole return row is hidden and tvReturnDateTime is never set.
     */
    private void setAddresses() {
        tvSource.setText(mProcessOrderRequest.getTripPlan().getSourceShortAddress());
        tvSourceDisplayName.setText(mProcessOrderRequest.getTripPlan().getSourcePlace());
        if (TextUtils.isEmpty(mProcessOrderRequest.getSourceLongAddress())) {
            tvSourceLong.setVisibility(View.GONE);
        }
        else {
            tvSourceLong.setText(mProcessOrderRequest.getSourceLongAddress());
        }
        tvDestinationDisplayName.setText(mProcessOrderRequest.getTripPlan().getDestPlace());
        tvDestination.setText(mProcessOrderRequest.getTripPlan().getDestShortAddress());
        tvDateTime.setText(mProcessOrderRequest.getTripPlan().getDateTime());
        if (mProcessOrderRequest.getTripPlan().isRoundTrip()) {
            tvReturnDateTime.setText(mProcessOrderRequest.getTripPlan().getReturnDateTime());
        }
        else {
            llReturnDateTime.setVisibility(View.GONE);
        }
    }

    /**
     * Prices are formatted by DoubleUtils.roundToString with " ₺" appended. The total is shown
     * exactly as the request holds it and is not recomputed from the vehicle price and discount
     * here. The discount text is a minus sign, then the rounded discount, then the lira sign; for
     * a discount of 25.0 it is "-" + roundToString(25.0) + " ₺". It is built every time but only
     * shown when a campaign is selected.
     */
    private void setVehicleInfos() {
        tvVehicleModel.setText(mProcessOrderRequest.getSelectedVehicle().getVehicleModel());
        tvVehicleType.setText(mProcessOrderRequest.getSelectedVehicle().getVehicleTypeName());

        String vehiclePrice = DoubleUtils.roundToString(mProcessOrderRequest.getVehiclePrice()) + " ₺";
        double totalPrice = mProcessOrderRequest.getTotalPrice();
        double campaignPrice = mProcessOrderRequest.getVehiclePriceDiscount();
        String totalPriceString = DoubleUtils.roundToString(totalPrice) + " ₺";
        String discountPriceString = "-" + DoubleUtils.roundToString(campaignPrice) + " ₺";
        tvVehiclePrice.setText(vehiclePrice);
        tvTotalPrice.setText(totalPriceString);

        Campaign selectedCampaign = mProcessOrderRequest.getSelectedCampaign();
        if (selectedCampaign != null) {
            // Set to VISIBLE explicitly so the row appears even if the layout starts it hidden.
            llCampaign.setVisibility(View.VISIBLE);
            tvCampaignName.setText(selectedCampaign.getShortName());
            tvCampaignDiscountPrice.setText(discountPriceString);
            ivCampaign.setImageUrl(selectedCampaign.getImageSmallUrl(), mImageLoader);
        }
        else {
            llCampaign.setVisibility(View.GONE);
        }

        // NetworkImageView loads the image through the shared Volley image loader.
        ivVehicleImage.setImageUrl(mProcessOrderRequest.getSelectedVehicle().getImageMobileUrl(), mImageLoader);
    }

    /**
     * Fills the main passenger's fields and then appends one row for each additional passenger. An
     * empty or null email hides its whole container.
     */
    private void setPassengerInfos() {
        tvPassengerName.setText(mProcessOrderRequest.getPassengerName());
        tvPassengerPhoneNumber.setText(mProcessOrderRequest.getPassengerPhone());
        if (TextUtils.isEmpty(mProcessOrderRequest.getPassengerEmail())) {
            llEmailContainer.setVisibility(View.GONE);
        }
        else {
            tvPassengerEmail.setText(mProcessOrderRequest.getPassengerEmail());
        }
        tvPassengerIdNumber.setText(mProcessOrderRequest.getPassengerIdNumber());

        // 1 = man, 2 = woman
        int passengerGender = mProcessOrderRequest.getPassengerGender();
        // A gender value other than 1 or 2 leaves tvPassengerGender with its layout default text.
        if (passengerGender == 1) {
            tvPassengerGender.setText(R.string.reservation_summary_activity_gender_type_man);
        }
        else if (passengerGender == 2) {
            tvPassengerGender.setText(R.string.reservation_summary_activity_gender_type_woman);
        }

        // size() is called directly, so getOtherPassengers must return a list, possibly empty, and
        // never null.
        List<OtherPassenger> otherPassengers = mProcessOrderRequest.getOtherPassengers();
        for (int i = 0; i < otherPassengers.size(); i++) {
            OtherPassenger otherPassenger = otherPassengers.get(i);

            PassengerInfoLayout passengerInfoLayout = new PassengerInfoLayout(context);
            // Numbering starts after the main passenger shown above, so two other passengers
            // become rows 2 and 3.
            passengerInfoLayout.setIndex(i + 2);
            passengerInfoLayout.setOtherPassenger(otherPassenger);
            // Rows are appended without clearing llOtherPassengerList first.
            llOtherPassengerList.addView(passengerInfoLayout);
        }
    }

    /**
     * Lists the selected paid services, then the road charge, as rows built from one shared item
     * layout. The section is hidden only when there are no paid services (null or empty) and also
     * no road charge. One road charge and no services still shows a single row.
     */
    private void setSelectedExtraServices() {
        List<ExtraService> selectedExtraServices = mProcessOrderRequest.getSelectedPaidServices();
        RoadCharge selectedRoadCharge = mProcessOrderRequest.getSelectedRoadCharge();

        if ((selectedExtraServices == null || selectedExtraServices.isEmpty()) && selectedRoadCharge == null) {
            llAdditionalServicesList.setVisibility(View.GONE);
        }
        else {
            // Clears any existing children, so the list holds only the rows added below.
            llAdditionalServicesList.removeAllViews();

            if (selectedExtraServices != null) {
                for (ExtraService extraService : selectedExtraServices) {
                    // With a null root, the item's own root layout attributes are ignored, and
                    // addView gives the row the list's default layout parameters.
                    View additionalServiceItemView = mLayoutInflater.inflate(R.layout.item_reservation_summary_activity_additional_services_list, null);

                    ((NetworkImageView) additionalServiceItemView.findViewById(R.id.ivIcon)).setImageUrl(extraService.getIconUrl(), mImageLoader);
                    ((TextView) additionalServiceItemView.findViewById(R.id.tvName)).setText(extraService.getName());
                    ((TextView) additionalServiceItemView.findViewById(R.id.tvPrice)).setText(DoubleUtils.roundToString(extraService.getPrice()) + " ₺");

                    llAdditionalServicesList.addView(additionalServiceItemView);
                }
            }

            // The road charge goes last as one more row, using the same item layout and price
            // formatting as the paid services.
            if (selectedRoadCharge != null) {
                View additionalServiceItemView = mLayoutInflater.inflate(R.layout.item_reservation_summary_activity_additional_services_list, null);

                ((NetworkImageView) additionalServiceItemView.findViewById(R.id.ivIcon)).setImageUrl(selectedRoadCharge.getIconUrl(), mImageLoader);
                ((TextView) additionalServiceItemView.findViewById(R.id.tvName)).setText(selectedRoadCharge.getName());
                ((TextView) additionalServiceItemView.findViewById(R.id.tvPrice)).setText(DoubleUtils.roundToString(selectedRoadCharge.getPrice()) + " ₺");

                llAdditionalServicesList.addView(additionalServiceItemView);
            }
        }
    }

}
