/*
 * Base for the app's dialogs: it wraps a DialogFragment so that subclasses supply a layout id and
 * override fixed hooks, and it forwards requests, events, toasts and snackbars to the hosting
 * BaseActivity. In onCreateView the dialog registers itself as a service and event listener on the
 * activity, inflates and binds the layout, then calls initViews, defineObjects, bindEvents and
 * setProperties in that order. onLayoutCreate runs once, after the first layout pass. Because the
 * activity delivers responses to every registered listener, subclasses check the ServiceMethod in
 * their callbacks. The listeners are removed in onDestroyView.
 */
package com.torlezo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.torlezo.App;
import com.torlezo.listener.EventListener;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.BaseRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.activity.BaseActivity;
import com.torlezo.utility.UI;

public abstract class BaseDialog extends DialogFragment implements ServiceListener, EventListener {

    /**
     * Width in dp; getWidth converts it to pixels and onStart applies it to the window.
     */
    private final int DEFAULT_WIDTH = 350;

    public BaseActivity activity;
    public Context context;
    private ViewGroup vgContainer;
    private int mWidth;
    private boolean mIsCancelable = true;
    private Dialog mDialog;
    /**
     * Kept apart from mIsCancelable so that touch-outside cancelling can be off while back-button
     * cancelling is on.
     */
    private boolean mIsCancelableOnTouchOutside = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is a BaseActivity; activity and context are both used by the helper
        // methods below.
        activity = (BaseActivity) getActivity();
        context = activity;

        activity.addServiceListener(this);
        activity.addEventListener(this);

        int layoutId = getLayoutId();
        // With the default of -1 nothing is inflated, vgContainer stays null, and findViewById
        // must not be called.
        if (layoutId != -1) {
            vgContainer = (ViewGroup) inflater.inflate(getLayoutId(), null);
            ButterKnife.bind(this, vgContainer);
        }

        // The hooks run after binding so overrides can use the views, and defineObjects runs
        // before setProperties so that data is ready when the views are filled.
        initViews();
        defineObjects();
        bindEvents();
        setProperties();

        if (vgContainer != null) {
            ViewTreeObserver vto = vgContainer.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so that onLayoutCreate runs only once and not on every
                        // later layout pass.
                        vgContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        onLayoutCreate();
                    }
                });
            }
        }

        setCancelable(mIsCancelable);
        // Runs after setCancelable, which sets touch-outside cancelling to the cancelable value,
        // so this call's own flag is the one that takes effect.
        setCancelableOnTouchOutside(mIsCancelableOnTouchOutside);

        return vgContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        activity.removeServiceListener(this);
        activity.removeEventListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width comes from getWidth, which subclasses can override, and the height follows
            // the content. This is done in onStart, when the dialog's window exists.
            dialog.getWindow().setLayout(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(mIsCancelable);
        mDialog.setCanceledOnTouchOutside(mIsCancelable);

        // Keeps the keyboard closed when the dialog opens, even when the layout contains an
        // EditText.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return mDialog;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mIsCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException ignored) {
        }
    }

    public void initViews() {
    }

    public void defineObjects() {
    }

    public void bindEvents() {
    }

    public void setProperties() {
    }

    public void onLayoutCreate() {
    }

    public int getLayoutId() {
        return -1;
    }

    public int getWidth() {
        return UI.dpToPx(DEFAULT_WIDTH, context);
    }

    public App getApp() {
        return activity.getApp();
    }

    public void setCancelableOnTouchOutside(boolean isCancelableOnTouchOutside) {
        mIsCancelableOnTouchOutside = isCancelableOnTouchOutside;
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        }
    }

    /**
     * Searches only the inflated layout, so it needs getLayoutId to return a real layout.
     */
    public View findViewById(int id) {
        return vgContainer.findViewById(id);
    }

    public void sendRequest(BaseRequest request) {
        activity.sendRequest(request);
    }

    public void sendRequest(BaseRequest request, boolean hideProgressDialog) {
        activity.sendRequest(request, hideProgressDialog);
    }

    public void sendRequest(ServiceMethod serviceMethod) {
        activity.sendRequest(serviceMethod);
    }

    public void sendEvent(String type, Object... args) {
        activity.sendEvent(type, args);
    }

    public void snackbar(int resourceId) {
        activity.snackbar(resourceId);
    }

    public void toast(int resourceId) {
        activity.toast(resourceId);
    }

    /**
     * Empty defaults, so each subclass overrides only the callbacks it needs.
     */
    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {

    }

    @Override
    public void onErrorResponse(ServiceMethod serviceMethod, String errorMessage) {

    }

    @Override
    public void onRequestFinish(ServiceMethod serviceMethod) {

    }

    @Override
    public void onEventReceive(String type, Object... args) {

    }
}
