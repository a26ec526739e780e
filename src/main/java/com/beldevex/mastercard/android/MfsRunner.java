/*
 * Lets an Android app run card payments and card management through an MfsClient, and collects
 * card, phone and PIN input on screens placed in a host container. MfsRunner's entry points either
 * call the server themselves or push a nested Fragment onto the back stack. The Fragment's submit
 * handler then calls the server. Each MfsResponse goes through one routing rule: certain response
 * codes replace the current screen with a PIN fragment of a given pinType or with the 3D web-view
 * fragment, and any other code goes to IMfsAction.onCompleted. The latest fragment of each kind
 * and the card-scan callback sit in static fields shared by every runner; setToken reads these
 * fields and destroy clears them. Shown screens are announced through onFragmentShown with a
 * lastScreen number, except the 3D screen, and exits are reported through onCanceled.
 */
package com.beldevex.mastercard.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beldevex.common.Card;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.mfs.IMfsAction;
import com.beldevex.mfs.IMfsActionQR;
import com.beldevex.mfs.IMfsGetCardsResponse;
import com.beldevex.mfs.MfsClient;

import java.util.ArrayList;

/**
 * Each public operation takes the FragmentActivity whose container receives any new screen, plus
 * an IMfsAction that gets progress, screen-shown, cancel and completion callbacks. Worker threads
 * started here keep using that activity's fragment manager after the entry point has returned.
 */
public class MfsRunner {
    /**
     * Built once in the constructor. Every server call below and every fragment created by this
     * runner's methods share this instance, so a later setUrl changes the server for all of them,
     * including screens already on the back stack.
     */
    public MfsClient mfsManager;
    /**
     * Static, so it is shared by every MfsRunner in the process. It holds the most recent
     * RegisterFragment built by registerInner, which lets setToken reach the visible register
     * screen.
     */
    static RegisterFragment fragmentRegister;
    /**
     * Holds only the thread started by the last async entry point that stores it. Each call
     * overwrites it, and nothing in the class joins, interrupts or reads it afterwards.
     */
    Thread newThread;
    /**
     * Latest instance of each screen kind, static and shared by all runners. Each show path
     * overwrites its own slot and destroy nulls all of them. setToken casts fragmentDirectPurchase
     * and fragmentPurchaseAndRegister to their concrete types, so only those types may be stored
     * in those slots.
     */
    static Fragment fragmentPinEnter, fragmentDirectPurchase, fragmentChangeMsisdn, fragmentPurchaseAndRegister,
                     fragmentSelectCard, fragmentPinEnter3D, forgotPasswordFragment, fragmentCompleteRegistration;
    /**
     * Static slot for the pending card-scan result handler. scanCard installs it and either of its
     * two methods clears it after one use. Because it is static, a second scanCard before the
     * first scan reports replaces the earlier handler and its target fields.
     */
    public static ICardIOCallback callback;

