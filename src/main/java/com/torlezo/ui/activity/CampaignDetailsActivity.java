/*
 * Shows one campaign that is passed in the intent as a Serializable extra: its long name as the
 * title, an image loaded through Volley's ImageLoader, and an HTML description. It fills the hooks
 * from BaseActivity, so views are found in initViews, the campaign values are read in
 * defineObjects and put on screen in setProperties, in that order. The toolbar's up arrow closes
 * the screen.
 */
package com.torlezo.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;

public class CampaignDetailsActivity extends BaseActivity {

    /**
     * The key of the Serializable Campaign extra that this screen reads.
     */
    public static final String EXTRA_CAMPAIGN = "EXTRA_CAMPAIGN";

    private Campaign mCampaign;
    private ImageLoader mImageLoader;
    private String mTitle, mHtml, mImageUrl;

    private Toolbar toolbar;
    private NetworkImageView ivCampaignImage;
    private TextView tvCampaignTitle, tvCampaignDescription;

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        ivCampaignImage = findViewById(R.id.ivCampaignImage);
        tvCampaignTitle = findViewById(R.id.tvCampaignLongName);
        tvCampaignDescription = findViewById(R.id.tvCampaignDescription);
        setSupportActionBar(toolbar);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mCampaign = (Campaign) getIntent().getSerializableExtra(EXTRA_CAMPAIGN);
        // Without the extra, the title, description and image URL stay null, so setProperties
        // shows an empty title and hides the description.
        if (mCampaign != null) {
            mTitle = mCampaign.getLongName();
            mHtml = mCampaign.getDescription();
            mImageUrl = mCampaign.getImageUrl();
        }
    }

    @Override
    public void setProperties() {
        // setSupportActionBar in initViews runs before this hook, which is why an action bar
        // exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvCampaignTitle.setText(mTitle);
        ivCampaignImage.setImageUrl(mImageUrl, mImageLoader);
        // A null or empty description hides the view instead of showing blank text.
        if (TextUtils.isEmpty(mHtml)) {
            tvCampaignDescription.setVisibility(View.GONE);
        } else {
            tvCampaignDescription.setText(Html.fromHtml(mHtml));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen, just as back does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_campaign_details;
    }

}
