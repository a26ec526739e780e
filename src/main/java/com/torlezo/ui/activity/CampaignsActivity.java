/*
 * Shows campaigns as stacked rows, and tapping a row opens CampaignDetailsActivity. The list
 * starts from any campaigns passed in the starting Intent. Each time the screen resumes, it is
 * replaced by the result of a CAMPAIGN_LIST request. fillCampaignList rebuilds every row from
 * mCampaigns, so that in-memory list is the only source the rows are drawn from.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.CampaignListResponse;

import java.util.ArrayList;
import java.util.List;

public class CampaignsActivity extends BaseActivity {

    /**
     * Intent key for a Serializable ArrayList of Campaign, used as the initial contents until the
     * network list arrives.
     */
    public static final String EXTRA_CAMPAIGNS = "EXTRA_CAMPAIGNS";

    /**
     * Never null after defineObjects; each CAMPAIGN_LIST response clears it and refills it in
     * place.
     */
    private List<Campaign> mCampaigns;

    private Toolbar toolbar;
    private LinearLayout llCampaigns;

    private ImageLoader mImageLoader;

    @Override
    public int getLayoutId() {
        return R.layout.activity_campaigns;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        llCampaigns = findViewById(R.id.llCampaigns);

        setSupportActionBar(toolbar);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // The cast requires the extra to be an ArrayList; an absent extra yields null, which the
        // next line replaces with an empty list.
        mCampaigns = (ArrayList<Campaign>) getIntent().getSerializableExtra(EXTRA_CAMPAIGNS);
        if (mCampaigns == null) mCampaigns = new ArrayList<>();

        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public void setProperties() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume rather than once, so coming back from the details screen reloads
        // the list.
        sendRequest(ServiceMethod.CAMPAIGN_LIST);
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        if (serviceMethod == ServiceMethod.CAMPAIGN_LIST) {
            CampaignListResponse listResponse = (CampaignListResponse) response;

            // Clearing before adding stops repeated responses from duplicating campaigns.
            mCampaigns.clear();
            mCampaigns.addAll(listResponse.getCampaigns());

            fillCampaignList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fillCampaignList() {
        // Removing the old rows first makes each response redraw the list instead of appending to
        // it.
        llCampaigns.removeAllViews();

        for (int i = 0; i < mCampaigns.size(); i++) {
            View row = populateCampaignRow(i);
            llCampaigns.addView(row);
        }
    }

    private View populateCampaignRow(int i) {
        // Inflating against llCampaigns with attachToRoot false gives the row margin layout
        // params, which are used below, without adding it yet; fillCampaignList adds it.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_campaign_list, llCampaigns, false);

        Campaign campaign = mCampaigns.get(i);

        ViewGroup vgBackground = convertView.findViewById(R.id.vgBackground);
        TextView tvDescription = convertView.findViewById(R.id.tvCampaignDescription);
        NetworkImageView ivImage = convertView.findViewById(R.id.ivCampaignImage);
        FrameLayout flImageRow = convertView.findViewById(R.id.flImageRow);

        tvDescription.setText(campaign.getLongName());

        // A null or empty image URL hides the whole image frame instead of leaving an empty image
        // view.
        if (!TextUtils.isEmpty(campaign.getImageUrl())) {
            ivImage.setImageUrl(campaign.getImageUrl(), mImageLoader);
            flImageRow.setVisibility(View.VISIBLE);
        } else {
            flImageRow.setVisibility(View.GONE);
        }

        // Only the first row keeps the layout's top margin; from index 1 onward it is set to zero,
        // so only the top of the list has that gap.
        if (i != 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
            layoutParams.topMargin = 0;
        }

        // The campaign is stored on the clickable view's tag so one shared listener can tell which
        // row was tapped.
        vgBackground.setTag(campaign);
        vgBackground.setOnClickListener(mOnClickListener);

        return convertView;
    }

    /**
     * Shared by every row: it reads the Campaign from the tapped view's tag and passes it to the
     * details screen as EXTRA_CAMPAIGN.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Campaign campaign = (Campaign) view.getTag();

            Intent intent = new Intent(context, CampaignDetailsActivity.class);
            intent.putExtra(CampaignDetailsActivity.EXTRA_CAMPAIGN, campaign);
            startActivity(intent);
        }
    };
}
