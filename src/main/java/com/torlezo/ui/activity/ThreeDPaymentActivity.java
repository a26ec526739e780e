/*
 * Shows a 3-D Secure HTML page in a WebView and polls the server once a second for the order's 3-D
 * status until the server reports failure or success. start() puts the HTML and order id into the
 * intent, and defineObjects() reads them back. setProperties() loads the page and presets a
 * cancelled result. onLayoutCreate() queues the first delayed message to a Handler that sends a
 * status request and queues itself again. onSuccessResponse() finishes with RESULT_OK on success
 * or with a toast on failure, and onDestroy() removes the queued message so the loop stops.
 */
package com.torlezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.GetThreeDStatusRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.GetThreeDStatusResponse;

import java.nio.charset.StandardCharsets;

public class ThreeDPaymentActivity extends BaseActivity {

    /**
     * Delay before the first status request and between later ones; the loop keeps running until
     * onDestroy removes the queued message.
     */
    private static final int SEND_GET_THREE_D_STATUS_REQUEST_INTERVAL = 1000;  //ms

    private static final String EXTRA_THREE_D_HTML = "EXTRA_THREE_D_HTML";
    private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";

    /**
     * Starts the activity for a result under requestCode; the caller sees RESULT_OK only when the
     * status reaches success, and RESULT_CANCELED in every other case.
     */
    public static void start(Activity activity, int requestCode, String threeDHtml, String orderId) {

        Intent intent = new Intent(activity, ThreeDPaymentActivity.class);
        intent.putExtra(EXTRA_THREE_D_HTML, threeDHtml);
        intent.putExtra(EXTRA_ORDER_ID, orderId);

        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.webView)
    WebView webView;

    private String mHtml;
    private String mOrderId;

    /**
     * Each message sends one request and queues the next one, so a single queued message keeps the
     * loop alive; onLayoutCreate queues the first.
     */
    private Handler mSendGetThreeDStatusRequestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            sendGetThreeDStatusRequest();

            mSendGetThreeDStatusRequestHandler.sendEmptyMessageDelayed(0, SEND_GET_THREE_D_STATUS_REQUEST_INTERVAL);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_three_d_payment;
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {

        mHtml = getIntent().getStringExtra(EXTRA_THREE_D_HTML);
        // Wraps a bare fragment, so "<form>…</form>" becomes "<html><form>…</form></html>"; the
        // EXTRA_THREE_D_HTML extra must be present, because startsWith is called on it directly.
        if (!mHtml.startsWith("<html>")) {
            mHtml = "<html>" + mHtml + "</html>";
        }

        mOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
    }

    @Override
    public void bindEvents() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setProperties() {

        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true means navigations passed to this callback are not loaded, so the WebView
        // stays on the supplied page; completion is detected by polling rather than by watching
        // URLs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // Sent as base64, so a '#' or '%' in the markup (a CSS colour, an encoded form value) does
        // not end or garble the data URL.
        webView.loadData(Base64.encodeToString(mHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");

        // Preset so that back, the up button and a failed status all return RESULT_CANCELED; only
        // status 2 replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onLayoutCreate() {
        super.onLayoutCreate();

        // The first request goes out one interval after the layout is created, not at once.
        mSendGetThreeDStatusRequestHandler.sendEmptyMessageDelayed(0, SEND_GET_THREE_D_STATUS_REQUEST_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing message 0 ends the loop so the Handler no longer sends requests for a destroyed
        // activity.
        mSendGetThreeDStatusRequestHandler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // Leaves with the RESULT_CANCELED preset in setProperties.
        Toast.makeText(context, getString(R.string.payment_activity_payment_canceled_toast_message), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {

        super.onSuccessResponse(method, response);

        if (method == ServiceMethod.GET_THREE_D_STATUS) {

            GetThreeDStatusResponse getThreeDStatusResponse = (GetThreeDStatusResponse) response;
            // Statuses other than 1 and 2 leave the activity open, and the next polled reply is
            // checked the same way.
            int threeDStatus = getThreeDStatusResponse.getThreeDStatus();

            // 1: failed, 2: succeeded
            if (threeDStatus == 1) {

                Toast.makeText(context, getThreeDStatusResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                finish();
            } else if (threeDStatus == 2) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void sendGetThreeDStatusRequest() {

        // The request carries only the order id passed to start().
        GetThreeDStatusRequest getThreeDStatusRequest = new GetThreeDStatusRequest();
        getThreeDStatusRequest.setOrderId(mOrderId);

        sendRequest(getThreeDStatusRequest);
    }
}
