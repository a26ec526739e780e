/*
 * Loads the terms page from the configured URL into a web view and closes when OK is pressed.
 * Before loading, any URL whose host is not a loopback host is rewritten to https.
 */
package com.torlezo.ui.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.utility.UI;

public class MasterPassTermsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once, when the activity object is constructed.
     */
    private final String TERMS_URL = Constant.getMasterPassTermsUrl();

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.btnOk)
    Button btnOk;

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_pass_terms;
    }

    @Override
    public void bindEvents() {
        btnOk.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        // The terms are plain text: no script runs, and a page from another host comes over
        // https; only this device's own address (the local stand-in) is read in clear.
        Uri terms = Uri.parse(TERMS_URL);
        // Only the host is compared, so a loopback URL keeps whatever scheme and port it was
        // given.
        boolean isLoopback = "127.0.0.1".equals(terms.getHost()) || "localhost".equals(terms.getHost());
        webView.loadUrl(isLoopback ? TERMS_URL : terms.buildUpon().scheme("https").build().toString());
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDefaultFontSize(UI.spToPx(4, context));
    }

    @Override
    public void onClick(View v) {
        // Only the OK button finishes the screen from this listener.
        if (btnOk == v) {
            finish();
        }
    }
}
