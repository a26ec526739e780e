/*
 * Base for the app's fragments: it registers the fragment with its hosting BaseActivity for
 * service and event callbacks, and it builds the view once through a fixed sequence of hooks.
 * onCreateView inflates getLayoutId and binds views with ButterKnife. It then calls initViews,
 * defineObjects, bindEvents and setProperties in that order and schedules onLayoutCreate for the
 * first global layout. The inflated root is kept in vgContainer and reused by later onCreateView
 * calls, so the hooks run once per instance. Requests, events, snackbars and toasts are forwarded
 * to the activity.
 */
package com.torlezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.torlezo.App;
import com.torlezo.listener.EventListener;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.BaseRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment implements ServiceListener, EventListener {

    /**
     * Root view kept across view destruction, so a re-created view reuses it instead of inflating
     * and running the setup hooks again.
     */
    private ViewGroup vgContainer;

    public Context context;
    public BaseActivity activity;

    public BaseFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here.
        activity = (BaseActivity) getActivity();
        // Registration repeats on every onCreateView and is undone in onDestroyView, pairing one
        // add with one remove per view lifetime.
        activity.addServiceListener(this);
        activity.addEventListener(this);

        if (vgContainer == null) {
            // A layout id of -1 means no layout: nothing is inflated or bound, the hooks still
            // run, and null is returned as the view.
            if (getLayoutId() != -1) {
                // Inflated with a null parent, so layout parameters from the container are not
                // applied to the root.
                vgContainer = (ViewGroup) inflater.inflate(getLayoutId(), null);
                ButterKnife.bind(this, vgContainer);
            }
            // Subclasses rely on this order, for example defineObjects creating objects that
            // setProperties then configures.
            initViews();
            defineObjects();
            bindEvents();
            setProperties();
            if (vgContainer != null) {
                ViewTreeObserver viewTreeObserver = vgContainer.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on the first callback so onLayoutCreate fires only once,
                            // after the first layout pass has measured the views.
                            vgContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            onLayoutCreate();
                        }
                    });
                }
            }
        }
        return vgContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.removeServiceListener(this);
        activity.removeEventListener(this);
    }

    @Override
    public void onEventReceive(String eventName, Object... arguments) {

    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {

    }

    @Override
    public void onErrorResponse(ServiceMethod serviceMethod, String error) {

    }

    @Override
    public void onRequestFinish(ServiceMethod serviceMethod) {

    }

    public void onLayoutCreate() {

    }

    public void initViews() {

    }

    public void defineObjects() {

    }

    public void bindEvents() {

    }

    public void setProperties() {

    }

    public App getApp() {
        return activity.getApp();
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * -1 is the default meaning there is no layout to inflate; subclasses return their layout
     * resource instead.
     */
    public int getLayoutId() {
        return -1;
    }

    /**
     * Searches only inside the inflated root, so it needs a layout to have been inflated first.
     */
    public View findViewById(int resId) {
        return vgContainer.findViewById(resId);
    }

    public void sendRequest(BaseRequest request) {
        activity.sendRequest(request);
    }

    public void sendRequest(BaseRequest request, boolean showProgressBar) {
        activity.sendRequest(request, showProgressBar);
    }

    public void sendRequest(ServiceMethod serviceMethod) {
        activity.sendRequest(serviceMethod);
    }

    public void sendEvent(String eventName, Object... arguments) {
        activity.sendEvent(eventName, arguments);
    }

    public void snackbar(int errorMessageResId) {
        activity.snackbar(errorMessageResId);
    }

    public void snackbar(int errorMessageResId, int errorActionResId, View.OnClickListener onClickListener, int duration) {
        activity.snackbar(errorMessageResId, errorActionResId, onClickListener, duration);
    }

    public void toast(int stringResId) {
        activity.toast(stringResId);
    }
}
