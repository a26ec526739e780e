/*
 * Shows the user's invitation code with a description that includes the invite discount. The share
 * button sends a text carrying the code, discount and invite URL through the system share chooser.
 * All three values are read once from the app object in defineObjects, then used by both
 * setProperties and the share button.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.torlezo.R;

public class InvitationActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.btnShare)
    Button btnShare;

    @BindView(R.id.tvInvitationCode)
    TextView tvInvitationCode;

    @BindView(R.id.tvDesc)
    TextView tvDesc;

    private String mInvitationCode;
    private String mInvitationUrl;
    private String mDiscountAmount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invitation;
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        // Read once per activity instance and kept in fields, so later profile changes are not
        // shown until the screen is created again.
        mInvitationCode = getApp().getProfile().getInvitationCode();
        mInvitationUrl = getApp().getInviteUrl();
        mDiscountAmount = getApp().getInviteDiscountAmount();
    }

    @Override
    public void bindEvents() {
        btnShare.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvInvitationCode.setText(mInvitationCode);
        // mDiscountAmount fills the format argument of the description string.
        tvDesc.setText(getString(R.string.invitation_activity_description_label, mDiscountAmount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen.
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (btnShare == view) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The three arguments fill the share text's format placeholders in this order: code,
            // discount, URL.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_activity_share_text, mInvitationCode, mDiscountAmount, mInvitationUrl));
            // createChooser makes the system show an app picker every time instead of a remembered
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.invitation_activity_share_title)));
        }
    }
}
