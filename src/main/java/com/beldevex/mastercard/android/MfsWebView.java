/*
 * Drives one 3-D Secure step inside a web view. loadUrl(reply, ...) picks the success and error
 * prefixes, installs a client that watches each page start, then loads the challenge page. The
 * client keeps a finished flag, so the step completes at most once and later page events report
 * nothing. Until then, every fully loaded page re-sends the original reply through
 * onFragmentShown.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.mfs.IMfsAction;
import com.beldevex.mfs.MfsClient;

/**
 * Shows the 3-D Secure page of a 5010 reply and ends the step when the bank sends the browser to
 * the reply's success or error page.
 */
public class MfsWebView extends WebView {

    public MfsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads mfsResponse's Url3D. Each loaded page is reported with onFragmentShown(mfsResponse), so
     * the host sees the 5010 code and shows the page. Reaching the success page (Utils'
     * result URL when the reply names none) completes with result true and the reply's token, and
     * clears the SDK screens unless the host disabled that; reaching the error page completes
     * with result false.
     */
    public void loadUrl(final MfsResponse mfsResponse, final IMfsAction action, MfsClient mfsManager,
                        final FragmentActivity activity) {
        // The reply's success URL wins. If both it and Utils.getResultUrl3D() are empty, the
        // success branch is never taken.
        final String successUrl = isEmpty(mfsResponse.getUrl3dSuccess()) ? Utils.getResultUrl3D()
                : mfsResponse.getUrl3dSuccess();
        final String errorUrl = mfsResponse.getUrl3dError();
        // These settings are made before the first load, so the challenge page already runs with
        // scripts and DOM storage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            private boolean finished;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (finished) {
                    return;
                }
                // Matching is by prefix, so successUrl + "?id=5" still counts. Success is checked
                // first, so it wins when both prefixes match.
                if (!isEmpty(successUrl) && url.startsWith(successUrl)) {
                    finished = true;
                    // Any page-finished event that still arrives for the stopped page is ignored,
                    // because finished is already set.
                    view.stopLoading();
                    MfsResponse result = new MfsResponse();
                    result.setResult(true);
                    result.setResponseCode("NONE");
                    // The token comes from the original reply; nothing is read from the landing
                    // page.
                    result.setToken(mfsResponse.getToken());
                    // The back stack pop is requested before onCompleted; the error path below
                    // leaves the SDK screens in place.
                    if (!Utils.getDisableFragmentClear()) {
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    action.onCompleted(result);
                } else if (!isEmpty(errorUrl) && url.startsWith(errorUrl)) {
                    finished = true;
                    view.stopLoading();
                    MfsResponse result = new MfsResponse();
                    result.setResult(false);
                    result.setResponseCode("E_3D_SECURE_FAILED");
                    result.setResponseDescription("3D Secure verification failed");
                    result.setToken(mfsResponse.getToken());
                    action.onCompleted(result);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!finished) {
                    action.onFragmentShown(mfsResponse);
                }
            }
        });
        // The argument is a String, so this calls WebView's own single-argument loadUrl, not this
        // method again.
        loadUrl(mfsResponse.getUrl3d());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