    /**
     * Builds the client with a fixed default base URL and an MfsContextProvider over the given
     * Context. Call setUrl afterwards to use another server; the provider keeps the Context passed
     * here.
     */
    public MfsRunner(Context context)
    {
        final String url = "https://www.wallet-gateway.example:8084/v2";
        mfsManager = new MfsClient(url, new MfsContextProvider(context), "+01");
    }
    /**
     * Removes one trailing slash before handing the URL to the client, so "api/v2/" becomes
     * "api/v2" while "api/v2//" still ends with one slash. The URL must not be null, because
     * endsWith is called on it first.
     */
    public void setUrl(String url){

        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        mfsManager.setBaseUrl(url);
    }
    /**
     * Pushes a new token into whichever of the register, direct-purchase and purchase-and-register
     * screens exist. Those screens read their token field only when submitting, so the next submit
     * sends the new value. Every other screen keeps the token it was created with.
     */
    public void setToken(String token) {
        if(fragmentRegister!=null) {
            fragmentRegister.setToken(token);
        }
        // The cast holds because directPurchaseInner is the only assignment to this slot, and it
        // always stores a DirectPurchaseFragment.
        if(fragmentDirectPurchase!=null) {
            ((DirectPurchaseFragment) fragmentDirectPurchase).setToken(token);
        }
        // Likewise, purchaseAndRegisterInner only ever stores a PurchaseAndRegisterFragment here,
        // so the cast matches what was stored.
        if(fragmentPurchaseAndRegister!=null) {
            ((PurchaseAndRegisterFragment)fragmentPurchaseAndRegister).setToken(token);
        }
    }
    /**
     * Fetches the card list for msisdn with listAccounts and passes the raw response to
     * onCardsFetched without any PIN routing. With runAsync false the call blocks the calling
     * thread until the client returns.
     */
    public void GetCards (final String msisdn, final String token,
                          final IMfsGetCardsResponse mfsGetCardsResponse, boolean runAsync)
    {
        if(runAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MfsResponse mfsResponse = mfsManager.listAccounts(msisdn, token);
                    // Inside the anonymous Runnable, "this" is the Runnable, while the synchronous
                    // branch below passes the MfsRunner. The first argument of onCardsFetched
                    // therefore differs between the two modes.
                    mfsGetCardsResponse.onCardsFetched(this, mfsResponse);
                }
            }).start();
        }
        else
        {
            MfsResponse mfsResponse = mfsManager.listAccounts(msisdn, token);
            mfsGetCardsResponse.onCardsFetched(this, mfsResponse);
        }
    }
    /**
     * Starts a purchase on the saved card named accountName. Progress, the CVC check, the server
     * call and the routing all happen on a new thread, so the call returns at once.
     */
    public void Purchase (final FragmentActivity activity, final String token, final IMfsAction action, final String msisdn, final String amount,
                           final String accountName, final String orderNo, final MfsEditText cvcField)
    {
        // The overload without orderNo below sends "" instead.
        purchaseWithParameters(activity, token, action, msisdn, amount, accountName, orderNo, cvcField);
    }

    /**
     * Same purchase without an order number. The request carries an empty orderNo and otherwise
     * follows the same path.
     */
    public void Purchase (final FragmentActivity activity, final String token, final IMfsAction action, final String msisdn, final String amount,
                          final String accountName, final MfsEditText cvcField)
    {
        purchaseWithParameters(activity, token, action, msisdn, amount, accountName, "", cvcField);
    }


    /**
     * Worker shared by both Purchase overloads. On its thread it calls onShowProgress, runs the
     * optional CVC check, applies the amount fallback, calls remotePurchaseOther and then routes
     * the response. The CVC text is read from the field on this background thread.
     */
    private void purchaseWithParameters(final FragmentActivity activity, final String token, final IMfsAction action, final String msisdn, final String amount,
                          final String accountName, final String orderNo, final MfsEditText cvcField)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress is announced before validation. A CVC failure therefore still follows
                // an onShowProgress and is reported through onCompleted.
                action.onShowProgress();
                String cvcText = null;
                // A null cvcField skips the check entirely, and remotePurchaseOther then receives
                // a null CVC.
                if(cvcField!=null) {
                    // This compares exact class names, so even a subclass of MfsEditText is
                    // rejected. The RuntimeException is thrown on the worker thread, not to the
                    // caller of Purchase.
                    if(!cvcField.getClass().getName().equals(MfsEditText.class.getName())) {
                        throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
                    }
                    cvcText = cvcField.getText().toString();
                    // Only exactly 3 or 4 characters pass. For example "12" or "12345" yields
                    // CVV_IS_INVALID through onCompleted, and the server is never called.
                    if ((cvcText.length() != 3) && (cvcText.length() != 4)) {
                        MfsResponse mfsResponse2 = new MfsResponse();
                        mfsResponse2.setResult(false);
                        mfsResponse2.setResponseCode("CVV_IS_INVALID");
                        mfsResponse2.setResponseDescription("CVV/CVC2 is invalid");
                        action.onCompleted(mfsResponse2);
                        return;
                    }
                }
                String purchaseAmount = amount;
                // An empty amount falls back to the global Utils amount. A null amount is passed
                // through unchanged, because "".equals(null) is false.
                if("".equals(purchaseAmount)) {
                    purchaseAmount = Utils.getAmount();
                }
                MfsResponse mfsResponse = mfsManager.remotePurchaseOther(token, accountName, purchaseAmount, msisdn, orderNo, cvcText);
                // Routing: 5001, 5002, 5015 and 5007 or 5008 open the PIN screen with pinType 1,
                // 2, 3 and 4, and 5010 opens the 3D screen; every other code ends the flow in
                // onCompleted. The new screen gets the token from this response, not the caller's
                // token. getResponseCode must not return null here, since equals is called on it.
                if (mfsResponse.getResponseCode().equals("5001")) {
                    // showPinDialog commits its fragment transaction on this worker thread. Only
                    // showPinDialog3D posts its transaction to the UI thread.
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                }
                else if (mfsResponse.getResponseCode().equals("5002")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                }
                else if (mfsResponse.getResponseCode().equals("5007")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5008")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5015")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                }
                else if (mfsResponse.getResponseCode().equals("5010")) {
                    // The whole response object is handed to the 3D screen, which passes it to its
                    // web view.
                    showPinDialog3D(activity, mfsManager, mfsResponse, action);
                }
                else {
                    // No progress-hide call is made on any branch. The host learns the flow has
                    // ended only through this onCompleted, or through a later one from the screen
                    // just opened.
                    action.onCompleted(mfsResponse);
                }
            }
        }).start();
    }

    /**
     * Starts a recurring-payment setup on a new thread and routes the result with the same code
     * table as Purchase. It returns immediately.
     */
    public void InitiateRecurringPayment (final FragmentActivity activity, final String token, final String msisdn, final String accountName, final String amount, final String date,
                          final String registerType, final String orderNo, final IMfsAction action)
    {
        innerRecurringPayment(activity, token, msisdn, accountName, amount, date, registerType, orderNo, action);
    }

    /**
     * Unlike purchaseWithParameters this has no CVC step. An empty amount again falls back to
     * Utils.getAmount, and date, registerType and orderNo are sent exactly as given.
     */
    private void innerRecurringPayment(final FragmentActivity activity, final String token, final String msisdn, final String accountName, final String amount, final String date,
                         final String registerType, final String orderNo, final IMfsAction action)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                action.onShowProgress();
                String purchaseAmount = amount;
                if("".equals(purchaseAmount)) {
                   purchaseAmount = Utils.getAmount();
                }
                // The client receives token, msisdn, amount, accountName, date, registerType and
                // orderNo in that order, which differs from the parameter order of this method.
                MfsResponse mfsResponse = mfsManager.initiateRecurringPayment(token, msisdn, purchaseAmount, accountName, date, registerType, orderNo);
                if (mfsResponse.getResponseCode().equals("5001")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                }
                else if (mfsResponse.getResponseCode().equals("5002")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                }
                else if (mfsResponse.getResponseCode().equals("5007")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5008")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5015")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                }
                else if (mfsResponse.getResponseCode().equals("5010")) {
                    showPinDialog3D(activity, mfsManager, mfsResponse, action);
                }
                else {
                    action.onCompleted(mfsResponse);
                }
            }
        }).start();
    }

    /**
     * Checks a PIN against the server and routes the answer like the purchase flows. runAsync
     * decides whether doVerifyPin runs on a new thread or on the caller's thread.
     */
    public void VerifyPin (final FragmentActivity activity, final String token, final IMfsAction action, final String pin, boolean runAsync)
    {
        if(runAsync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doVerifyPin(action, token, pin, activity);
                }
            }).start();
        }
        else {
            doVerifyPin(action, token, pin, activity);
        }
    }

    /**
     * Shared body for both VerifyPin modes. In the synchronous mode, onShowProgress, the server
     * call and any fragment transaction all happen on the caller's thread.
     */
    private void doVerifyPin(final IMfsAction action, String token, String pin, FragmentActivity activity) {
        action.onShowProgress();
        MfsResponse mfsResponse = mfsManager.verifyPin(token,pin);
        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5015")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Shows the direct card-entry purchase screen, replacing the container content and pushing a
     * "directPurchase" back-stack entry. The fragment itself collects the card and calls the
     * server on submit. No onFragmentShown is sent here, because DirectPurchaseFragment reports
     * lastScreen 8 from its own onViewCreated.
     */
    private void directPurchaseInner(final FragmentActivity activity, String token, final IMfsAction action, String orderNo, String amount) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentDirectPurchase = DirectPurchaseFragment.create(activity, mfsManager, action, amount, orderNo, token);
        // The container id is looked up by name at run time from
        // Utils.getFragmentContainerLayoutName. If the app has no id of that name, getIdentifier
        // returns 0.
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentDirectPurchase).addToBackStack("directPurchase");
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state. The trade-off is that the change may be lost if the activity is later restored
        // from that state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens MfsCardIOActivity and installs a one-shot callback. The callback fills the card-number
     * field, reports a card type from the first digit and selects the matching expiry items. It
     * can be stored after startActivity because startActivity only queues the launch.
     */
    public static void scanCard(final FragmentActivity activity, final MaskedMfsEditText cardNoEditText, final MfsSpinner expireMonth, final MfsSpinner expireYear, final IMfsAction action) {
        activity.startActivity(new Intent(activity, MfsCardIOActivity.class));
        callback = new ICardIOCallback() {
            @Override
            public void onCardScanned(String number, String expireMonthNo, String expireYearText) {

                // The scanned number must be non-empty, because substring(0, 1) on an empty string
                // throws StringIndexOutOfBoundsException inside the callback.
                cardNoEditText.setText(number);
                // First-digit mapping: 4 gives type 1, 5 gives 2, 3 gives 3, 6 gives 4, and
                // anything else gives 5. For example, a scanned number starting with "5" reports
                // onGetCardType(2). Unlike the typing callbacks in the fragments, no type 0 is
                // ever reported here.
                if (number.substring(0, 1).equalsIgnoreCase("4")) {
                    action.onGetCardType(1);
                } else if (number.substring(0, 1).equalsIgnoreCase("5")) {
                    action.onGetCardType(2);
                } else if (number.substring(0, 1).equalsIgnoreCase("3")) {
                    action.onGetCardType(3);
                } else if (number.substring(0, 1).equalsIgnoreCase("6")) {
                    action.onGetCardType(4);
                } else {
                    action.onGetCardType(5);
                }

                // A blank expiry part or a missing spinner leaves that selection unchanged.
                // Otherwise getPosition searches the adapter items for the scanned text, so the
                // text must equal an item exactly to be found.
                if (!expireMonthNo.isEmpty() && expireMonth != null) {
                    expireMonth.setSelection(((ArrayAdapter) expireMonth.getAdapter()).getPosition(expireMonthNo));
                }
                if (!expireYearText.isEmpty() && expireYear != null) {
                    expireYear.setSelection(((ArrayAdapter) expireYear.getAdapter()).getPosition(expireYearText));
                }
                // Clearing the static slot makes the callback one-shot and drops its references to
                // the fields, spinners and action.
                callback = null;
            }

            @Override
            public void onScanCanceled() {
                // A cancelled scan changes no field and reports nothing to the action; it only
                // clears the slot.
                callback = null;
            }
        };
    }

    /**
     * Same as the other overload, but for the icon variant of the card-number field, used when the
     * layout holds a MaskedMfsIconEditText.
     */
    public static void scanCard(final FragmentActivity activity, final MaskedMfsIconEditText cardNoEditText, final MfsSpinner expireMonth, final MfsSpinner expireYear, final IMfsAction action) {
        activity.startActivity(new Intent(activity, MfsCardIOActivity.class));
        callback = new ICardIOCallback() {
            @Override
            public void onCardScanned(String number, String expireMonthNo, String expireYearText) {
                cardNoEditText.setText(number);
                if (number.substring(0, 1).equalsIgnoreCase("4")) {
                    action.onGetCardType(1);
                } else if (number.substring(0, 1).equalsIgnoreCase("5")) {
                    action.onGetCardType(2);
                } else if (number.substring(0, 1).equalsIgnoreCase("3")) {
                    action.onGetCardType(3);
                } else if (number.substring(0, 1).equalsIgnoreCase("6")) {
                    action.onGetCardType(4);
                } else {
                    action.onGetCardType(5);
                }

                if (!expireMonthNo.isEmpty() && expireMonth != null) {
                    expireMonth.setSelection(((ArrayAdapter) expireMonth.getAdapter()).getPosition(expireMonthNo));
                }
                if (!expireYearText.isEmpty() && expireYear != null) {
                    expireYear.setSelection(((ArrayAdapter) expireYear.getAdapter()).getPosition(expireYearText));
                }
                callback = null;
            }

            @Override
            public void onScanCanceled() {
                callback = null;
            }
        };
    }

    /**
     * Shows the change-phone-number screen. With runAsync, the fragment transaction and the
     * onFragmentShown call happen on a new thread that is stored in newThread.
     */
    public void ChangeMsisdn(final FragmentActivity activity, final String oldMsisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    changeMsisdnInner(activity, oldMsisdn, action);
                }
            });
            newThread.start();
        }
        else {
            changeMsisdnInner(activity, oldMsisdn, action);
        }
    }

    /**
     * Pushes a "changeMsisdn" back-stack entry and reports lastScreen 7 right after the commit
     * call, before the fragment's view exists.
     */
    private void changeMsisdnInner(final FragmentActivity activity, String oldMsisdn, final IMfsAction action) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentChangeMsisdn = ChangeMsisdnFragment.create(activity, mfsManager, action, oldMsisdn);
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentChangeMsisdn).addToBackStack("changeMsisdn");
        transaction.commitAllowingStateLoss();

        MfsResponse mfsResponse = new MfsResponse();
        mfsResponse.setResult(true);
        mfsResponse.setLastScreen(7);
        action.onFragmentShown(mfsResponse);
    }

    /**
     * Shows the card-naming screen that finishes a registration. That screen later sends msisdn,
     * token and securityCode together with the typed card name.
     */
    public void CompleteRegistration(final FragmentActivity activity, final String msisdn, final String token, final String securityCode, final IMfsAction action) {
        showCompleteRegistration(activity, mfsManager, action, msisdn, token, securityCode);
    }

    /**
     * Finishes a registration directly with a given card name, without showing a screen.
     * onShowProgress fires on the caller's thread before the worker starts.
     */
    public void CompleteRegistration(final FragmentActivity activity, final String msisdn, final String token, final String securityCode, final String cardName, final IMfsAction action) {
        action.onShowProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A name shorter than 2 characters stops here with E_CARD_NAME_EMPTY, so "A" fails
                // and "AB" passes. A null cardName throws on the worker thread.
                if (cardName.length() < 2) {
                    MfsResponse mfsResponse = new MfsResponse();
                    mfsResponse.setResponseCode("E_CARD_NAME_EMPTY");
                    mfsResponse.setResponseDescription("Card name should be at least 2 chars length");
                    mfsResponse.setResult(false);
                    mfsResponse.setMsisdn(msisdn);
                    action.onCompleted(mfsResponse);
                    return;
                }

                MfsResponse mfsResponse = mfsManager.completeRegistration(msisdn, token, securityCode, cardName);
                // The msisdn is stamped on the response, so the host gets it back on both success
                // and failure.
                mfsResponse.setMsisdn(msisdn);
                if (mfsResponse.getResponseCode().equals("5001")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                }
                else if (mfsResponse.getResponseCode().equals("5002")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                }
                else if (mfsResponse.getResponseCode().equals("5007")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5008")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5015")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                }
                else if (mfsResponse.getResponseCode().equals("5010")) {
                    showPinDialog3D(activity, mfsManager, mfsResponse, action);
                } else {
                    // On a final successful answer the whole back stack is popped, unless Utils
                    // disables fragment clearing; a null name with POP_BACK_STACK_INCLUSIVE
                    // removes every entry. A failed answer leaves the back stack as it is.
                    FragmentManager fm = activity.getSupportFragmentManager();
                    if (mfsResponse.getResult()) {
                        if(!Utils.getDisableFragmentClear()) {
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    action.onCompleted(mfsResponse);
                }
            }
        }).start();
    }

    /**
     * Shows the card-registration screen for msisdn. The screen keeps the token, which setToken
     * can later replace.
     */
    public void Register(final FragmentActivity activity, final String token, final String msisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    registerInner(activity, token, action, msisdn);
                }
            });
            newThread.start();
            }
        else
        {
            registerInner(activity, token, action, msisdn);
            }
    }

    /**
     * Reads the verification code from the field on the caller's thread, before any thread starts,
     * and then shows the forgot-password screen. A null verifyCodeField sends a null code.
     */
    public void ForgotPassword(FragmentActivity activity, String reference, String msisdn,
                               MfsEditText verifyCodeField, IMfsAction action, boolean runAsync) {
        String verifyCodeText = null;
        if(verifyCodeField!=null) {
            // Uses the same exact class-name check as purchaseWithParameters, but here the
            // exception reaches the caller directly.
            if(!verifyCodeField.getClass().getName().equals(MfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            verifyCodeText = verifyCodeField.getText().toString();
        }
        if(runAsync)
        {
            // A copy is needed because verifyCodeText is reassigned above, so it is not
            // effectively final and the anonymous Runnable cannot capture it.
            String finalVerifyCodeText = verifyCodeText;
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    forgotPasswordInner(activity, action, reference, msisdn, finalVerifyCodeText);
                }
            });
            newThread.start();
        }
        else
        {
            forgotPasswordInner(activity, action, reference, msisdn, verifyCodeText);
        }
    }

    /**
     * Builds the register screen into the static fragmentRegister slot so setToken can update it,
     * and pushes a "register" entry. The screen reports lastScreen 1 itself from onViewCreated.
     */
    private void registerInner(final FragmentActivity activity, final String token, final IMfsAction action, String msisdn) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentRegister = RegisterFragment.create(activity, mfsManager, msisdn, action, token);
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentRegister).addToBackStack("register");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the container with a PinFragment3D and pushes a "pin3d" entry. The work is posted
     * with runOnUiThread: from a worker thread this returns before the transaction runs, and on
     * the UI thread it runs at once.
     */
    public static void showPinDialog3D (final FragmentActivity activity, final MfsClient mfsManager, final MfsResponse mfsResponse,
                               final IMfsAction action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentPinEnter3D = PinFragment3D.create(activity, mfsManager, mfsResponse, action);
                transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentPinEnter3D).addToBackStack("pin3d");
                transaction.commitAllowingStateLoss();
                }
        });
    }

    /**
     * Pushes a "forgotPassword" entry and reports lastScreen 5 straight after the commit call, so
     * the host hears of the screen before its view is built.
     */
    private void forgotPasswordInner(FragmentActivity activity, final IMfsAction action, String reference, String msisdn, String verifyCode) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        forgotPasswordFragment = ForgotPasswordFragment.create(activity, mfsManager, msisdn, verifyCode, reference, action);
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), forgotPasswordFragment).addToBackStack("forgotPassword");
        transaction.commitAllowingStateLoss();

        MfsResponse mfsResponse = new MfsResponse();
        mfsResponse.setResult(true);
        mfsResponse.setLastScreen(5);
        action.onFragmentShown(mfsResponse);
    }

    /**
     * Sends the add-card request for accountAliasName and routes the answer. runAsync chooses
     * between a new thread and the caller's thread.
     */
    public void AddCardToMasterPass(final FragmentActivity activity, final String token, final String accountAliasName, final String msisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    addCardToMasterPassInner(activity, token, msisdn, accountAliasName, action);
                }
            });
            newThread.start();
        }
        else
        {
            addCardToMasterPassInner(activity, token, msisdn, accountAliasName, action);
        }
    }

    /**
     * Its routing has no 5015 branch, so a 5015 answer goes to onCompleted instead of opening the
     * pinType 3 screen. No onShowProgress is sent before the request.
     */
    private void addCardToMasterPassInner
            (final FragmentActivity activity, String token, String msisdn,
             String accountAliasName, final IMfsAction action) {
        MfsResponse mfsResponse;
        mfsResponse = mfsManager.addCardToMasterPass(msisdn, token, accountAliasName);
        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Sends the link-card request for msisdn and routes the answer the same way as the add-card
     * worker.
     */
    public void LinkCardToMasterPass(final FragmentActivity activity, final String token, final String msisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    linkCardToMasterPassInner(activity, token, msisdn, action);
                }
            });
            newThread.start();
        }
        else
        {
            linkCardToMasterPassInner(activity, token, msisdn, action);
        }
    }
    /**
     * Deprecated overload that calls the same worker as the overload above, with the same token,
     * msisdn and action.
     */
    @Deprecated
    public void LinkCardToMasterPass(final FragmentActivity activity, final String token, String cvc2, final String msisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    linkCardToMasterPassInner(activity, token, msisdn,  action);
                }
            });
            newThread.start();
        }
        else
        {
            linkCardToMasterPassInner(activity, token, msisdn, action);
        }
    }

    /**
     * Same routing as the add-card worker, including the lack of a 5015 branch and of a progress
     * call.
     */
    private void linkCardToMasterPassInner
            (final FragmentActivity activity, String token, String msisdn,
              final IMfsAction action) {
        MfsResponse mfsResponse;
        mfsResponse = mfsManager.linkCardToClient(msisdn, token);
        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Changes one user field from oldValue to newValue through the private updateUser. That method
     * always starts its own thread, so even with runAsync false this returns before the server
     * answers.
     */
    public void updateUser(final FragmentActivity activity, final String token, final String msisdn, final String oldValue, final String fieldName, final String newValue, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateUser(activity, token, msisdn, oldValue, fieldName, newValue, action);
                }
            });
            newThread.start();
        }
        else
        {
            updateUser(activity, token, msisdn, oldValue, fieldName, newValue, action);
        }
    }

    /**
     * Routes the result with the full table, including 5015 to pinType 3. No onShowProgress is
     * sent before the request.
     */
    private void updateUser
            (final FragmentActivity activity, final String token, String msisdn, String oldValue,
             String fieldName, String newValue, final IMfsAction action) {
        // This local newThread shadows the field, so the thread started here is not recorded in
        // the field.
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MfsResponse mfsResponse = mfsManager.updateUser(oldValue, newValue, fieldName, msisdn, token);
                if (mfsResponse.getResponseCode().equals("5001")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                }
                else if (mfsResponse.getResponseCode().equals("5002")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                }
                else if (mfsResponse.getResponseCode().equals("5007")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5015")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                }
                else if (mfsResponse.getResponseCode().equals("5008")) {
                    showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                }
                else if (mfsResponse.getResponseCode().equals("5010")) {
                    showPinDialog3D(activity, mfsManager, mfsResponse, action);
                }
                else {
                    action.onCompleted(mfsResponse);
                }
            }
        });
        newThread.start();
    }

    /**
     * Sends the end-user check request for msisdn and routes the reply, with no 5015 branch and no
     * progress call.
     */
    public void CheckMasterPassEndUser(final FragmentActivity activity, final String token, String msisdn, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkMasterPassEndUserInner(activity, token, msisdn, action);
                }
            });
            newThread.start();
        }
        else
        {
            checkMasterPassEndUserInner(activity, token, msisdn, action);
        }
    }

    private void checkMasterPassEndUserInner
            (final FragmentActivity activity, String token, String msisdn,
             final IMfsAction action) {
        MfsResponse mfsResponse = mfsManager.checkMasterPassEndUser(msisdn, token);
        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Sends the scanned QR payload for verification and hands the raw response to
     * IMfsActionQR.onCompleted. No PIN screens are opened, so no activity is needed.
     */
    public void ParseQrCode(final String token, final String qrCode, final IMfsActionQR mfsActionQR, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    parseQrCodeInner(token, qrCode, mfsActionQR);
                }
            });
            newThread.start();
        }
        else
        {
            parseQrCodeInner(token, qrCode, mfsActionQR);
        }
    }

    private void parseQrCodeInner(final String token, final String qrCode, final IMfsActionQR mfsActionQR) {
        MfsResponse mfsResponse = mfsManager.verifyQrPayment(qrCode, token);
        mfsActionQR.onCompleted(mfsResponse);
    }

    /**
     * Deletes card cardId for msisdn and routes the reply like the other card operations.
     */
    public void DeleteCard(final FragmentActivity activity, final String token, final String cardId, final String msisdn, final IMfsAction action, boolean runAsync) {

        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteInner(activity, token, cardId, msisdn, action);
                }
            });
            newThread.start();
        }
        else
        {
            deleteInner(activity, token, cardId, msisdn, action);
        }
    }

    private void deleteInner(final FragmentActivity activity, String token, String cardId,
                              String msisdn, final IMfsAction action) {

        // The request carries two empty strings and a fixed reason text beside the token, msisdn
        // and card id.
        MfsResponse mfsResponse = mfsManager.deleteCard(token, msisdn, "", "", cardId, "manually deleted");

        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Shows the screen that pays with a newly typed card and saves it in the same request. That
     * screen does the validation and the server call on submit.
     */
    public void purchaseAndRegister (final FragmentActivity activity, final String token, final String msisdn, final String amount, final String orderNo,
                                     final IMfsAction action, boolean runAsync) {

        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    purchaseAndRegisterInner(activity, token, action, orderNo, amount, msisdn);
                }
            });
            newThread.start();
        }
        else
        {
            purchaseAndRegisterInner(activity, token, action, orderNo, amount, msisdn);
        }
    }

    /**
     * Builds the screen into the static slot that setToken reads, pushes a "purchaseAndRegister"
     * entry and reports lastScreen 9 at once.
     */
    private void purchaseAndRegisterInner(FragmentActivity activity, String token, final IMfsAction action, String orderNo, String amount, String msisdn) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentPurchaseAndRegister = PurchaseAndRegisterFragment.create(activity, mfsManager, action, amount, orderNo, token, msisdn);
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentPurchaseAndRegister).addToBackStack("purchaseAndRegister");
        transaction.commitAllowingStateLoss();

        MfsResponse mfsResponse = new MfsResponse();
        mfsResponse.setResult(true);
        mfsResponse.setLastScreen(9);
        action.onFragmentShown(mfsResponse);
    }

    /**
     * Shows the direct card-entry purchase screen. Nothing is sent until its submit button is
     * pressed.
     */
    public void directPurchase(final FragmentActivity activity, final String token, final String amount, final String orderNo, final IMfsAction action, boolean runAsync) {
        if(runAsync) {
            newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    directPurchaseInner(activity, token, action, orderNo, amount);
                }
            });
            newThread.start();
        }
        else
        {
            directPurchaseInner(activity, token, action, orderNo, amount);
        }
    }

    public static void showPinDialog(final FragmentActivity activity, final MfsClient mfsManager, final String msisdn, final String cardNo,
                                     final IMfsAction action, final String expiryDate, String token, int pinType) {
        // Builds a new PinFragmentRegister, replaces the container contents with it and pushes a
        // "showpin" back-stack entry. Only token and pinType are passed to the fragment. The
        // previous fragmentPinEnter reference is overwritten.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The fragment gets an empty msisdn and extraValue here. The nested showPinDialog inside
        // PinFragmentRegister is the path that carries a real msisdn on to the next PIN screen.
        fragmentPinEnter = PinFragmentRegister.create("", activity, mfsManager, action, token, pinType, "");
        // Each call adds a new "showpin" entry, so a chain of PIN screens stacks up entries until
        // a full pop or the try-count pop removes them.
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentPinEnter).addToBackStack("showpin");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pushes a "completeRegistration" entry and reports lastScreen 10 right after committing. The
     * first CompleteRegistration overload calls this directly on its own thread.
     */
    public static void showCompleteRegistration(final FragmentActivity activity, final MfsClient mfsManager, final IMfsAction action, String msisdn,
                                                String token, String securityCode) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentCompleteRegistration = CompleteRegistrationFragment.create(activity, mfsManager, action, msisdn, token, securityCode);
        transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentCompleteRegistration).addToBackStack("completeRegistration");
        transaction.commitAllowingStateLoss();

        MfsResponse mfsResponse = new MfsResponse();
        mfsResponse.setResult(true);
        mfsResponse.setLastScreen(10);
        action.onFragmentShown(mfsResponse);
    }

    /**
     * matches() requires the whole text to fit Android's PHONE pattern. Every caller here passes
     * the raw field text, without the country code.
     */
    public final static boolean isValidPhoneNumber(CharSequence target) {
        return android.util.Patterns.PHONE.matcher(target).matches();
    }

    // Luhn checksum
    private static boolean validateCardNo(String cardNo) {
        // Each character becomes its digit value through Character.getNumericValue, which returns
        // -1 for characters that have no numeric value.
        char[] cardChar = cardNo.toCharArray();
        int[] cardint = new int[cardChar.length];
        for (int i = 0; i < cardChar.length; i++) {
            cardint[i] = Character.getNumericValue(cardChar[i]);
        }
        // Doubles every second digit, starting one left of the last digit, and subtracts 9 from
        // any result above 9. For "79927398713" the doubled digits are 1→2, 8→16→7, 3→6, 2→4 and
        // 9→18→9. The digits then sum to 70, and 70 % 10 == 0, so the number is accepted.
        for (int i = cardint.length - 2; i > -1; i = i - 2) {
            cardint[i] = cardint[i] * 2;
            if (cardint[i] > 9) {
                cardint[i] = cardint[i] - 9;
            }
        }
        // An empty string leaves the sum at 0 and passes the test, so each caller's own empty
        // check is what rejects "".
        int sum = 0;
        for (int i = 0; i < cardint.length; i++) {
            sum += cardint[i];
        }
        if (sum % 10 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public static form of the routing table used throughout this class, for responses obtained
     * elsewhere. The PIN branches commit on the calling thread, while 5010 is posted to the UI
     * thread.
     */
    public static void askPinAccordingToCode(MfsResponse mfsResponse, final FragmentActivity activity, final IMfsAction action, MfsClient mfsManager) {
        if (mfsResponse.getResponseCode().equals("5001")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
        }
        else if (mfsResponse.getResponseCode().equals("5002")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
        }
        else if (mfsResponse.getResponseCode().equals("5007")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5008")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
        }
        else if (mfsResponse.getResponseCode().equals("5015")) {
            showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
        }
        else if (mfsResponse.getResponseCode().equals("5010")) {
            showPinDialog3D(activity, mfsManager, mfsResponse, action);
        }
        else {
            action.onCompleted(mfsResponse);
        }
    }

    /**
     * Clears every static screen slot and the scan callback, so these fields no longer reference
     * any fragment or view. It neither pops fragments nor stops running threads. Because the slots
     * are static, it affects every MfsRunner.
     */
    public void destroy() {
        fragmentCompleteRegistration = null;
        fragmentRegister = null;
        fragmentSelectCard = null;
        fragmentPinEnter = null;
        fragmentPinEnter3D = null;
        fragmentDirectPurchase = null;
        fragmentChangeMsisdn = null;
        fragmentPurchaseAndRegister = null;
        forgotPasswordFragment = null;
        callback = null;
    }

    /**
     * Screen that hosts an MfsWebView and gives it the response that opened the screen. It has
     * only the four-argument constructor, and create sets the created flag before calling it.
     */
    public static class PinFragment3D extends Fragment {
        private static boolean created = false;
        private FragmentActivity activity;
        private MfsClient mfsManager;
        private MfsWebView webView;
        private final MfsResponse mfsResponse;
        private final IMfsAction action;

        static PinFragment3D create(FragmentActivity activity, final MfsClient mfsManager, final MfsResponse mfsResponse,
                                    final IMfsAction action) {
            created = true;
            return new PinFragment3D(activity, mfsManager, mfsResponse, action);
        }

        /**
         * Reports onCanceled when the screen is detached while Utils disables fragment clearing
         * and the pop flag is false. onCreateView resets that flag to false, so a detach counts as
         * a cancel unless something sets the flag true in between.
         */
        @Override
        public void onDetach() {
            super.onDetach();

            if(Utils.getDisableFragmentClear() && !Utils.getIsFragmentPop()) {
                action.onCanceled();
            }
        }

        /**
         * Reports the screen with result true but sets no lastScreen value, unlike the other
         * screens.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            MfsResponse mfsResponse = new MfsResponse();
            mfsResponse.setResult(true);
            action.onFragmentShown(mfsResponse);
        }

        public PinFragment3D(FragmentActivity activity, MfsClient mfsManager, MfsResponse mfsResponse,
                             final IMfsAction action) {
            this.activity = activity;
            this.mfsManager = mfsManager;
            this.mfsResponse = mfsResponse;
            this.action = action;
        }

        /**
         * Inflates the layout named "pin_enter_3d" and finds the view with the id name "webView".
         * Both are looked up by name in the app package, and the view must be an MfsWebView or the
         * cast fails.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Utils.setIsFragmentPop(false);
            View rootView = inflater.inflate(activity.getResources().getIdentifier("pin_enter_3d", "layout", activity.getPackageName()), container, false);

            webView = (MfsWebView) rootView.findViewById(activity.getResources().getIdentifier("webView", "id", activity.getPackageName()));
            // The web view receives the response, the action, the client and the activity. What it
            // loads and reports is decided inside MfsWebView.
            webView.loadUrl(mfsResponse, action, mfsManager, activity);

            return rootView;
        }
    }

    /**
     * PIN or OTP entry screen whose layout and reported lastScreen depend on pinType: 1 gives
     * "pin_enter_sms" and 2, 2 gives "pin_enter" and 3, 3 gives "pin_set" with a confirm field and
     * 4, and 4 gives "pin_enter_sms_mpass" and 6. Submitting validates the PIN with the server and
     * applies the same routing, so a reply can open another PIN screen on top of this one.
     */
    public static class PinFragmentRegister extends Fragment {
        /**
         * Static and shared by every instance. After any create call it stays true, so the
         * onCreateView guard stops a view only before the first create in the process.
         */
        static boolean created = false;
        TextView resendTimerView;
        CountDownTimer resendCountDown;
        TextView titleView;
        Button submitButton, cancelButton;
        MfsEditText pinEditText;
        /**
         * Set by the cancel button, so onDetach does not report a second onCanceled for the same
         * exit.
         */
        boolean cancelled = false;
        MfsEditText confirmPinEditText;
        MfsClient mfsManager;
        public String msisdn;
        IMfsAction action;
        FragmentActivity activity;
        /**
         * Token sent with validateTransaction and resendOtp. It is set once, from the response
         * that opened this screen, and setToken never reaches this screen.
         */
        String token;
        int pinType;
        String extraValue;

        static PinFragmentRegister create(String msisdn, FragmentActivity activity, final MfsClient mfsManager,
                                          final IMfsAction action, String token, int pinType, String extraValue) {
            created = true;
            return new PinFragmentRegister(msisdn, activity, mfsManager, action, token, pinType, extraValue);
        }

        @Override
        public void onDetach() {
            super.onDetach();

            // All three conditions must hold: clearing is disabled, the cancel button was not
            // used, and the pop flag is false.
            if(Utils.getDisableFragmentClear() && !cancelled && !Utils.getIsFragmentPop()) {
                action.onCanceled();
            }
        }

        /**
         * Cancels the latest resend countdown so its ticks and its finish no longer write to the
         * destroyed view's timer text and button.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (resendCountDown != null) {
                resendCountDown.cancel();
            }
        }

        /**
         * A pinType outside 1 to 4 reports the screen without setting any lastScreen.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            MfsResponse mfsResponse = new MfsResponse();
            mfsResponse.setResult(true);

            if(pinType == 1) {
                mfsResponse.setLastScreen(2);
            }
            else if(pinType == 2) {
                mfsResponse.setLastScreen(3);
            }
            else if(pinType == 3) {
                mfsResponse.setLastScreen(4);
            }
            else if(pinType == 4) {
                mfsResponse.setLastScreen(6);
            }

            action.onFragmentShown(mfsResponse);
        }

        private PinFragmentRegister(String msisdn, FragmentActivity activity, final MfsClient mfsManager,
                                    final IMfsAction action, String token, int pinType, String extraValue) {
            this.mfsManager = mfsManager;
            this.msisdn = msisdn;
            this.action = action;
            this.activity = activity;
            this.token = token;
            this.pinType = pinType;
            this.extraValue = extraValue;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Resets the pop flag that onDetach checks, so a later detach counts as a cancel
            // unless the flag is set again.
            Utils.setIsFragmentPop(false);
            if (!created) {
                return null;
            }
            // "pin_enter" is also the fallback layout when pinType is outside 1 to 4.
            String layout = "pin_enter";
            if(pinType==1) {
                layout = "pin_enter_sms";
            }
            else if(pinType==2) {
                layout = "pin_enter";
            }
            else if(pinType==3) {
                layout = "pin_set";
            }
            else if(pinType==4) {
                layout = "pin_enter_sms_mpass";
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier(layout, "layout", activity.getPackageName()), container, false);

            // The "pin" view must be exactly an MfsEditText. "confirmPin" is checked and used only
            // when pinType is 3, so other layouts need not contain it.
            int editTextId = activity.getResources().getIdentifier("pin", "id", activity.getPackageName());
            int editText2Id = activity.getResources().getIdentifier("confirmPin", "id", activity.getPackageName());
            if(!rootView.findViewById(editTextId).getClass().getName().equals(MfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            if(pinType==3) {
                if(!rootView.findViewById(editText2Id).getClass().getName().equals(MfsEditText.class.getName())) {
                    throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
                }
                confirmPinEditText = (MfsEditText) rootView.findViewById(editText2Id);
            }
            pinEditText = (MfsEditText) rootView.findViewById(editTextId);

            submitButton = rootView.findViewById(activity.getResources().getIdentifier("btnPurchase", "id", activity.getPackageName()));
            titleView = rootView.findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));

            // If btnCancel has no id (getIdentifier returns 0) or no view, the screen has no
            // cancel button, and a cancel is then reported only through onDetach.
            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());
            if(cancelButtonId!=0) {
             cancelButton = (Button) rootView.findViewById(cancelButtonId);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The exit is marked before the callback, so the onDetach that may
                            // follow does not report it again.
                            cancelled = true;
                            action.onCanceled();
                        }
                    });
                }
            }

            // The resend button and its timer are optional. The countdown starts only when both
            // btnResend and resendTimer exist, and without the timer view the button is never
            // disabled.
            int resendId = activity.getResources().getIdentifier("btnResend", "id", activity.getPackageName());
            resendTimerView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("resendTimer", "id", activity.getPackageName()));
            if(resendId!=0) {
            final Button resendButton = (Button) rootView.findViewById(resendId);
            if (resendButton != null) {
                if (resendTimerView != null) {
                    // The first countdown starts as soon as the view is built, so the resend
                    // button stays disabled for its first 180 seconds.
                    resendCountDown = startTimer(resendTimerView, resendButton, action);
                }
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // resendOtp runs on a new thread. Its response is labelled with this
                        // screen's lastScreen and delivered through onFragmentShown rather than
                        // onCompleted, and a new countdown then disables the button again.
                        action.onShowProgress();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final MfsResponse mfsResponse = mfsManager.resendOtp(msisdn, token);
                                if (pinType == 1) {
                                    mfsResponse.setLastScreen(2);
                                } else if (pinType == 2) {
                                    mfsResponse.setLastScreen(3);
                                } else if (pinType == 3) {
                                    mfsResponse.setLastScreen(4);
                                } else if (pinType == 4) {
                                    mfsResponse.setLastScreen(6);
                                }
                                // The callback and the timer touch views, so they are posted back
                                // to the UI thread through the fragment's current activity.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        action.onFragmentShown(mfsResponse);
                                        if (resendTimerView != null) {
                                            // Overwrites resendCountDown with the new timer so
                                            // that onDestroyView cancels the latest one. The
                                            // previous timer has already finished, because the
                                            // button stays disabled until that timer's onFinish.
                                            resendCountDown = startTimer(resendTimerView, resendButton, action);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
                }
            }

            // For pinType 3, the check that the two PINs match runs on the UI thread before any
            // thread starts. The length check and the server call run on a worker thread.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onShowProgress();
                    // For pinType 3 the two fields must match exactly, so "1234" and "1243" give
                    // E_PINS_DONT_MATCH. onShowProgress has already fired by this point.
                    if (pinType==3 && !pinEditText.getText().toString().equals(confirmPinEditText.getText().toString())) {
                        MfsResponse mfsResponse = new MfsResponse();
                        mfsResponse.setResponseCode("E_PINS_DONT_MATCH");
                        mfsResponse.setResponseDescription("Pins don't match");
                        mfsResponse.setResult(false);
                        mfsResponse.setMsisdn(msisdn);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The PIN text is read on the worker thread, after the click handler
                            // has returned.
                            String pin = pinEditText.getText().toString();
                            MfsResponse mfsResponse;
                            // Only 4- or 6-character PINs reach the server. For example "12345"
                            // ends with E_PINS_LENGTH, and msisdn is stamped on that error too.
                            if ((pin.length() == 4) || (pin.length() == 6)) {
                                mfsResponse = mfsManager.validateTransaction(msisdn, token, pin);
                                // msisdn is stamped on every server reply before routing, so the
                                // host gets it back with the final result.
                                mfsResponse.setMsisdn(msisdn);
                                if (mfsResponse.getResponseCode().equals("5001")) {
                                    // These calls use the nested showPinDialog, which passes this
                                    // screen's msisdn to the next PIN screen instead of an empty
                                    // one.
                                    showPinDialog(msisdn, activity, mfsResponse.getToken(), action, 1);
                                } else if (mfsResponse.getResponseCode().equals("5002")) {
                                    showPinDialog(msisdn, activity, mfsResponse.getToken(), action, 2);
                                } else if (mfsResponse.getResponseCode().equals("5015")) {
                                    showPinDialog(msisdn, activity, mfsResponse.getToken(), action, 3);
                                } else if (mfsResponse.getResponseCode().equals("5007")) {
                                    showPinDialog(msisdn, activity, mfsResponse.getToken(), action, 4);
                                } else if (mfsResponse.getResponseCode().equals("5008")) {
                                    showPinDialog(msisdn, activity, mfsResponse.getToken(), action, 4);
                                } else if (mfsResponse.getResponseCode().equals("5010")) {
                                    showPinDialog3D(activity, mfsManager, mfsResponse, action);
                                } else {
                                    // For codes 1422, 1402 and 1403, the back-stack entries above
                                    // the bottom one are popped one at a time from the top, and
                                    // the response is flagged pinTryCountExceeded. With 3 entries,
                                    // i takes the values 2 and then 1, so entry 0 stays. The flag
                                    // is set even when Utils disables clearing and nothing is
                                    // popped.
                                    if (mfsResponse.getResponseCode().equals("1422") ||
                                            mfsResponse.getResponseCode().equals("1402") || mfsResponse.getResponseCode().equals("1403")) {
                                        FragmentManager fm = activity.getSupportFragmentManager();
                                        int count = fm.getBackStackEntryCount();
                                        for (int i = count - 1; i > 0; --i) {
                                            int entryId = fm.getBackStackEntryAt(i).getId();
                                            if (!Utils.getDisableFragmentClear()) {
                                                fm.popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        }
                                        mfsResponse.setPinTryCountExceeded(true);
                                    } else {
                                        // Any other final answer pops the whole back stack only
                                        // when the result is true and clearing is enabled. A
                                        // failed answer keeps this screen in place.
                                        FragmentManager fm = activity.getSupportFragmentManager();
                                        if (mfsResponse.getResult() && !Utils.getDisableFragmentClear()) {
                                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        }
                                    }
                                    action.onCompleted(mfsResponse);
                                }
                            } else {
                                mfsResponse = new MfsResponse();
                                mfsResponse.setResponseCode("E_PINS_LENGTH");
                                mfsResponse.setResponseDescription("Pin length should be 6");
                                mfsResponse.setResult(false);
                                mfsResponse.setMsisdn(msisdn);
                                action.onCompleted(mfsResponse);
                                return;
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }

        /**
         * Same as the static showPinDialog, but it carries msisdn forward and uses this screen's
         * client. It also writes the shared fragmentPinEnter slot.
         */
        private void showPinDialog(final String msisdn, FragmentActivity activity, String token, final IMfsAction action, int pinType) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentPinEnter = PinFragmentRegister.create(msisdn, activity, mfsManager, action, token, pinType, "");
            transaction.replace(activity.getResources().getIdentifier(Utils.getFragmentContainerLayoutName(), "id", activity.getPackageName()), fragmentPinEnter).addToBackStack("showpin");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Card-naming screen that finishes a registration with msisdn, token and securityCode. On
     * submit it repeats the checks and routing of the second CompleteRegistration overload. It
     * sends no onFragmentShown itself; showCompleteRegistration does that with lastScreen 10.
     */
    public static class CompleteRegistrationFragment extends Fragment {
        static boolean created = false;
        TextView cardNameView;
        Button completeButton, cancelButton;
        MfsClient mfsManager;
        public String msisdn;
        IMfsAction action;
        FragmentActivity activity;
        String securityCode;
        String token;

        static CompleteRegistrationFragment create(FragmentActivity activity, final MfsClient mfsManager,
                                                   final IMfsAction action, String msisdn, String token, String securityCode) {
            created = true;
            return new CompleteRegistrationFragment(activity, mfsManager, action, msisdn, token, securityCode);
        }

        private CompleteRegistrationFragment(FragmentActivity activity, final MfsClient mfsManager,
                                             final IMfsAction action, String msisdn, String token, String securityCode) {
            this.mfsManager = mfsManager;
            this.msisdn = msisdn;
            this.action = action;
            this.activity = activity;
            this.token = token;
            this.securityCode = securityCode;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (!created) {
                return null;
            }
            String layout = "complete_registration";
            View rootView = inflater.inflate(activity.getResources().getIdentifier(layout, "layout", activity.getPackageName()), container, false);

            // The "cardName" view is cast to MfsEditText, so a view of another type there throws
            // ClassCastException while the view is being built.
            cardNameView = (MfsEditText) rootView.findViewById(activity.getResources().getIdentifier("cardName", "id", activity.getPackageName()));

            completeButton = rootView.findViewById(activity.getResources().getIdentifier("btnComplete", "id", activity.getPackageName()));

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());
            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            // The card name is read on the worker thread, after onShowProgress. The rest follows
            // the CompleteRegistration overload that takes a card name.
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onShowProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String cardName = cardNameView.getText().toString();
                            // Fewer than 2 characters ends with E_CARD_NAME_EMPTY, and no server
                            // call is made.
                            if(cardName.length()<2) {
                                MfsResponse mfsResponse = new MfsResponse();
                                mfsResponse.setResponseCode("E_CARD_NAME_EMPTY");
                                mfsResponse.setResponseDescription("Card name should be at least 2 chars length");
                                mfsResponse.setResult(false);
                                mfsResponse.setMsisdn(msisdn);
                                action.onCompleted(mfsResponse);
                                return;
                            }

                            MfsResponse mfsResponse = mfsManager.completeRegistration(msisdn, token, securityCode, cardName);
                            mfsResponse.setMsisdn(msisdn);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                            }
                            else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                            }
                            else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                            }
                            else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            } else {
                                FragmentManager fm = activity.getSupportFragmentManager();
                                if (mfsResponse.getResult()) {
                                    if(!Utils.getDisableFragmentClear()) {
                                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                }
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }
    }


    /**
     * Form that replaces the user's phone number. Old and new numbers are built as country code
     * plus raw field text, both are validated, and then updateUser is sent with the field name
     * "MSISDN" and its reply routed. Validation runs in the click handler on the UI thread; only
     * the server call is threaded.
     */
    public static class ChangeMsisdnFragment extends Fragment {
        static boolean created = false;
        /**
         * Both are filled from the fields on submit. The old number is sent twice: as the current
         * value and as the msisdn.
         */
        public String oldMsisdn, newMsisdn;
        Button submitButton, cancelButton;
        MaskedMfsEditText oldMsisdnField, newMsisdnField;
        MfsClient mfsManager;
        IMfsAction action;
        FragmentActivity activity;
        String token;
        public String extraValue;


        static ChangeMsisdnFragment create(FragmentActivity activity, final MfsClient mfsManager,
                                         final IMfsAction action, String token) {
            created = true;
            return new ChangeMsisdnFragment(activity, mfsManager, token, action);
        }

        private ChangeMsisdnFragment(FragmentActivity activity, final MfsClient mfsManager,
                                     String token, final IMfsAction action) {
            this.mfsManager = mfsManager;
            this.action = action;
            this.activity = activity;
            this.token = token;
            this.extraValue = extraValue;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (!created) {
                return null;
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier("change_msisdn", "layout", activity.getPackageName()), container, false);

            submitButton = rootView.findViewById(activity.getResources().getIdentifier("btnSubmit", "id", activity.getPackageName()));

            // getIdentifier returns 0 for an unknown name instead of throwing. The catch only
            // covers an exception from the resource lookup itself.
            int msisdnOldId = 0;
            try {
                msisdnOldId = activity.getResources().getIdentifier("mobileNoOld", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            // Exact class-name check: the old-number view must be a MaskedMfsEditText, not a
            // subclass.
            if(!rootView.findViewById(msisdnOldId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            oldMsisdnField = null;
            if(msisdnOldId != 0) {
                oldMsisdnField = (MaskedMfsEditText) rootView.findViewById(msisdnOldId);
            }

            int msisdnNewId = 0;
            try {
                msisdnNewId = activity.getResources().getIdentifier("mobileNoNew", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            if(!rootView.findViewById(msisdnNewId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            newMsisdnField = null;
            if(msisdnNewId != 0) {
                newMsisdnField = (MaskedMfsEditText) rootView.findViewById(msisdnNewId);
            }

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());
            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One response object is reused for whichever check fails first, and the
                    // handler returns right after reporting it.
                    MfsResponse mfsResponse = new MfsResponse();
                    action.onShowProgress();
                    if(oldMsisdnField != null) {
                        // The country code is prepended to the raw text, so a raw "5550100"
                        // becomes the code followed by "5550100". The validity test below runs on
                        // the raw text alone.
                        String newText = Utils.getCountryCode() + oldMsisdnField.getRawText();
                        if (!newText.equals("")) {
                            oldMsisdn = newText;
                        }

                        if(!isValidPhoneNumber(oldMsisdnField.getRawText())) {
                            mfsResponse.setResponseCode("E_MOBILE_NO_INVALID");
                            mfsResponse.setResponseDescription("Mobile no is invalid");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    // Catches a number that is only the country code, which means the raw field
                    // was empty.
                    if (oldMsisdn.equals(Utils.getCountryCode())) {
                        mfsResponse.setResponseCode("E_MOBILE_NO_EMPTY");
                        mfsResponse.setResponseDescription("Mobile no is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    if(newMsisdnField != null) {
                        String newText = Utils.getCountryCode() + newMsisdnField.getRawText();
                        if (!newText.equals("")) {
                            newMsisdn = newText;
                        }
                        if(!isValidPhoneNumber(newMsisdnField.getRawText())) {
                            mfsResponse.setResponseCode("E_MOBILE_NO_INVALID");
                            mfsResponse.setResponseDescription("Mobile no is invalid");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    if (newMsisdn.equals(Utils.getCountryCode())) {
                        mfsResponse.setResponseCode("E_MOBILE_NO_EMPTY");
                        mfsResponse.setResponseDescription("Mobile no is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    // Only the server call runs off the UI thread. Routing includes 5015, as in
                    // the private updateUser.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The field name is "MSISDN", the old number is used both as the old
                            // value and as the msisdn, and the new number is the new value.
                            MfsResponse mfsResponse = mfsManager.updateUser(oldMsisdn, newMsisdn, "MSISDN", oldMsisdn, token);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                            }
                            else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                            }
                            else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                            }
                            else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            } else {
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }
    }

    /**
     * Reset form that takes a phone number and the last 4 or 6 card digits, sends them with
     * reference and verifyCode through forgotPassword, and routes the reply. msisdn starts as the
     * value passed to create and is replaced from the mobileNo field when that field exists.
     */
    public static class ForgotPasswordFragment extends Fragment {
        static boolean created = false;
        public String msisdn;
        Button submitButton, cancelButton;MfsClient mfsManager;
        MaskedMfsEditText cardNumberField;
        MaskedMfsEditText mobileNoField;
        IMfsAction action;
        FragmentActivity activity;
        String verifyCode;
        String reference;

        static ForgotPasswordFragment create(FragmentActivity activity, final MfsClient mfsManager, String msisdn, String verifyCode, String reference,
                                         final IMfsAction action) {
            created = true;
            return new ForgotPasswordFragment(activity, mfsManager, msisdn, verifyCode, reference, action);
        }

        private ForgotPasswordFragment(FragmentActivity activity, final MfsClient mfsManager, String msisdn, String verifyCode, String reference,
                                     final IMfsAction action) {
            this.mfsManager = mfsManager;
            this.msisdn = msisdn;
            this.action = action;
            this.activity = activity;
            this.verifyCode = verifyCode;
            this.reference = reference;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (!created) {
                return null;
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier("forgot_password", "layout", activity.getPackageName()), container, false);

            submitButton = rootView.findViewById(activity.getResources().getIdentifier("btnSubmit", "id", activity.getPackageName()));

            // The "number" view must be exactly a MaskedMfsEditText. "mobileNo" is optional, and
            // an id of 0 leaves mobileNoField null.
            int cardNumberFieldId = activity.getResources().getIdentifier("number", "id", activity.getPackageName());

            int mobileNoFieldId = 0;
            try {
                mobileNoFieldId = activity.getResources().getIdentifier("mobileNo", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            if(!rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            mobileNoField = null;
            if(mobileNoFieldId != 0) {
                mobileNoField = (MaskedMfsEditText) rootView.findViewById(mobileNoFieldId);
            }

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());
            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);
                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            cardNumberField = (MaskedMfsEditText) rootView.findViewById(cardNumberFieldId);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MfsResponse mfsResponse = new MfsResponse();
                    action.onShowProgress();
                    if(mobileNoField != null) {
                        // With a mobile field, msisdn becomes the country code plus the raw text,
                        // and the raw text must pass isValidPhoneNumber. Without one, the msisdn
                        // given to create is used, subject only to the check below.
                        String newText = Utils.getCountryCode() + mobileNoField.getRawText();
                        if (!newText.equals("")) {
                            msisdn = newText;
                        }
                        if(!isValidPhoneNumber(mobileNoField.getRawText())) {
                            mfsResponse.setResponseCode("E_MOBILE_NO_INVALID");
                            mfsResponse.setResponseDescription("Mobile no is invalid");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    // A msisdn equal to just the country code means an empty number, so
                    // E_MOBILE_NO_EMPTY is reported and no request is sent.
                    if (msisdn.equals(Utils.getCountryCode())) {
                        mfsResponse.setResponseCode("E_MOBILE_NO_EMPTY");
                        mfsResponse.setResponseDescription("Mobile no is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    String cardNumber = cardNumberField.getRawText();
                    if (cardNumber.equals("")) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_EMPTY");
                        mfsResponse.setResponseDescription("Card number is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // Only 4 or 6 characters are accepted: "1234" and "123456" pass, while "12345"
                    // gets E_CARD_NUMBER_INVALID.
                    if ((cardNumber.length() != 4) && (cardNumber.length() != 6)) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_INVALID");
                        mfsResponse.setResponseDescription("Enter last 4 or 6 digits of card number");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // cardNumber is captured from the click handler. verifyCode and
                            // reference are the values fixed when the screen was created.
                            MfsResponse mfsResponse = mfsManager.forgotPassword(msisdn, reference, cardNumber, verifyCode);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 1);
                            }
                            else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 2);
                            }
                            else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 3);
                            }
                            else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            } else {
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }
    }

    /**
     * Pays with a newly typed card and saves it under a card name in one request. The submit
     * button follows the terms checkbox and the card number must pass the digit checksum. Month
     * and year are joined into one four-digit string and a CVC of 3 or 4 characters is required
     * before purchaseAndRegister runs on a worker.
     */
    public static class PurchaseAndRegisterFragment extends Fragment {
        static boolean created = false;
        Button submitButton, cancelButton, scanButton;
        MfsClient mfsManager;
        MaskedMfsEditText cardNumberField;
        EditText cardNameField;
        EditText cvcField;
        MfsSpinner expMonthSpinner, expYearSpinner;
        MaskedMfsEditText mobileNoField;
        CheckBox termsCheckBox;
        TextView termsLinkView;
        EditText cardHolderField;
        IMfsAction action;
        FragmentActivity activity;
        String token;
        String orderNo;
        String msisdn;
        String amount;

        static PurchaseAndRegisterFragment create(FragmentActivity activity, final MfsClient mfsManager,
                                                  final IMfsAction action, String amount, String orderNo, String token, String msisdn) {
            created = true;
            return new PurchaseAndRegisterFragment(activity, mfsManager, amount, action, orderNo, token, msisdn);
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * No-argument constructor, which the fragment framework uses when it recreates a fragment.
         * An instance built this way has no client, action or activity set.
         */
        public PurchaseAndRegisterFragment() {

        }

        private PurchaseAndRegisterFragment(FragmentActivity activity, final MfsClient mfsManager,
                                            String amount, final IMfsAction action, String orderNo, String token, String msisdn) {
            this.mfsManager = mfsManager;
            this.action = action;
            this.activity = activity;
            this.token = token;
            this.amount = amount;
            // No merchant id is kept here; the purchase sends the one in Utils beside the order
            // number.
            this.orderNo = orderNo;
            this.msisdn = msisdn;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (!created) {
                return null;
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier("purchase_and_register", "layout", activity.getPackageName()), container, false);

            submitButton = rootView.findViewById(activity.getResources().getIdentifier("btnPurchase", "id", activity.getPackageName()));

            // A non-empty submit label from Utils replaces the button text from the layout.
            if (Utils.getSubmitButtonName()!=null && !Utils.getSubmitButtonName().equalsIgnoreCase("")) {
                submitButton.setText(Utils.getSubmitButtonName());
            }
            // The button is made unclickable first; the terms checkbox state applied below decides
            // its final enabled and clickable state.
            submitButton.setClickable(false);

            termsCheckBox = rootView.findViewById(activity.getResources().getIdentifier("checkTerms", "id", activity.getPackageName()));

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());

            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);

                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            termsLinkView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("checkTermsLink", "id", activity.getPackageName()));

            // Tapping the terms link asks the host to show the terms through
            // onShowTermsAndConditions; this screen shows nothing itself.
            termsLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onShowTermsAndConditions();
                }
            });

            int expMonthId = activity.getResources().getIdentifier("expMonth", "id", activity.getPackageName());
            int expYearId = activity.getResources().getIdentifier("expYear", "id", activity.getPackageName());

            // Both expiry views must be exactly MfsSpinner. They are checked before anything else
            // reads them, and a failure throws while the view is being built.
            if(!rootView.findViewById(expMonthId).getClass().getName().equals(MfsSpinner.class.getName()) ||
                    !rootView.findViewById(expYearId).getClass().getName().equals(MfsSpinner.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }

            int cardNumberFieldId = activity.getResources().getIdentifier("number", "id", activity.getPackageName());

            int mobileNoFieldId = 0;
            try {
                mobileNoFieldId = activity.getResources().getIdentifier("mobileNo", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            mobileNoField = null;
            if(mobileNoFieldId != 0) {
                mobileNoField = (MaskedMfsEditText) rootView.findViewById(mobileNoFieldId);

                if (mobileNoField != null) {
                    // When the mobile field loses focus holding a valid raw number, the host
                    // receives the full number with country code; an invalid number is not
                    // reported. This does not change the msisdn sent on submit, which stays the
                    // one given to create.
                    mobileNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (isValidPhoneNumber(mobileNoField.getRawText())) {
                                    action.onMobileNoEntered(Utils.getCountryCode() + mobileNoField.getRawText());
                                }
                            }
                        }
                    });
                }
            }

            int cardHolderId = 0;
            try {
                cardHolderId = activity.getResources().getIdentifier("cardHolderName", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            // The cardholder, card-name and CVC fields are optional, and a missing id or view
            // leaves the field null. A view of another type makes the cast throw
            // ClassCastException, which the catch swallows, so the field also stays null.
            try {
            cardHolderField = (EditText) rootView.findViewById(cardHolderId);
            } catch (Exception ex) {

            }

            int cardNameId = 0;
            try {
                cardNameId = activity.getResources().getIdentifier("cardName", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cardNameField = (EditText) rootView.findViewById(cardNameId);
            } catch (Exception ex) {

            }

            int cvcFieldId = 0;
            try {
                cvcFieldId = activity.getResources().getIdentifier("cvc", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cvcField = (EditText) rootView.findViewById(cvcFieldId);
            } catch (Exception ex) {

            }

            if (!rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            expMonthSpinner = (MfsSpinner) rootView.findViewById(expMonthId);
            expYearSpinner = (MfsSpinner) rootView.findViewById(expYearId);

            cardNumberField = (MaskedMfsEditText) rootView.findViewById(cardNumberFieldId);
            // Card-type callback from the number field: a space reports type 0, the digits 4, 5, 3
            // and 6 report types 1 to 4, and anything else reports 5. The first-six-digits and
            // cancel-installment events are passed straight to the host.
            cardNumberField.setCardTypeCallback(new ICardTypeCallback() {
                @Override
                public void getFirstChar(char c) {
                    if(c==' ') {
                        action.onGetCardType(0);
                    }
                    else if(c=='4') {
                        action.onGetCardType(1);
                    }
                    else if(c=='5') {
                        action.onGetCardType(2);
                    }
                    else if(c=='3') {
                        action.onGetCardType(3);
                    }
                    else if(c=='6') {
                        action.onGetCardType(4);
                    }
                    else {
                        action.onGetCardType(5);
                    }
                }

                @Override
                public void getFirst6Chars(String chars6) {
                    action.onGetFirst6Digits(chars6);
                }

                @Override
                public void cancelInstallment() {
                    action.onCancelInstallment();
                }
            });

            // The button state starts out matching the checkbox, and the listener keeps it
            // matching on every later change.
            submitButton.setEnabled(termsCheckBox.isChecked());
            submitButton.setClickable(termsCheckBox.isChecked());
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    submitButton.setEnabled(isChecked);
                    submitButton.setClickable(isChecked);
                }
            });

            // The CVC is read through a TextView lookup of the same "cvc" id. A layout without
            // that view skips the CVC check and sends an empty CVC.
            final TextView cvcView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("cvc", "id", activity.getPackageName()));

            int scanButtonId = activity.getResources().getIdentifier("btnScanCard", "id", activity.getPackageName());

            if(scanButtonId!=0) {
                scanButton = (Button) rootView.findViewById(scanButtonId);

                if (scanButton != null) {
                    scanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the masked-field overload of scanCard to fill this form's
                            // number and expiry spinners.
                            scanCard(activity, cardNumberField, expMonthSpinner, expYearSpinner, action);
                        }
                    });
                }
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MfsResponse mfsResponse = new MfsResponse();
                    // The checkbox is tested again at click time. An unchecked box gives
                    // E_CHECK_TERMS_REQUIRED before any progress call.
                    if (!termsCheckBox.isChecked()) {
                        mfsResponse.setResponseCode("E_CHECK_TERMS_REQUIRED");
                        mfsResponse.setResponseDescription("Please check Terms&Conditions");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    action.onShowProgress();
                    String cardNo = cardNumberField.getRawText();
                    if (cardNo.equals("")) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_EMPTY");
                        mfsResponse.setResponseDescription("Card number is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // validateCardNo applies the digit checksum to the raw card number; a number
                    // that fails gets E_CARD_NUMBER_INVALID.
                    if (!validateCardNo(cardNo)) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_INVALID");
                        mfsResponse.setResponseDescription("Card number is invalid");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    String cardHolderName = "";
                    if(cardHolderField != null)
                    {
                        cardHolderName = cardHolderField.getText().toString();
                    }
                    String cardName = "";
                    if(cardNameField != null)
                    {
                        cardName = cardNameField.getText().toString();
                    }

                        if (cardHolderField != null && cardHolderName.equals("") && !termsCheckBox.isChecked()) {
                            mfsResponse.setResponseCode("E_CARD_HOLDER_NAME_EMPTY");
                            mfsResponse.setResponseDescription("Cardholder name is empty");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }

                    // Saving needs a card name, so an empty one stops here. The box is always
                    // checked at this point, because an unchecked box returned earlier.
                    if (cardName.equals("") && termsCheckBox.isChecked()) {
                        mfsResponse.setResponseCode("E_CARD_NAME_EMPTY");
                        mfsResponse.setResponseDescription("Card name is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // Both texts are read before the checks. getSelectedItemId() == 0 treats the
                    // first adapter item as no choice, because ArrayAdapter item ids equal
                    // positions, so position 0 must hold a placeholder.
                    String cardExpYear = expYearSpinner.getSelectedItem().toString();
                    String cardExpMonth = expMonthSpinner.getSelectedItem().toString();
                    if (cardExpMonth.equals("") || (expMonthSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_MONTH_EMPTY");
                        mfsResponse.setResponseDescription("Expire month is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    if (cardExpYear.equals("") || (expYearSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_YEAR_EMPTY");
                        mfsResponse.setResponseDescription("Expire year is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // Expiry is sent as YYMM
                    if (cardExpYear.length() == 4) {
                        // A four-digit year keeps its last two digits, so "2027" becomes "27". A
                        // two-digit year such as "27" is kept as it is.
                        cardExpYear = cardExpYear.substring(2, 4);
                    }
                    // The month is zero-padded and appended, so "3" becomes "03" and the result is
                    // "2703". parseInt needs digits, so a non-numeric month item throws
                    // NumberFormatException.
                    cardExpMonth = String.format("%02d", Integer.parseInt(cardExpMonth));
                    cardExpYear += cardExpMonth;

                    String cvc = "";
                    if(cvcView != null) {
                        cvc = cvcView.getText().toString();
                        // CVC length (3..4) is enforced, since the card pays now.
                        if (!(cvc.length() >= 3 && cvc.length() <= 4)) {
                            mfsResponse.setResponseCode("CVV_IS_EMPTY");
                            mfsResponse.setResponseDescription("CVV/CVC2 is empty");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    String finalCardExpYear = cardExpYear;
                    // An empty amount from create falls back to Utils.getAmount at submit time, so
                    // the value current at the click is used.
                    final String pAmount = "".equals(amount) ? Utils.getAmount() : amount;

                    final String finalCvc = cvc;
                    final String finalCardName = cardName;
                    final String finalCardHolderName = cardHolderName;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The merchant id comes from Utils, and the expiry is the four-digit
                            // year-month string built above. All routing for this reply happens on
                            // this worker thread.
                            MfsResponse mfsResponse = mfsManager.purchaseAndRegister(token, pAmount,
                                    Utils.getMacroMerchantId(), orderNo, msisdn, finalCvc, cardNo, finalCardExpYear,
                                    finalCardName, finalCardHolderName);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", cardNo, action, finalCardExpYear, mfsResponse.getToken(), 1);
                            } else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", cardNo, action, finalCardExpYear, mfsResponse.getToken(), 2);
                            } else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", cardNo, action, finalCardExpYear, mfsResponse.getToken(), 3);
                            } else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            } else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", cardNo, action, finalCardExpYear, mfsResponse.getToken(), 4);
                            } else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            } else {
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }
    }

    /**
     * Purchase with a newly typed card, without saving it. The host can supply the submit button,
     * the terms checkbox and the terms link through Utils instead of the layout, and the number
     * field may be either masked type. After its checks it calls directPurchase on a worker thread
     * and routes the reply.
     */
    public static class DirectPurchaseFragment extends Fragment {
        static boolean created = false;
        Button submitButton, cancelButton, scanButton;
        MfsClient mfsManager;
        MaskedMfsEditText cardNumberField;
        MaskedMfsIconEditText iconCardNumberField;
        EditText cvcField;
        MfsSpinner expMonthSpinner, expYearSpinner;
        CheckBox termsCheckBox;
        TextView termsLinkView;
        EditText cardHolderField;
        IMfsAction action;
        FragmentActivity activity;
        String token;
        String extraValue;
        String amount;
        String orderNo;

        static DirectPurchaseFragment create(FragmentActivity activity, final MfsClient mfsManager,
                                         final IMfsAction action, String amount, String orderNo, String token) {
            created = true;
            return new DirectPurchaseFragment(activity, mfsManager, amount, action, orderNo, token);
        }

        public void setToken(String token) {
            this.token = token;
        }

        public DirectPurchaseFragment() {

        }

        private DirectPurchaseFragment(FragmentActivity activity, final MfsClient mfsManager,
                                     String amount, final IMfsAction action, String orderNo, String token) {
            this.mfsManager = mfsManager;
            this.action = action;
            this.activity = activity;
            this.token = token;
            this.extraValue = extraValue;
            this.amount = amount;
            this.orderNo = orderNo;
        }

        @Override
        public void onDetach() {
            super.onDetach();

            // Same cancel-on-detach rule as the register and PIN screens: clearing disabled and
            // the pop flag false.
            if(Utils.getDisableFragmentClear() && !Utils.getIsFragmentPop()) {
                action.onCanceled();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Reports lastScreen 8 once the view exists. directPurchaseInner sends no separate
            // onFragmentShown.
            MfsResponse mfsResponse = new MfsResponse();
            mfsResponse.setResult(true);
            mfsResponse.setLastScreen(8);
            action.onFragmentShown(mfsResponse);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Utils.setIsFragmentPop(false);
            if (!created) {
                return null;
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier("direct_purchase", "layout", activity.getPackageName()), container, false);

            int submitButtonId = activity.getResources().getIdentifier("btnPurchase", "id", activity.getPackageName());
            // A button supplied through Utils replaces the button from the layout. Either way it
            // starts disabled until the checkbox state is applied further down.
            if (Utils.getSubmitButton()==null) {
                submitButton = rootView.findViewById(submitButtonId);
            }
            else
            {
                submitButton = Utils.getSubmitButton();
            }
            submitButton.setEnabled(false);
            submitButton.setClickable(false);

            int termsCheckBoxId = activity.getResources().getIdentifier("checkTerms", "id", activity.getPackageName());
            // Same host override for the checkbox: a checkbox from Utils takes the place of the
            // layout's checkTerms.
            if (Utils.getAcceptTermsCheckBox()==null) {
                termsCheckBox = rootView.findViewById(termsCheckBoxId);
            }
            else
            {
                termsCheckBox = Utils.getAcceptTermsCheckBox();
            }

            if(termsCheckBox!=null) {
                // This listener is replaced further down, because a CompoundButton keeps only one
                // checked-change listener.
                termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        action.onCheckTermsChanged(isChecked);
                    }
                });
            }

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());

            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);

                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            int termsLinkId = activity.getResources().getIdentifier("checkTermsLink", "id", activity.getPackageName());
            // A terms link from Utils takes the place of the layout's checkTermsLink. Whichever is
            // chosen gets the onShowTermsAndConditions listener.
            if(Utils.getAcceptTermsLink()==null) {
                termsLinkView = (TextView) rootView.findViewById(termsLinkId);
            }
            else
            {
                termsLinkView = Utils.getAcceptTermsLink();
            }

            termsLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onShowTermsAndConditions();
                }
            });

            int expMonthId = activity.getResources().getIdentifier("expMonth", "id", activity.getPackageName());
            int expYearId = activity.getResources().getIdentifier("expYear", "id", activity.getPackageName());

            int cardNumberFieldId = activity.getResources().getIdentifier("number", "id", activity.getPackageName());

            int cardHolderId = 0;
            try {
                cardHolderId = activity.getResources().getIdentifier("cardHolderName", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cardHolderField = (EditText) rootView.findViewById(cardHolderId);
            } catch (Exception ex) {

            }

            int cvcFieldId = 0;
            try {
                cvcFieldId = activity.getResources().getIdentifier("cvc", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cvcField = (EditText) rootView.findViewById(cvcFieldId);
            } catch (Exception ex) {

            }

            // The number view must be exactly one of the two masked types. cardNumberField is set
            // for MaskedMfsEditText and iconCardNumberField otherwise, so only one of them is
            // non-null.
            if (!rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName()) &&
                    !rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsIconEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            // The spinners are optional here. A view of another type throws inside the cast, the
            // catch swallows it, and the spinner stays null; expiry then comes from Utils.
            try {
                expMonthSpinner = (MfsSpinner) rootView.findViewById(expMonthId);
                expYearSpinner = (MfsSpinner) rootView.findViewById(expYearId);
            }
            catch (Exception e) {

            }

            if(rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                cardNumberField = (MaskedMfsEditText) rootView.findViewById(cardNumberFieldId);
            }
            if(cardNumberField == null) {
                iconCardNumberField = (MaskedMfsIconEditText) rootView.findViewById(cardNumberFieldId);
            }

            if(cardNumberField != null) {
                cardNumberField.setCardTypeCallback(new ICardTypeCallback() {
                    @Override
                    public void getFirstChar(char c) {
                        if (c == ' ') {
                            action.onGetCardType(0);
                        } else if (c == '4') {
                            action.onGetCardType(1);
                        } else if (c == '5') {
                            action.onGetCardType(2);
                        } else if (c == '3') {
                            action.onGetCardType(3);
                        } else if (c == '6') {
                            action.onGetCardType(4);
                        } else {
                            action.onGetCardType(5);
                        }
                    }

                    @Override
                    public void getFirst6Chars(String chars6) {
                        action.onGetFirst6Digits(chars6);
                    }

                    @Override
                    public void cancelInstallment() {
                        action.onCancelInstallment();
                    }
                });
            }

            else if(iconCardNumberField != null) {
                iconCardNumberField.setCardTypeCallback(new ICardTypeCallback() {
                    @Override
                    public void getFirstChar(char c) {
                        if (c == ' ') {
                            action.onGetCardType(0);
                        } else if (c == '4') {
                            action.onGetCardType(1);
                        } else if (c == '5') {
                            action.onGetCardType(2);
                        } else if (c == '3') {
                            action.onGetCardType(3);
                        } else if (c == '6') {
                            action.onGetCardType(4);
                        } else {
                            action.onGetCardType(5);
                        }
                    }

                    @Override
                    public void getFirst6Chars(String chars6) {
                        action.onGetFirst6Digits(chars6);
                    }

                    @Override
                    public void cancelInstallment() {
                        action.onCancelInstallment();
                    }
                });
            }

            // The initial button state follows the checkbox. The listener below both reports each
            // change to the host and toggles the button.
            submitButton.setEnabled(termsCheckBox.isChecked());
            submitButton.setClickable(termsCheckBox.isChecked());
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    action.onCheckTermsChanged(isChecked);
                    submitButton.setEnabled(isChecked);
                    submitButton.setClickable(isChecked);
                }
            });

            final TextView cvcView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("cvc", "id", activity.getPackageName()));

            int scanButtonId = activity.getResources().getIdentifier("btnScanCard", "id", activity.getPackageName());

            if(scanButtonId!=0) {
                scanButton = (Button) rootView.findViewById(scanButtonId);

                if (scanButton != null) {
                    scanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Scans into the masked number field. The icon field gets its own scan
                            // trigger further down.
                            scanCard(activity, cardNumberField, expMonthSpinner, expYearSpinner, action);
                        }
                    });
                }
            }

            // Tapping the icon starts a scan only when Utils supplies a camera icon and the icon
            // field is the one in use.
            if(Utils.getCameraIcon()!=null && iconCardNumberField!=null) {
                iconCardNumberField.setIconListener(new MaskedMfsIconEditText.IconListener() {
                                                        @Override
                                                        public void onIconClick() {
                                                            scanCard(activity, iconCardNumberField, expMonthSpinner, expYearSpinner, action);
                                                        }
                                                    }
                );
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The host's submit listener runs first on every click: before any validation,
                    // and even if a check then fails.
                    if(Utils.getSubmitButtonListener()!=null)
                    {
                        Utils.getSubmitButtonListener().onClick();
                    }

                    MfsResponse mfsResponse = new MfsResponse();
                    if (!termsCheckBox.isChecked()) {
                        mfsResponse.setResponseCode("E_CHECK_TERMS_REQUIRED");
                        mfsResponse.setResponseDescription("Please check Terms&Conditions");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    action.onShowProgress();
                    String cardNo = "";
                    // The card number comes from whichever of the two fields was found. With
                    // neither, it stays "" and fails the empty check below.
                    if(cardNumberField!=null) {
                        cardNo = cardNumberField.getRawText();
                    }
                    else if(iconCardNumberField!=null)
                    {
                        cardNo = iconCardNumberField.getRawText();
                    }
                    if (cardNo.equals("")) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_EMPTY");
                        mfsResponse.setResponseDescription("Card number is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    if (!validateCardNo(cardNo)) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_INVALID");
                        mfsResponse.setResponseDescription("Card number is invalid");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    String cardExpMonth = "";
                    // Utils' expiry values are the starting month and year, and a spinner that
                    // exists overrides them. The id-0 placeholder test applies only when the
                    // spinner exists.
                    if(Utils.getExpiryMonth() != "") {
                        cardExpMonth = Utils.getExpiryMonth();
                    }
                    String cardExpYear = "";
                    if(Utils.getExpiryYear() != "") {
                        cardExpYear = Utils.getExpiryYear();
                    }
                    if(expYearSpinner != null) {
                        cardExpYear = expYearSpinner.getSelectedItem().toString();
                    }
                    if(expMonthSpinner != null) {
                        cardExpMonth = expMonthSpinner.getSelectedItem().toString();
                    }
                    if (cardExpMonth.equals("") || (expMonthSpinner!=null && expMonthSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_MONTH_EMPTY");
                        mfsResponse.setResponseDescription("Expire month is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    if (cardExpYear.equals("") || (expYearSpinner!=null && expYearSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_YEAR_EMPTY");
                        mfsResponse.setResponseDescription("Expire year is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // Expiry is sent as YYMM
                    if (cardExpYear.length() == 4) {
                        // Same year shortening as the register and purchase-and-register screens:
                        // a four-digit year keeps its last two digits.
                        cardExpYear = cardExpYear.substring(2, 4);
                    }
                    // Month "11" with year "2030" becomes "30" + "11" = "3011". A non-numeric
                    // month from a spinner or from Utils makes parseInt throw.
                    cardExpMonth = String.format("%02d", Integer.parseInt(cardExpMonth));
                    cardExpYear += cardExpMonth;

                    String cvc = "";
                    if(cvcView != null) {
                        cvc = cvcView.getText().toString();
                        // When a cvc view exists its text must be 3 or 4 characters. Without one,
                        // the request carries an empty CVC.
                        if (!(cvc.length() >= 3 && cvc.length() <= 4)) {
                            mfsResponse.setResponseCode("CVV_IS_EMPTY");
                            mfsResponse.setResponseDescription("CVV/CVC2 is empty");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    String cardHolderName = "";
                    if(cardHolderField != null)
                    {
                        cardHolderName = cardHolderField.getText().toString();
                    }

                    // A cardholder field that exists must not be empty. Without the field, an
                    // empty name is sent.
                    if (cardHolderField != null && cardHolderName.equals("")) {
                        mfsResponse.setResponseCode("E_CARD_HOLDER_NAME_EMPTY");
                        mfsResponse.setResponseDescription("Cardholder name is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    String finalCardExpYear = cardExpYear;
                    final String pAmount = "".equals(amount) ? Utils.getAmount() : amount;

                    // An empty or null order number is replaced from Utils and stored in the
                    // field, so later submits on this screen reuse that value.
                    if(orderNo == null || orderNo.isEmpty()) {
                        orderNo = Utils.getOrderNo();
                    }

                    final String finalCvc = cvc;
                    final String finalCardNo = cardNo;
                    final String finalCardHolderName = cardHolderName;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Argument order: amount, four-digit expiry, card number, holder name,
                            // CVC, order number, token. orderNo is read from the field when the
                            // worker runs.
                            MfsResponse mfsResponse = mfsManager.directPurchase(pAmount,
                                    finalCardExpYear, finalCardNo, finalCardHolderName, finalCvc, orderNo, token);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 1);
                            } else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 2);
                            } else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 3);
                            } else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            } else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 4);
                            } else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            } else {
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();
                }
            });
            return rootView;
        }
    }

    /**
     * Card-entry form that either saves the card (terms box checked) or hands the typed card back
     * to the host without a server call (box unchecked). Saving needs a card name and sends
     * registerCard. Handing back needs a cardholder name and a CVC of 3 or 4 characters, when
     * those fields exist, and answers with code E101 and a one-card list.
     */
    public static class RegisterFragment extends Fragment {
        static boolean created = false;
        Button submitButton, cancelButton, scanButton;
        MfsClient mfsManager;
        MaskedMfsEditText cardNumberField;
        MaskedMfsIconEditText iconCardNumberField;
        MaskedMfsEditText cvcField;
        MfsSpinner expMonthSpinner, expYearSpinner;
        MfsEditText cardHolderField;
        MfsEditText cardNameField;
        MaskedMfsEditText mobileNoField;
        CheckBox termsCheckBox;
        TextView termsLinkView;
        /**
         * Phone number from create, sent with registerCard. Focus events on mobileNo only notify
         * the host and do not change it.
         */
        String msisdn;
        IMfsAction action;
        FragmentActivity activity;
        String token;

        static RegisterFragment create(FragmentActivity activity, final MfsClient mfsManager, final String msisdn,
                                            final IMfsAction action, String token) {
            created = true;
            return new RegisterFragment(activity, mfsManager, msisdn, action, token);
        }

        public void setToken(String token) {
            this.token = token;
        }

        public RegisterFragment() {

        }

        private RegisterFragment(FragmentActivity activity, MfsClient mfsManager, String msisdn, final IMfsAction action, String token) {
            this.mfsManager = mfsManager;
            this.msisdn = msisdn;
            this.action = action;
            this.activity = activity;
            this.token = token;
        }

        @Override
        public void onDetach() {
            super.onDetach();

            // The same cancel-on-detach rule as the other screens applies.
            if(Utils.getDisableFragmentClear() && !Utils.getIsFragmentPop()) {
                action.onCanceled();
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            MfsResponse mfsResponse = new MfsResponse();
            mfsResponse.setResult(true);
            // Reports lastScreen 1 once the view exists.
            mfsResponse.setLastScreen(1);
            action.onFragmentShown(mfsResponse);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Utils.setIsFragmentPop(false);
            if (!created) {
                return null;
            }
            View rootView = inflater.inflate(activity.getResources().getIdentifier("register_dialog", "layout", activity.getPackageName()), container, false);

            submitButton = rootView.findViewById(activity.getResources().getIdentifier("btnRegister", "id", activity.getPackageName()));

            termsCheckBox = rootView.findViewById(activity.getResources().getIdentifier("checkTerms", "id", activity.getPackageName()));

            int cancelButtonId = activity.getResources().getIdentifier("btnCancel", "id", activity.getPackageName());

            if(cancelButtonId!=0) {
                cancelButton = (Button) rootView.findViewById(cancelButtonId);

                if (cancelButton != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            action.onCanceled();
                        }
                    });
                }
            }

            termsLinkView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("checkTermsLink", "id", activity.getPackageName()));

            termsLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onShowTermsAndConditions();
                }
            });

            int expMonthId = activity.getResources().getIdentifier("expMonth", "id", activity.getPackageName());
            int expYearId = activity.getResources().getIdentifier("expYear", "id", activity.getPackageName());

            int cardNumberFieldId = activity.getResources().getIdentifier("number", "id", activity.getPackageName());

            int mobileNoFieldId = 0;
            try {
                mobileNoFieldId = activity.getResources().getIdentifier("mobileNo", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            mobileNoField = null;
            if(mobileNoFieldId != 0) {
                mobileNoField = (MaskedMfsEditText) rootView.findViewById(mobileNoFieldId);

                if (mobileNoField != null) {
                    mobileNoField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                if (isValidPhoneNumber(mobileNoField.getRawText())) {
                                    action.onMobileNoEntered(Utils.getCountryCode() + mobileNoField.getRawText());
                                }
                            }
                        }
                    });
                }
            }

            int cardHolderId = 0;
            try {
                cardHolderId = activity.getResources().getIdentifier("cardHolderName", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cardHolderField = (MfsEditText) rootView.findViewById(cardHolderId);
            } catch (Exception ex) {

            }

            int cardNameId = 0;
            try {
                cardNameId = activity.getResources().getIdentifier("cardName", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                cardNameField = (MfsEditText) rootView.findViewById(cardNameId);
                // The card-name field starts hidden, and the checkbox listener shows it while
                // saving is chosen. If the view is absent, the NullPointerException from
                // setVisibility is swallowed and cardNameField stays null.
                cardNameField.setVisibility(View.GONE);
            } catch (Exception ex) {

            }

            int cvcFieldId = 0;
            try {
                cvcFieldId = activity.getResources().getIdentifier("cvc", "id", activity.getPackageName());
            }
            catch (Exception ex) {

            }

            try {
                // This field needs a MaskedMfsEditText, and another type leaves it null. The
                // submit handler still reads the same view as a TextView through cvcView.
                cvcField = (MaskedMfsEditText) rootView.findViewById(cvcFieldId);
            } catch (Exception ex) {

            }

            if (!rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName()) &&
                    !rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsIconEditText.class.getName())) {
                throw new RuntimeException("EditText yerine MfsEditText kullanılmamış");
            }
            try {
                expMonthSpinner = (MfsSpinner) rootView.findViewById(expMonthId);
                expYearSpinner = (MfsSpinner) rootView.findViewById(expYearId);
            }
            catch (Exception e) {

            }

            if(rootView.findViewById(cardNumberFieldId).getClass().getName().equals(MaskedMfsEditText.class.getName())) {
                cardNumberField = (MaskedMfsEditText) rootView.findViewById(cardNumberFieldId);
            }
            // The icon variant is used only when the plain masked field was not found, which
            // matches the exact type check above.
            if(cardNumberField == null) {
                iconCardNumberField = (MaskedMfsIconEditText) rootView.findViewById(cardNumberFieldId);
            }

            if(cardNumberField != null) {
                cardNumberField.setCardTypeCallback(new ICardTypeCallback() {
                    @Override
                    public void getFirstChar(char c) {
                        if (c == ' ') {
                            action.onGetCardType(0);
                        } else if (c == '4') {
                            action.onGetCardType(1);
                        } else if (c == '5') {
                            action.onGetCardType(2);
                        } else if (c == '3') {
                            action.onGetCardType(3);
                        } else if (c == '6') {
                            action.onGetCardType(4);
                        } else {
                            action.onGetCardType(5);
                        }
                    }

                    @Override
                    public void getFirst6Chars(String chars6) {
                        action.onGetFirst6Digits(chars6);
                    }

                    @Override
                    public void cancelInstallment() {
                        action.onCancelInstallment();
                    }
                });
            }
            else if(iconCardNumberField != null) {
                iconCardNumberField.setCardTypeCallback(new ICardTypeCallback() {
                    @Override
                    public void getFirstChar(char c) {
                        if (c == ' ') {
                            action.onGetCardType(0);
                        } else if (c == '4') {
                            action.onGetCardType(1);
                        } else if (c == '5') {
                            action.onGetCardType(2);
                        } else if (c == '3') {
                            action.onGetCardType(3);
                        } else if (c == '6') {
                            action.onGetCardType(4);
                        } else {
                            action.onGetCardType(5);
                        }
                    }

                    @Override
                    public void getFirst6Chars(String chars6) {
                        action.onGetFirst6Digits(chars6);
                    }

                    @Override
                    public void cancelInstallment() {
                        action.onCancelInstallment();
                    }
                });
            }

            // The card name field is only shown when the card is to be saved
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The checkbox also selects the submit branch, saving the card or handing it back,
                // so showing the name field tracks that choice.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without a card-name view, the checkbox only decides between saving and
                    // handing back on submit.
                    if(cardNameField == null) {
                        return;
                    }
                    if(isChecked) {
                        cardNameField.setVisibility(View.VISIBLE);
                    }
                    else {
                        cardNameField.setVisibility(View.GONE);
                    }
                }
            });
            final TextView cvcView = (TextView) rootView.findViewById(activity.getResources().getIdentifier("cvc", "id", activity.getPackageName()));

            int scanButtonId = activity.getResources().getIdentifier("btnScanCard", "id", activity.getPackageName());

            if(scanButtonId!=0) {
                scanButton = (Button) rootView.findViewById(scanButtonId);

                if (scanButton != null) {
                    scanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            scanCard(activity, cardNumberField, expMonthSpinner, expYearSpinner, action);
                        }
                    });
                }
            }

            if(Utils.getCameraIcon()!=null && iconCardNumberField!=null) {
                iconCardNumberField.setIconListener(new MaskedMfsIconEditText.IconListener() {
                                                        @Override
                                                        public void onIconClick() {
                                                            scanCard(activity, iconCardNumberField, expMonthSpinner, expYearSpinner, action);
                                                        }
                                                    }
                );
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MfsResponse mfsResponse = new MfsResponse();
                    // Progress is announced before any check, so every error below follows an
                    // onShowProgress.
                    action.onShowProgress();
                    String cardNo = "";
                    if(cardNumberField != null) {
                        cardNo = cardNumberField.getRawText();
                    }
                    else if(iconCardNumberField!=null) {
                        cardNo = iconCardNumberField.getRawText();
                    }
                    if (cardNo.equals("")) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_EMPTY");
                        mfsResponse.setResponseDescription("Card number is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    if (!validateCardNo(cardNo)) {
                        mfsResponse.setResponseCode("E_CARD_NUMBER_INVALID");
                        mfsResponse.setResponseDescription("Card number is invalid");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    String cardHolderName = "";
                    if(cardHolderField != null)
                    {
                        cardHolderName = cardHolderField.getText().toString();
                    }
                    String cardName = "";
                    if(cardNameField != null)
                    {
                        cardName = cardNameField.getText().toString();
                    }

                        // The cardholder name is required only when the card is handed back, not
                        // when it is saved.
                        if (cardHolderField != null && cardHolderName.equals("") && !termsCheckBox.isChecked()) {
                            mfsResponse.setResponseCode("E_CARD_HOLDER_NAME_EMPTY");
                            mfsResponse.setResponseDescription("Cardholder name is empty");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }

                    // When saving, an empty card name stops the submit. Only the checkbox matters
                    // here, not whether the field is visible.
                    if (cardName.equals("") && termsCheckBox.isChecked()) {
                        mfsResponse.setResponseCode("E_CARD_NAME_EMPTY");
                        mfsResponse.setResponseDescription("Card name is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // The month and year start from Utils, and spinners that exist override them.
                    // The same values then feed the YYMM string and the Card in the hand-back
                    // branch.
                    String cardExpMonth = "";
                    if(Utils.getExpiryMonth() != "") {
                        cardExpMonth = Utils.getExpiryMonth();
                    }
                    String cardExpYear = "";
                    if(Utils.getExpiryYear() != "") {
                        cardExpYear = Utils.getExpiryYear();
                    }
                    if(expYearSpinner != null) {
                        cardExpYear = expYearSpinner.getSelectedItem().toString();
                    }
                    if(expMonthSpinner != null) {
                        cardExpMonth = expMonthSpinner.getSelectedItem().toString();
                    }
                    if (cardExpMonth.equals("") || (expMonthSpinner!=null && expMonthSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_MONTH_EMPTY");
                        mfsResponse.setResponseDescription("Expire month is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    if (cardExpYear.equals("") || (expYearSpinner!=null && expYearSpinner.getSelectedItemId()==0)) {
                        mfsResponse.setResponseCode("E_YEAR_EMPTY");
                        mfsResponse.setResponseDescription("Expire year is empty");
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }
                    // Expiry is sent as YYMM
                    if (cardExpYear.length() == 4) {
                        // Same four-to-two-digit year shortening as the other card screens,
                        // applied before the month is appended.
                        cardExpYear = cardExpYear.substring(2, 4);
                    }
                    cardExpMonth = String.format("%02d", Integer.parseInt(cardExpMonth));
                    cardExpYear += cardExpMonth;

                    String cvc = "";
                    if(cvcView != null) {
                        // The CVC is trimmed here, unlike on the purchase screens. Its length is
                        // checked only in the hand-back branch, so a saved card may be sent with
                        // any CVC text, including an empty one.
                        cvc = cvcView.getText().toString().trim();
                        if (!termsCheckBox.isChecked() && !(cvc.length() >= 3 && cvc.length() <= 4)) {
                            mfsResponse.setResponseCode("CVV_IS_EMPTY");
                            mfsResponse.setResponseDescription("CVV/CVC2 is empty");
                            mfsResponse.setResult(false);
                            action.onCompleted(mfsResponse);
                            return;
                        }
                    }

                    // Without saving the card, the entered card is handed back to the caller
                    if (!termsCheckBox.isChecked()) {
                        // The typed card is handed back as code E101 with result false and a
                        // one-card list. The Card carries the number, CVC, holder name and the
                        // separate month and year, and no request reaches the server.
                        mfsResponse.setResponseCode("E101");
                        Card card = new Card("", cardNo, "", "", "", "", "", "", "");
                        card.setCardCvv(cvc);
                        // The card fields take the raw spinner texts (or the Utils values without
                        // spinners), not the YYMM string built above.
                        card.setCardExprMonth(expMonthSpinner != null ? expMonthSpinner.getSelectedItem().toString() : Utils.getExpiryMonth());
                        card.setCardExprYear(expYearSpinner != null ? expYearSpinner.getSelectedItem().toString() : Utils.getExpiryYear());
                        card.setCardHolderName(cardHolderName);
                        ArrayList<Card> cardList = new ArrayList<Card>();
                        cardList.add(card);
                        mfsResponse.setCards(cardList);
                        mfsResponse.setResult(false);
                        action.onCompleted(mfsResponse);
                        return;
                    }

                    // The final copies let the anonymous Runnable capture the values, since
                    // cardExpYear and others were reassigned above.
                    String finalCardName = cardName;
                    String finalCvc = cvc;
                    String finalCardExpYear = cardExpYear;
                    String finalCardHolderName = cardHolderName;
                    String finalCardNo = cardNo;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // registerCard receives the token, msisdn, holder name, an empty
                            // string, card number, four-digit expiry, CVC and card name, in that
                            // order.
                            MfsResponse mfsResponse = mfsManager.registerCard(token, msisdn, finalCardHolderName, "", finalCardNo, finalCardExpYear,
                                    finalCvc, finalCardName);
                            if (mfsResponse.getResponseCode().equals("5001")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 1);
                            }
                            else if (mfsResponse.getResponseCode().equals("5002")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 2);
                            }
                            else if (mfsResponse.getResponseCode().equals("5015")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 3);
                            }
                            else if (mfsResponse.getResponseCode().equals("5010")) {
                                showPinDialog3D(activity, mfsManager, mfsResponse, action);
                            }
                            else if (mfsResponse.getResponseCode().equals("5007")) {
                                showPinDialog(activity, mfsManager, "", finalCardNo, action, finalCardExpYear, mfsResponse.getToken(), 4);
                            }
                            else if (mfsResponse.getResponseCode().equals("5008")) {
                                showPinDialog(activity, mfsManager, "", "", action, "", mfsResponse.getToken(), 4);
                            }
                            else {
                                action.onCompleted(mfsResponse);
                            }
                        }
                    }).start();

                }
            });
            return rootView;
        }
    }

    /**
     * Disables the button, shows a seconds countdown in timerView, and then re-enables the button
     * and calls onTimerFinish. Each call starts a new, independent timer and returns it, so the
     * screen can cancel it when its view goes.
     */
    public static CountDownTimer startTimer(final TextView timerView, final Button button, final IMfsAction action) {
        // The button is disabled immediately, before the first tick, so it cannot be pressed while
        // the countdown runs.
        button.setClickable(false);
        button.setEnabled(false);
        // 180000 ms with 1000 ms ticks gives a 180-second countdown. onTick shows whole seconds
        // left, so 179400 ms remaining displays "179".
        return new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                timerView.setText("0");
                button.setClickable(true);
                button.setEnabled(true);
                action.onTimerFinish();
            }
        }.start();
    }
}
