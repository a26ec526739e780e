/*
 * Lists the campaigns a reservation can use and returns the one the user taps to the caller. Each
 * refresh merges two sources: discount-code campaigns held by the app object first, then the
 * campaigns passed in the intent. The add-code button opens a DiscountCodeDialog with the trip
 * dates, vehicle price, round-trip flag and customer id. A successful INSERT_DISCOUNT_CODE
 * response rebuilds the list, so the app's discount-code campaigns are read again. Tapping a row
 * finishes with RESULT_OK and that campaign; its info button opens the details screen and leaves
 * this one open.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.dialog.DiscountCodeDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Campaign activity that allow user to select campaign
 *
 */
public class ReservationCampaignsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Expected to hold an ArrayList of Campaign, since defineObjects casts the extra to that type.
     */
    public static final String EXTRA_CAMPAIGNS = "extra.campaigns";

    /**
     * Used in both directions: the caller passes the current choice in, and the result intent
     * passes the new choice back.
     */
    public static final String EXTRA_SELECTED_CAMPAIGN = "extra.selectedCampaign";

    public static final String EXTRA_DEPARTURE_TIME = "extra.departureTime";

    public static final String EXTRA_RETURN_DEPARTURE_TIME = "extra.returnDepartureTime";

    public static final String EXTRA_IS_ROUND_TRIP = "extra.isRoundTrip";

    public static final String EXTRA_VEHICLE_PRICE = "extra.vehiclePrice";

    public static final String EXTRA_CUSTOMER_ID = "extra.customerId";

    private List<Campaign> mCampaigns;

    private Campaign mSelectedCampaign;

    private Date mDepartureTime;

    private Date mReturnDepartureTime;

    private boolean mIsRoundTrip;

    private double mVehiclePrice;

    private int mCustomerId;

    @BindView(R.id.llCampaigns)
    LinearLayout llCampaigns;

    @BindView(R.id.llAddCodeButton)
    LinearLayout llAddCodeButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ImageLoader mImageLoader;

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // A missing extra gives null here, and refreshCampaignList skips a null list.
        mCampaigns = (ArrayList<Campaign>) getIntent().getSerializableExtra(EXTRA_CAMPAIGNS);
        mSelectedCampaign = (Campaign) getIntent().getSerializableExtra(EXTRA_SELECTED_CAMPAIGN);

        mDepartureTime = (Date) getIntent().getSerializableExtra(EXTRA_DEPARTURE_TIME);
        mReturnDepartureTime = (Date) getIntent().getSerializableExtra(EXTRA_RETURN_DEPARTURE_TIME);
        // Missing extras fall back to false, 0 and 0; these three values only feed the discount
        // dialog.
        mIsRoundTrip = getIntent().getBooleanExtra(EXTRA_IS_ROUND_TRIP, false);
        mVehiclePrice = getIntent().getDoubleExtra(EXTRA_VEHICLE_PRICE, 0);
        mCustomerId = getIntent().getIntExtra(EXTRA_CUSTOMER_ID, 0);

        // Shared Volley image loader that each row's NetworkImageView uses.
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public void bindEvents() {
        llAddCodeButton.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshCampaignList();
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse baseResponse) {
        // Only discount-code inserts trigger a refresh; other service replies are ignored here.
        if (ServiceMethod.INSERT_DISCOUNT_CODE == serviceMethod) {
            refreshCampaignList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    // UI Logic Methods ---------------------------------------------------------------------- //

    @Override
    public void onClick(View v) {
        if (llAddCodeButton == v) {
            final DiscountCodeDialog discountCodeDialog = DiscountCodeDialog
                    .newInstance(mDepartureTime, mReturnDepartureTime, mVehiclePrice, mIsRoundTrip,
                                 mCustomerId);
            discountCodeDialog.show(getSupportFragmentManager(), null);
        }
    }

    // Helper Methods ------------------------------------------------------------------------ //

    private void refreshCampaignList() {
        // Old rows are removed first, so repeated refreshes do not stack copies.
        llCampaigns.removeAllViews();

        List<Campaign> discountCodeCampaigns = getApp().getDiscountCodeCampaigns();
        List<Campaign> availableCampaigns = new ArrayList<>();

        // The two lists are joined without removing duplicates, so a campaign found in both
        // appears twice.
        if (discountCodeCampaigns != null) {
            availableCampaigns.addAll(discountCodeCampaigns);
        }

        if (mCampaigns != null) {
            availableCampaigns.addAll(mCampaigns);
        }

        for (Campaign campaign : availableCampaigns) {
            View row = populateCampaignRow(campaign);
            llCampaigns.addView(row);
        }
    }

    private View populateCampaignRow(Campaign campaign) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_reservation_campaign_list, null);

        TextView tvDescription = row.findViewById(R.id.tvDescription);
        ImageButton ibInfo = row.findViewById(R.id.ibInfo);
        NetworkImageView ivImage = row.findViewById(R.id.ivImage);
        FrameLayout flImage = row.findViewById(R.id.flImage);
        LinearLayout llBackground = row.findViewById(R.id.llBackground);
        View vIndicator1 = row.findViewById(R.id.vIndicator1);
        View vIndicator2 = row.findViewById(R.id.vIndicator2);

        tvDescription.setText(campaign.getLongName());

        // The image frame is set to GONE when the small image URL is null or empty.
        if (!TextUtils.isEmpty(campaign.getImageSmallUrl())) {
            ivImage.setImageUrl(campaign.getImageSmallUrl(), mImageLoader);
            flImage.setVisibility(View.VISIBLE);
        } else {
            flImage.setVisibility(View.GONE);
        }

        // The campaign is stored in the view tag so that the two shared listeners below can tell
        // which row was tapped.
        ibInfo.setTag(campaign);
        ibInfo.setOnClickListener(mOnInfoButtonClickListener);

        llBackground.setTag(campaign);
        llBackground.setOnClickListener(mOnRowClickListener);

        // Both indicators mark the current choice. Matching uses Campaign.equals, and when no
        // choice was passed in, no row shows them.
        if (mSelectedCampaign != null && campaign.equals(mSelectedCampaign)) {
            vIndicator1.setVisibility(View.VISIBLE);
            vIndicator2.setVisibility(View.VISIBLE);

        } else {
            vIndicator1.setVisibility(View.GONE);
            vIndicator2.setVisibility(View.GONE);
        }

        return row;
    }

    // UI Triggers --------------------------------------------------------------------------- //

    private View.OnClickListener mOnRowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the row background and the info button carry a campaign tag and these
            // listeners, so this cast and the one below always see a Campaign.
            Campaign campaign = (Campaign) view.getTag();

            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_CAMPAIGN, campaign);
            // The tapped campaign goes back under the same key the caller used to pass the current
            // choice.
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnClickListener mOnInfoButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Campaign campaign = (Campaign) view.getTag();

            // Opens the details screen without finishing, so the user returns to this list.
            Intent intent = new Intent(context, CampaignDetailsActivity.class);
            intent.putExtra(CampaignDetailsActivity.EXTRA_CAMPAIGN, campaign);

            startActivity(intent);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_reservation_campaigns;
    }

}
