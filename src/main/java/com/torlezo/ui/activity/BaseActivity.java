/*
 * Base class for the app's screens. onCreate sets the layout, registers a listener on the
 * RestService, and then either restarts at SplashActivity when there is saved state, or runs the
 * hooks initViews, defineObjects, bindEvents and setProperties in that order, with onLayoutCreate
 * after the first layout pass. Requests sent through sendRequest are tracked in two lists. The
 * "locker" ones drive a single progress dialog, which opens with the first such request and closes
 * when the last one finishes. Service results are passed on only by the activity that was resumed
 * last: first to App, then to this activity's own callbacks, then to the added listeners. Error
 * results also open an ErrorDialog unless the method asks to handle its errors itself. Events from
 * sendEvent fan out in the same order.
 */
package com.torlezo.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.torlezo.App;
import com.torlezo.R;
import com.torlezo.listener.EventListener;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.RestService;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.request.BaseRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.dialog.BaseDialog;
import com.torlezo.ui.dialog.ErrorDialog;
import com.torlezo.ui.dialog.ProgressDialog;
import com.torlezo.utility.L;
import com.torlezo.utility.UI;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ServiceListener, EventListener {

    /**
     * Set in onResume. sActiveActivity is not cleared on pause, so it keeps pointing at the last
     * resumed activity until that one is destroyed.
     */
    private static boolean sIsInForeground = false;
    private static BaseActivity sActiveActivity;

    /**
     * context and activity are both set to this in onCreate and stay null until then.
     */
    public Context context;
    public BaseActivity activity;
    private boolean mIsDestroyed = false;
    /**
     * Dialog helpers, except hideProgressDialog, do nothing while this is false.
     */
    private boolean mIsRunning = false; // onStart-onStop
    /**
     * Set in onCreate. mServiceListener is added to it there and removed in onDestroy.
     */
    private RestService mService;
    /**
     * Gets one entry for each sendRequest call and loses one on each finish, so a method sent
     * twice appears twice; isRequestsFinished reads whether it is empty.
     */
    private List<ServiceMethod> mAllActiveServiceMethods;
    /**
     * Holds only the locker methods sent with indeterminate set to true. The progress dialog is
     * shown when this list goes from empty to one entry and hidden when it is empty again after a
     * finish.
     */
    private List<ServiceMethod> mActiveLockerServiceMethods;
    /**
     * Called after App and after this activity's own callbacks, in the order they were added.
     */
    private List<ServiceListener> mServiceListeners;
    private List<EventListener> mEventListeners;
    private ProgressDialog mProgressDialog;
    private ViewGroup mSnackbarAnchor;
    private ViewGroup mContentView;

    public static boolean isInForeground(){
        return sIsInForeground;
    }

    public static BaseActivity getActiveActivity(){
        return sActiveActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default -1 means no layout is set and ButterKnife binds nothing. The content view
        // used below is the platform's android.R.id.content, so it exists either way.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        context = this;
        activity = this;

        mService = RestService.getInstance(activity);
        mService.addListener(mServiceListener);

        // These lists are created only here, so sendRequest and the add listener methods need
        // onCreate to have run first.
        mAllActiveServiceMethods = new ArrayList<>();
        mActiveLockerServiceMethods = new ArrayList<>();
        mServiceListeners = new ArrayList<>();
        mEventListeners = new ArrayList<>();

        mContentView = findViewById(android.R.id.content);

        // Any recreation that carries saved state, including one after a configuration change,
        // goes to SplashActivity, and none of the setup hooks run.
        boolean appRestarted = savedInstanceState != null;
        if (appRestarted) {
            restartApp();
        } else {
            // Initialize objects and properties of UI elements for once
            findSnackbarAnchor();
            initViews();
            defineObjects(savedInstanceState);
            bindEvents();
            setProperties();

            // The listener removes itself on its first call, so onLayoutCreate runs once. post
            // puts it after the current layout pass, when view sizes are known.
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            onLayoutCreate();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sActiveActivity = this;
        sIsInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sIsInForeground = false;
    }

    private ServiceListener mServiceListener = new ServiceListener() {
        @Override
        public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
            // Only the last resumed activity handles results. A response that arrives while
            // another screen is resumed is dropped here.
            if(BaseActivity.this != BaseActivity.sActiveActivity){
                return;
            }
            // A null response produces no dialog and no callbacks at all.
            if(response != null ) {
                // Three cases. If the method does not ask for specific errors and there is a
                // message, that message is shown. If the message is null or empty, a generic error
                // is shown even for methods that handle their own errors. If the method handles
                // its own errors and there is a message, no dialog is shown. In every case the
                // callbacks below still run.
                if (response.isError()) {
                    // general business logic exception
                    if (!serviceMethod.isSpesificError() && response.getMessage() != null && !response.getMessage().isEmpty()) {
                        showErrorDialog(response.getMessage());
                    } else if (response.getMessage() == null || response.getMessage().isEmpty()) { // or message is empty
                        showErrorDialog(R.string.service_unexpected_error);
                    }

                    // Error callbacks get the raw server message here, which can be null or empty.
                    getApp().onErrorResponse(serviceMethod, response.getMessage());
                    BaseActivity.this.onErrorResponse(serviceMethod, response.getMessage());
                    for (ServiceListener serviceListener : mServiceListeners) {
                        serviceListener.onErrorResponse(serviceMethod, response.getMessage());
                    }
                } else {
                    // success
                    getApp().onSuccessResponse(serviceMethod, response);
                    BaseActivity.this.onSuccessResponse(serviceMethod, response);
                    for (ServiceListener serviceListener : mServiceListeners) {
                        serviceListener.onSuccessResponse(serviceMethod, response);
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(ServiceMethod serviceMethod, String message) {
            if(BaseActivity.this != BaseActivity.sActiveActivity){
                return;
            }
            String errorMessage = null;
            if(message != null){
                L.e("Service exception: " + serviceMethod + " " + message);
            }

            // Only a message starting with the connect exception's class name becomes the
            // connection error text. Anything else, including null, becomes the generic error. The
            // listeners receive this translated text, not the raw message.
            if (message != null && message.startsWith("java.net.ConnectException")) {
                errorMessage = getString(R.string.network_connection_error);
            } else {
                errorMessage = getString(R.string.service_unexpected_error);
            }
            if (!serviceMethod.isSpesificError()) {
                showErrorDialog(errorMessage);
            }

            getApp().onErrorResponse(serviceMethod, errorMessage);
            BaseActivity.this.onErrorResponse(serviceMethod, errorMessage);
            for (ServiceListener serviceListener : mServiceListeners) {
                serviceListener.onErrorResponse(serviceMethod, errorMessage);
            }
        }

        @Override
        public void onRequestFinish(ServiceMethod serviceMethod) {
            // Counted even while another screen is in front, so a request sent before opening it
            // leaves neither tracking list nor the progress dialog behind; only the callbacks
            // below wait for this to be the last resumed activity.
            // remove() drops one matching entry, so a method sent twice needs two finishes.
            mAllActiveServiceMethods.remove(serviceMethod);
            if (serviceMethod.isLocker()) {
                mActiveLockerServiceMethods.remove(serviceMethod);
                if (mActiveLockerServiceMethods.size() == 0) {
                    hideProgressDialog();
                }
            }
            if(BaseActivity.this != BaseActivity.sActiveActivity){
                return;
            }

            getApp().onRequestFinish(serviceMethod);
            BaseActivity.this.onRequestFinish(serviceMethod);
            for (ServiceListener serviceListener : mServiceListeners) {
                serviceListener.onRequestFinish(serviceMethod);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, replaceFragment and showErrorDialog do nothing.
        mIsDestroyed = true;
        // Cleared only if no newer activity has been resumed since, so the pointer to a newer
        // screen is kept.
        if (sActiveActivity == this) {
            sActiveActivity = null;
        }

        // Removing the listener stops further callbacks, and the dialog is dismissed so its window
        // does not outlive the activity.
        mService.removeListener(mServiceListener);
        hideProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRunning = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before super so that dialog helpers called while handling a result, such as in a
        // subclass override, are not skipped.
        mIsRunning = true;
        super.onActivityResult(requestCode, resultCode, data);
    }


    public App getApp() {
        return (App) getApplication();
    }

    public RestService getService() {
        return mService;
    }

    public View getSnackbarAnchor() {
        return mSnackbarAnchor;
    }

    public void cancelRequest(ServiceMethod serviceMethod) {
        mService.cancelRequest(serviceMethod);
    }

    /**
     * indeterminate defaults to true, so a locker request shows the progress dialog.
     */
    public void sendRequest(BaseRequest request) {
        sendRequest(request, true);
    }

    /**
     * With indeterminate set to false, the method is tracked only in mAllActiveServiceMethods and
     * shows no dialog. For two locker requests A and B, A shows the dialog and the list becomes
     * [A, B]. A finishing leaves [B] and the dialog stays. B finishing empties the list and hides
     * it.
     */
    public void sendRequest(BaseRequest request, boolean indeterminate) {
        mAllActiveServiceMethods.add(request.getServiceMethod());
        // The size is checked before the add, so only the first of several overlapping locker
        // requests opens the dialog.
        if (request.isLocker() && indeterminate) {
            if (mActiveLockerServiceMethods.size() == 0) {
                showProgressDialog();
            }
            mActiveLockerServiceMethods.add(request.getServiceMethod());
        }
        mService.send(request);
    }

    public void sendRequest(ServiceMethod serviceMethod) {
        sendRequest(serviceMethod, true);
    }

    /**
     * The same bookkeeping as the request overload, for a method sent without a request object.
     */
    public void sendRequest(ServiceMethod serviceMethod, boolean indeterminate) {
        mAllActiveServiceMethods.add(serviceMethod);
        if (serviceMethod.isLocker() && indeterminate) {
            if (mActiveLockerServiceMethods.size() == 0) {
                showProgressDialog();
            }
            mActiveLockerServiceMethods.add(serviceMethod);
        }
        mService.send(serviceMethod);
    }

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
    public void onEventReceive(String eventName, Object... params) {

    }

    /**
     * Delivered synchronously: to App, then to this activity, then to each added EventListener.
     */
    public void sendEvent(String event, Object... params) {
        getApp().onEventReceive(event, params);
        onEventReceive(event, params);
        for (EventListener eventListener : mEventListeners) {
            eventListener.onEventReceive(event, params);
        }
    }

    public void addServiceListener(ServiceListener listener) {
        mServiceListeners.add(listener);
    }

    public void removeServiceListener(ServiceListener listener) {
        mServiceListeners.remove(listener);
    }

    public void addEventListener(EventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Counts every tracked request, locker or not.
     */
    public boolean isRequestsFinished() {
        if (mAllActiveServiceMethods.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the UI thread. A dialog requested while the activity is stopped is dropped, not
     * queued.
     */
    public void showDialog(final BaseDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        });
    }

    public void dismissDialog(final BaseDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Does nothing unless the activity is running and the dialog is showing.
     */
    public void dismissDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Does nothing after onDestroy. When the fragment is added to the back stack, the entry is
     * named after the fragment's simple class name.
     */
    public void replaceFragment(View container, Fragment fragment, boolean addToBackStack) {
        if (mIsDestroyed) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), fragment);
        if (addToBackStack) transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Every snackbar overload attaches to mSnackbarAnchor, which is the layout's root view or the
     * content view.
     */
    public void snackbar(String text) {
        UI.snackbar(mSnackbarAnchor, text, 3000).show();
    }

    public void snackbar(int resid) {
        UI.snackbar(mSnackbarAnchor, getString(resid), 3000).show();
    }

    public void snackbar(int resid, int duration) {
        UI.snackbar(mSnackbarAnchor, getString(resid), duration).show();
    }

    /**
     * With no duration given, snackbars that have an action use LENGTH_INDEFINITE and stay until
     * dismissed.
     */
    public void snackbar(int resid, int actionText, View.OnClickListener listener) {
        UI.snackbar(mSnackbarAnchor, getString(resid), getString(actionText), listener, Snackbar.LENGTH_INDEFINITE).show();
    }

    public void snackbar(int resid, int actionText, View.OnClickListener listener, int duration) {
        UI.snackbar(mSnackbarAnchor, getString(resid), getString(actionText), listener, duration).show();
    }

    public void snackbar(String text, String actionText, View.OnClickListener listener) {
        UI.snackbar(mSnackbarAnchor, text, actionText, listener, Snackbar.LENGTH_INDEFINITE).show();
    }

    public void toast(int resid) {
        UI.toast(context, resid, 3000);
    }

    public void toast(String message) {
        UI.toast(context, message, 3000);
    }

    public void showErrorDialog(int resid){
        showErrorDialog(getString(resid));
    }

    /**
     * Unlike showDialog, this runs on the calling thread and is not gated on mIsRunning, only on
     * mIsDestroyed.
     */
    public void showErrorDialog(String message){
        if (mIsDestroyed) {
            return;
        }
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setMessage(message);
        errorDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Any earlier dialog is dismissed first, so only one is referenced. While stopped, nothing is
     * shown, but a locker request sent then is still tracked.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.show();
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Also while stopped and at destroy, so a request that finishes in the background
                // leaves no dialog up and the window does not outlive the activity.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        });
    }

    /**
     * A view with id root in the subclass layout is used when present, otherwise the content view.
     */
    private void findSnackbarAnchor() {
        mSnackbarAnchor = findViewById(R.id.root);
        if (mSnackbarAnchor == null) {
            mSnackbarAnchor = mContentView;
        }
    }

    /**
     * Together, the two flags clear the current task and start SplashActivity as the root of a new
     * one; finish then closes this activity.
     */
    private void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Return the layout resource id
     *
     * @return layout resource id
     */
    public int getLayoutId() {
        // -1 means no layout; subclasses return their layout resource id instead.
        return -1;
    }

    /**
     * Call findViewById()
     */
    public void initViews() {

    }

    /**
     * Create objects which used in Java scope.
     * Initialize controllers. Fill adapters, etc...
     *
     * @param savedInstanceState
     */
    public void defineObjects(Bundle savedInstanceState) {
    }

    /**
     * Set listeners
     */
    public void bindEvents() {

    }

    /**
     * Set properties of layout elements, etc...
     */
    public void setProperties() {

    }

    /**
     * This is called when the layout has been created.
     */
    public void onLayoutCreate() {

    }

}
