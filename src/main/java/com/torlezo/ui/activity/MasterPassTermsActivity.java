package com.torlezo.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.utility.UI;

public class MasterPassTermsActivity extends BaseActivity implements View.OnClickListener {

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
        webView.loadUrl(TERMS_URL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(UI.spToPx(4, context));
    }

    @Override
    public void onClick(View v) {
        if (btnOk == v) {
            finish();
        }
    }
}
