/*
 * Shows a campaign's long name, passed in through newInstance, with an OK button that closes the
 * dialog. Views are found in initViews, the name is read from the arguments in defineObjects, and
 * the text is set in setProperties, following the order in which BaseDialog calls these hooks.
 */
package com.torlezo.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlezo.R;

public class CampaignAvailableDialog extends BaseDialog implements View.OnClickListener {

    public static final String EXTRA_CAMPAIGN_LONG_NAME = "EXTRA_CAMPAIGN_LONG_NAME";

    private Button btnOk;
    private TextView tvCampaignLongName;

    private String mCampaignLongName;

    /**
     * A null name leaves the text view empty.
     */
    public static CampaignAvailableDialog newInstance(String campaignLongName) {

        Bundle args = new Bundle();

        CampaignAvailableDialog fragment = new CampaignAvailableDialog();
        fragment.setArguments(args);

        args.putString(EXTRA_CAMPAIGN_LONG_NAME, campaignLongName);

        return fragment;
    }

    @Override
    public void initViews() {
        super.initViews();
        btnOk = (Button) findViewById(R.id.btnOk);
        tvCampaignLongName = (TextView) findViewById(R.id.tvCampaignLongName);
    }

    @Override
    public void defineObjects() {
        super.defineObjects();

        mCampaignLongName = getArguments().getString(EXTRA_CAMPAIGN_LONG_NAME);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        btnOk.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        super.setProperties();

        tvCampaignLongName.setText(mCampaignLongName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_campaign_available;
    }

    @Override
    public void onClick(View view) {
        if (btnOk == view) {
            dismiss();
        }
    }
}
