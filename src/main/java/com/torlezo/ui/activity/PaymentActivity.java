/*
 * Runs the payment screen for an order. It collects invoice details and card data, then pays in
 * one of three ways: with a plain card order, with a card saved in MasterPass, or through an
 * order-only path for corporate methods. Every MasterPass action first fetches a token from the
 * backend, and the process code saved in mMasterPassTokenProcessId decides what happens when that
 * token arrives: check the user, register, delete, purchase or direct purchase. Backend replies
 * arrive in onSuccessResponse and MfsRunner results arrive in callback fields, while the library's
 * screens sit in flEmbedded, where this activity fills fields and clicks buttons itself. A 3D
 * payment finishes either through ThreeDPaymentActivity's result or by polling the order status
 * about once a second, and mIsPaid tells onDestroy whether to report a failed payment.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.beldevex.common.Card;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.android.MaskedMfsEditText;
import com.beldevex.mastercard.android.MfsEditText;
import com.beldevex.mastercard.android.MfsRunner;
import com.beldevex.mastercard.android.MfsWebView;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.mfs.IMfsAction;
import com.beldevex.mfs.IMfsGetCardsResponse;
import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.content.Preference;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.InvoiceInfo;
import com.torlezo.network.model.Profile;
import com.torlezo.network.request.GetMasterPassTokenRequest;
import com.torlezo.network.request.GetOrderStatusRequest;
import com.torlezo.network.request.InvoiceInfoListRequest;
import com.torlezo.network.request.MasterPassCommitPurchaseRequest;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.GetMasterPassTokenResponse;
import com.torlezo.network.response.GetOrderStatusResponse;
import com.torlezo.network.response.InvoiceInfoListResponse;
import com.torlezo.network.response.ProcessOrderResponse;
import com.torlezo.ui.dialog.AddAndUpdateInvoiceInfoDialog;
import com.torlezo.ui.dialog.InvoiceInfoListDialog;
import com.torlezo.ui.dialog.MasterPassDeleteCardDialog;
import com.torlezo.ui.dialog.MasterPassLinkCardDialog;
import com.torlezo.ui.dialog.MasterPassSmsVerificationDialog;
import com.torlezo.ui.dialog.SuccessfulReservationDialog;
import com.torlezo.ui.view.CardEditText;
import com.torlezo.ui.view.MasterPassCardListItemLayout;
import com.torlezo.utility.Analytics;
import com.torlezo.utility.L;
import com.torlezo.utility.MasterPassCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for clicks, billing-type radio changes, checkbox changes and
 * spinner selection. Each handler finds the source by comparing the view with the bound fields.
 */
public class PaymentActivity extends BaseActivity implements
        View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Intent extra key for the order. Its value must be a Serializable ProcessOrderRequest.
     * defineObjects reads it, and sendProcessOrderRequest fills in that same object and sends it.
     */
    public static final String EXTRA_PROCESS_ORDER_REQUEST = "extra.processOrderRequest";
    /**
     * Holds the corporate invoice fields. showCorporate and showIndividual switch it and
     * llIndividual in opposite directions.
     */
    @BindView(R.id.llCorporate)
    LinearLayout llCorporate;
    @BindView(R.id.llIndividual)
    LinearLayout llIndividual;
    @BindView(R.id.rbIndividual)
    RadioButton rbIndividual;
    @BindView(R.id.rbCorporate)
    RadioButton rbCorporate;
    /**
     * Corporate-use box. It is sent as setCorporateUse, and when the profile has later-payment or
     * current-account methods it also shows the payment method spinner and decides whether the
     * spinner's choice is sent.
     */
    @BindView(R.id.cbCorporate)
    CheckBox cbCorporate;
    @BindView(R.id.rgBillingType)
    RadioGroup rgBillingType;

    @BindView(R.id.etInvoiceIndividualName)
    EditText etInvoiceIndividualName;
    @BindView(R.id.etInvoiceIndividualAddress)
    EditText etInvoiceIndividualAddress;
    @BindView(R.id.etInvoiceCorporateCompany)
    EditText etInvoiceCorporateCompany;
    @BindView(R.id.etInvoiceCorporateTaxAdministration)
    EditText etInvoiceCorporateTaxAdministration;
    @BindView(R.id.etInvoiceCorporateTaxNo)
    EditText etInvoiceCorporateTaxNo;
    @BindView(R.id.etInvoiceCorporateAddress)
    EditText etInvoiceCorporateAddress;
    @BindView(R.id.ibAddInvoiceInfo)
    ImageButton ibAddInvoiceInfo;
    @BindView(R.id.ibInvoiceList)
    ImageButton ibInvoiceList;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.spCardMonth)
    Spinner spCardMonth;
    @BindView(R.id.spCardYear)
    Spinner spCardYear;
    @BindView(R.id.btnContinue)
    Button btnContinue;
    /**
     * Card number field. validateCreditCard relies on its isValid check as well as the empty
     * check.
     */
    @BindView(R.id.etCardNo)
    CardEditText etCardNo;
    @BindView(R.id.etCardCvc)
    EditText etCardCvc;
    @BindView(R.id.etCardName)
    EditText etCardName;
    @BindView(R.id.etCardMasterPassName)
    EditText etCardMasterPassName;
    /**
     * Payment method spinner, filled only in prepareActivityForCorporateUser. Position 0 is always
     * the credit card label. For non-corporate users it has no adapter, and
     * sendProcessOrderRequest checks for that.
     */
    @BindView(R.id.spPaymentMethod)
    Spinner spPaymentMethod;
    @BindView(R.id.llPaymentMethod)
    LinearLayout llPaymentMethod;
    @BindView(R.id.llMasterPass)
    LinearLayout llMasterPass;
    /**
     * Offers a new card instead of a saved MasterPass card. It is only shown when saved cards
     * exist, so with no saved cards it stays hidden and unchecked.
     */
    @BindView(R.id.rbMasterPassNewCreditCard)
    RadioButton rbMasterPassNewCreditCard;
    @BindView(R.id.llCreditCard)
    LinearLayout llCreditCard;
    /**
     * Holds one MasterPassCardListItemLayout row per saved card. refreshMasterPassCardList
     * rebuilds it each time.
     */
    @BindView(R.id.llMasterPassCreditCardList)
    LinearLayout llMasterPassCreditCardList;
    @BindView(R.id.llNewCreditCard)
    LinearLayout llNewCreditCard;
    /**
     * Choice to save a new card to MasterPass. While it is ticked and no saved card is selected,
     * the continue button is hidden unless a non-card corporate method is chosen, so the card is
     * saved through btnSaveCard.
     */
    @BindView(R.id.cbMasterPass)
    CheckBox cbMasterPass;
    @BindView(R.id.llMasterPassCheckbox)
    LinearLayout llMasterPassCheckbox;
    @BindView(R.id.llMasterPassSave)
    LinearLayout llMasterPassSave;
    @BindView(R.id.btnSaveCard)
    Button btnSaveCard;
    @BindView(R.id.tvMasterPassTerms)
    TextView tvMasterPassTerms;
    @BindView(R.id.tlCardNo)
    TextInputLayout tlCardNo;
    @BindView(R.id.tlCardCvc)
    TextInputLayout tlCardCvc;
    @BindView(R.id.tlCardName)
    TextInputLayout tlCardName;
    @BindView(R.id.tlCardMasterPassName)
    TextInputLayout tlCardMasterPassName;
    @BindView(R.id.flPaymentMethodSpinner)
    FrameLayout flPaymentMethodSpinner;
    @BindView(R.id.tvPaymentMethodLabel)
    TextView tvPaymentMethodLabel;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Container in which MfsRunner's screens appear. The code looks up the library's views inside
     * it by id (cardName, number, pin, btnPurchase and so on), so those ids must exist there when
     * the lookups run.
     */
    @BindView(R.id.embedded)
    FrameLayout flEmbedded;

    /**
     * Read from the intent and then changed in place by sendProcessOrderRequest. Its total price
     * is also the amount for a MasterPass purchase.
     */
    private ProcessOrderRequest mProcessOrderRequest;
    /**
     * Set from the PROCESS_ORDER reply. It is used as the MasterPass purchase number, the order id
     * for commit, and the id for status polling.
     */
    private String mProcessOrderId;
    /**
     * Holds the most recent token only. Each MasterPass action asks for a fresh token and
     * overwrites it.
     */
    private String mMasterPassToken;
    /**
     * Tells the MASTERPASS_TOKEN reply which action to run. It takes one of the
     * MASTER_PASS_PROCESS_* codes below.
     */
    private int mMasterPassTokenProcessId;
    /**
     * Copied from the app in defineObjects. When true, saved-card rows show a CVC field, and both
     * validation and purchase read it.
     */
    private boolean mIsMasterPassCvcRequired;

    private ArrayList<InvoiceInfo> mInvoiceInfos;
    private InvoiceInfo mSelectedInvoiceInfo;
    private Profile mProfile;

    /**
     * False only when a non-card method is chosen in the spinner. In that case validate skips
     * every check.
     */
    private boolean mIsCreditCardPaymentMethodSelected;

    private MfsRunner mMfsRunner;
    private List<Card> mMasterPassCards;
    /**
     * Saved card chosen for payment, or null for a new card. It switches validation, the payment
     * type (3), the post-order step and the success dialog's MasterPass flag.
     */
    private Card mSelectedMasterPassCard;
    /**
     * Card waiting for delete confirmation. masterPassDelete reads it once the token arrives.
     */
    private Card mDeletingMasterPassCard;
    /**
     * Row of the selected card, kept so its CVC input can be read. It is set and cleared together
     * with mSelectedMasterPassCard.
     */
    private MasterPassCardListItemLayout mSelectedMasterPassListItem;
    private List<MasterPassCardListItemLayout> mMasterPassCardListItemLayouts;

    /**
     * Codes saved by sendGetMasterPassTokenRequest and matched in onSuccessResponse to pick the
     * MasterPass action.
     */
    private final int MASTER_PASS_PROCESS_CHECK = 0;
    private final int MASTER_PASS_PROCESS_REGISTER = 1;
    private final int MASTER_PASS_PROCESS_DELETE = 2;
    private final int MASTER_PASS_PROCESS_PURCHASE = 3;
    private final int MASTER_PASS_PROCESS_DIRECT_PURCHASE = 4;
    /**
     * Tick on which status polling gives up. The handler sends a request on ticks 1 to 19 and
     * shows the failure on tick 20, so it stops about 20 seconds after polling starts.
     */
    private final int MAX_GET_ORDER_STATUS_COUNT = 20;

    /**
     * Set in the purchase callback's onFragmentShown. On success it chooses between status polling
     * (true) and committing the purchase token (false).
     */
    private boolean mIs3DPayment;

    private int mGetOrderStatusCount;
    /**
     * Set once a GET_ORDER_STATUS reply carries status 1. It stops the polling loop and also
     * blocks a second onPaymentSuccess from replies that arrive late.
     */
    private boolean mIs3dOrderStatusReceived;
    /**
     * Set only in onPaymentSuccess. onDestroy reports a failed payment to analytics when it is
     * still false.
     */
    private boolean mIsPaid;

    /**
     * Counts 3D onFragmentShown calls for one purchase, so the embedded panel is shown and the
     * progress hidden only on the first call. masterPassPurchase resets it to 0.
     */
    private int mOnFragmentShownCallCountFor3d;

    private final int REQUEST_CODE_THREE_D_PAYMENT_ACTIVITY = 1;

    private MasterPassSmsVerificationDialog mMasterPassSmsVerificationDialog;

    /**
     * Makes the default invoice entry apply only on the first list reply that is not null, so
     * later reloads keep the user's choice.
     */
    private boolean mIsFirstServiceCallForInvoiceInfoList = true;
    /**
     * Set after an ADD_INVOICE_INFO success. The next list reply then selects the last entry.
     */
    private boolean mIsLastInvoiceInfoToBeSelected;

    /**
     * Polling loop for the 3D order status, driven by what message 0 is. This Handler uses the
     * looper of the thread that built the activity, and onDestroy removes pending messages.
     */
    private Handler mGetOrderStatusRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once status 1 has arrived, the loop ends because no new message is scheduled.
            if (!mIs3dOrderStatusReceived) {
                mGetOrderStatusCount++;
                // Example: on the twentieth tick the count equals 20, so the loop shows the 3D
                // failure message, closes the embedded panel and stops.
                if (mGetOrderStatusCount == MAX_GET_ORDER_STATUS_COUNT) {
                    hideProgressDialog();
                    showErrorDialog(R.string.payment_activity_3d_order_fail_alert_message);
                    hideMasterPassFragment();
                } else {
                    // Sends one status request and schedules the next tick a second later,
                    // whatever the reply turns out to be.
                    sendRequest(new GetOrderStatusRequest(mProcessOrderId));
                    mGetOrderStatusRequestHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Reads the profile and the order, then configures MfsRunner and the MasterPass library's
     * static Utils settings from Constant before any MasterPass call is made.
     */
    @Override
    public void defineObjects(Bundle savedInstanceState) {
        mProfile = getApp().getProfile();
        mProcessOrderRequest = (ProcessOrderRequest) getIntent().getSerializableExtra(EXTRA_PROCESS_ORDER_REQUEST);
        // Matches spinner position 0, the credit card entry, which is the initial choice.
        mIsCreditCardPaymentMethodSelected = true;
        mMfsRunner = new MfsRunner(context);
        mMfsRunner.setUrl(Constant.getMasterPassUrl());
        Utils.setClientID(Constant.getMasterPassClientId());
        Utils.setCountryCode("90");
        Utils.setLanguage("tur");
        Utils.setMacroMerchantId(Constant.getMasterPassMerchantId());
        Utils.setResultUrl3D(Constant.getResultUrl3d());
        // Needs to exist before refreshMasterPassCardList runs in setProperties, because that
        // method clears this list.
        mMasterPassCardListItemLayouts = new ArrayList<>();
        mIsMasterPassCvcRequired = getApp().isMasterPassCvcRequired();
    }

    @Override
    public void bindEvents() {
        btnContinue.setOnClickListener(this);
        ibInvoiceList.setOnClickListener(this);
        ibAddInvoiceInfo.setOnClickListener(this);
        rgBillingType.setOnCheckedChangeListener(this);
        cbCorporate.setOnCheckedChangeListener(this);
        spPaymentMethod.setOnItemSelectedListener(this);
        // A click listener rather than a check listener, so onRowClick's setChecked(false) does
        // not run this branch again.
        rbMasterPassNewCreditCard.setOnClickListener(this);
        llMasterPassCreditCardList.setOnClickListener(this);
        cbMasterPass.setOnCheckedChangeListener(this);
        btnSaveCard.setOnClickListener(this);
        tvMasterPassTerms.setOnClickListener(this);
    }

    /**
     * Sets up the toolbar, spinners, initial visibility and the layout for the profile type, then
     * builds the card list, which is still empty here.
     */
    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fillSpinners();

        // Hidden until data arrives: the invoice list button after a non-empty invoice list, and
        // the MasterPass section after saved cards are fetched.
        llCorporate.setVisibility(View.GONE);
        ibInvoiceList.setVisibility(View.GONE);
        llMasterPassSave.setVisibility(View.GONE);
        llMasterPass.setVisibility(View.GONE);

        Analytics.screen(context, "payment");

        if (mProfile.isCorporate()) {
            prepareActivityForCorporateUser();
        } else {
            prepareActivityForNotCorporateUser();
        }

        // Underlines the whole terms label. Clicking it opens MasterPassTermsActivity.
        SpannableString spanString = new SpannableString(getString(R.string.payment_activity_master_pass_terms_and_conditions_label));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        tvMasterPassTerms.setText(spanString);

        // mMasterPassCards is still null here, so this hides the MasterPass section, shows the
        // new-card form and clears the card inputs.
        refreshMasterPassCardList();
    }

    /**
     * Starts two independent requests: the invoice list and a MasterPass token in CHECK mode. The
     * check-user callback or an error reply hides the progress again.
     */
    @Override
    public void onLayoutCreate() {
        showProgressDialog();
        sendInvoiceInfoListRequest();
        sendGetMasterPassTokenRequest(MASTER_PASS_PROCESS_CHECK);
    }

    @Override
    protected void onDestroy() {
        // Removing message 0 stops status polling from sending requests after the activity is
        // gone.
        super.onDestroy();
        if (!mIsPaid) {
            Analytics.paymentFailed(context);
        }
        mGetOrderStatusRequestHandler.removeMessages(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the MasterPass panel is visible, back steps through the library's web view history
     * first and then closes the panel. Only when the panel is hidden does back leave the activity.
     */
    @Override
    public void onBackPressed() {
        boolean isMasterPassFragmentShown = flEmbedded.getVisibility() == View.VISIBLE;
        if (isMasterPassFragmentShown) {
            MfsWebView webView = flEmbedded.findViewById(R.id.webView);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                hideMasterPassFragment();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Continue shows progress only after validation passes. The progress is hidden later by
        // the payment result or an error reply.
        if (btnContinue == v) {
            if (validate()) {
                showProgressDialog();
                // A new card that is not being saved goes through the library's card form first,
                // and that form's completion sends the order. This branch only happens when saved
                // cards exist, because otherwise the radio is hidden and unchecked. A saved card,
                // a card with no saved cards, or a non-card method sends the order directly.
                if (rbMasterPassNewCreditCard.isChecked() && !cbMasterPass.isChecked()) {
                    sendGetMasterPassTokenRequest(MASTER_PASS_PROCESS_DIRECT_PURCHASE);
                } else {
                    sendProcessOrderRequest();
                }
            }
        } else if (ibInvoiceList == v) {
            // Gets the current list and choice. The selected entry comes back through
            // onEventReceive.
            InvoiceInfoListDialog.newInstance(mInvoiceInfos, mSelectedInvoiceInfo).show(getSupportFragmentManager(), null);
        } else if (ibAddInvoiceInfo == v) {
            // Opens the dialog empty, for a new entry. When an ADD_INVOICE_INFO success reaches
            // this activity, the list is reloaded and its last entry selected.
            AddAndUpdateInvoiceInfoDialog.newInstance(null).show(getSupportFragmentManager(), null);
        } else if (rbMasterPassNewCreditCard == v) {
            // Choosing a new card clears any saved-card selection. Passing null unselects every
            // row.
            llNewCreditCard.setVisibility(View.VISIBLE);
            unselectAllMasterPassCards(null);
            refreshContinueButtonVisibility();
        } else if (btnSaveCard == v) {
            // Register-mode validation: a MasterPass card name is required, while holder name and
            // CVC are not. Only the REGISTER token request also sends the card number.
            if (validateCreditCard(true)) {
                sendGetMasterPassTokenRequest(MASTER_PASS_PROCESS_REGISTER);
            }
        } else if (tvMasterPassTerms == v) {
            startActivity(new Intent(context, MasterPassTermsActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup buttonView, int checkedId) {
        if (buttonView == rgBillingType) {
            // Any checked id other than rbIndividual counts as corporate billing.
            if (checkedId == R.id.rbIndividual) {
                showIndividual();
            } else {
                showCorporate();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbCorporate) {
            // Without later-payment or current-account methods the spinner has no options, so this
            // checkbox only changes the continue button.
            if (mProfile.isLaterCreditCardPayment() || mProfile.isCurrentAccount()) {
                if (isChecked) {
                    spPaymentMethod.setVisibility(View.VISIBLE);
                    flPaymentMethodSpinner.setVisibility(View.VISIBLE);
                    tvPaymentMethodLabel.setVisibility(View.VISIBLE);
                    // Ticking the box restores whatever the spinner already shows. Position 0 is
                    // credit card and any other position hides the card form.
                    if (spPaymentMethod.getSelectedItemPosition() == 0) {
                        llCreditCard.setVisibility(View.VISIBLE);
                        mIsCreditCardPaymentMethodSelected = true;
                    } else {
                        llCreditCard.setVisibility(View.GONE);
                        mIsCreditCardPaymentMethodSelected = false;
                    }
                } else {
                    spPaymentMethod.setVisibility(View.GONE);
                    flPaymentMethodSpinner.setVisibility(View.GONE);
                    tvPaymentMethodLabel.setVisibility(View.GONE);
                    // Unticking always goes back to card payment, whatever the spinner still
                    // holds.
                    llCreditCard.setVisibility(View.VISIBLE);
                    mIsCreditCardPaymentMethodSelected = true;
                }
            }
            refreshContinueButtonVisibility();
        } else if (cbMasterPass == buttonView) {
            // The save section holds the MasterPass name field and btnSaveCard, and it appears
            // only while saving is ticked.
            llMasterPassSave.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            refreshContinueButtonVisibility();
        }
    }

    /**
     * Hides continue only when saving to MasterPass is ticked, no saved card is selected, and a
     * non-card corporate method is not chosen. Example: new card, save ticked, corporate unticked
     * gives hidden. Corporate ticked with spinner position 1 gives visible.
     */
    private void refreshContinueButtonVisibility() {
        int paymentMethodSelectedItemPosition = spPaymentMethod.getSelectedItemPosition();
        boolean isCorporatePaymentGreaterThanCreditCard = cbCorporate.isChecked() && paymentMethodSelectedItemPosition > 0;
        boolean isMasterPassEnabled = mSelectedMasterPassCard == null && cbMasterPass.isChecked();
        boolean isContinueButtonHidden = !isCorporatePaymentGreaterThanCreditCard && isMasterPassEnabled;
        btnContinue.setVisibility(isContinueButtonHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is always the credit card entry. Any later entry is a method without card
        // details.
        if (spPaymentMethod == parent) {
            if (position == 0) {
                llCreditCard.setVisibility(View.VISIBLE);
                mIsCreditCardPaymentMethodSelected = true;
            } else {
                llCreditCard.setVisibility(View.GONE);
                mIsCreditCardPaymentMethodSelected = false;
            }
            refreshContinueButtonVisibility();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Routes each backend reply by its ServiceMethod. Reply types are cast to match the method.
     */
    @Override
    public void onSuccessResponse(ServiceMethod method, BaseResponse response) {
        if (method == ServiceMethod.INVOICE_INFO_LIST) {
            InvoiceInfoListResponse invoiceInfoListResponse = (InvoiceInfoListResponse) response;
            mInvoiceInfos = invoiceInfoListResponse.getInvoiceInfos();
            // The default entry, or else the first, is applied only on the first load that
            // carries a list. Later reloads keep the current choice.
            if (mIsFirstServiceCallForInvoiceInfoList && mInvoiceInfos != null) {
                mIsFirstServiceCallForInvoiceInfoList = false;
                findAndSetDefaultInvoiceInfo();
            }
            // The entry just added is taken to be the last one in the reloaded list.
            if (mIsLastInvoiceInfoToBeSelected) {
                mIsLastInvoiceInfoToBeSelected = false;
                mSelectedInvoiceInfo = mInvoiceInfos.get(mInvoiceInfos.size() - 1);
                setSelectedInvoiceInfo();
            }
            // An empty or missing list hides the list button and falls back to the individual
            // invoice form.
            if (mInvoiceInfos != null && !mInvoiceInfos.isEmpty()) {
                ibInvoiceList.setVisibility(View.VISIBLE);
            } else {
                showIndividual();
                ibInvoiceList.setVisibility(View.GONE);
            }
        } else if (method == ServiceMethod.PROCESS_ORDER) {
            ProcessOrderResponse orderResponse = (ProcessOrderResponse) response;
            mProcessOrderId = orderResponse.getOrderId();
            // For a 3D card order the bank page is shown in ThreeDPaymentActivity, and the outcome
            // returns through onActivityResult.
            if (orderResponse.is3D()) {
                String threeDHtml = orderResponse.get3DHtml();
                ThreeDPaymentActivity.start(activity, REQUEST_CODE_THREE_D_PAYMENT_ACTIVITY, threeDHtml, mProcessOrderId);
            } else {
                // A new-card order is complete at this point. With a saved card the order only
                // exists so far, and the charge runs as a MasterPass purchase under
                // mProcessOrderId.
                if (mSelectedMasterPassCard == null) {
                    onPaymentSuccess();
                } else {
                    sendGetMasterPassTokenRequest(MASTER_PASS_PROCESS_PURCHASE);
                }
            }
        } else if (method == ServiceMethod.ADD_INVOICE_INFO) {
            mIsLastInvoiceInfoToBeSelected = true;
            sendInvoiceInfoListRequest();
        } else if (method == ServiceMethod.MASTERPASS_TOKEN) {
            // Stores the token and then runs whichever action asked for it, using the code saved
            // when the request was sent.
            GetMasterPassTokenResponse getMasterPassTokenResponse = (GetMasterPassTokenResponse) response;
            mMasterPassToken = getMasterPassTokenResponse.getToken();
            if (mMasterPassTokenProcessId == MASTER_PASS_PROCESS_CHECK) {
                masterPassCheckUser();
            } else if (MASTER_PASS_PROCESS_REGISTER == mMasterPassTokenProcessId) {
                masterPassRegister();
            } else if (MASTER_PASS_PROCESS_DELETE == mMasterPassTokenProcessId) {
                masterPassDelete();
            } else if (MASTER_PASS_PROCESS_PURCHASE == mMasterPassTokenProcessId) {
                masterPassPurchase();
            } else if (MASTER_PASS_PROCESS_DIRECT_PURCHASE == mMasterPassTokenProcessId) {
                masterPassDirectPurchase();
            }
        } else if (method == ServiceMethod.MASTERPASS_COMMIT_PURCHASE) {
            // The backend accepted the MasterPass purchase token, so the non-3D saved-card payment
            // is done.
            onPaymentSuccess();
        } else if (method == ServiceMethod.GET_ORDER_STATUS) {
            GetOrderStatusResponse getOrderStatusResponse = (GetOrderStatusResponse) response;
            if (!mIs3dOrderStatusReceived) {
                // Only status 1 counts as paid. Any other value leaves the polling loop running
                // until it reaches its limit.
                mIs3dOrderStatusReceived = getOrderStatusResponse.getOrderStatus() == 1;
                if (mIs3dOrderStatusReceived) {
                    onPaymentSuccess();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(ServiceMethod method, String errorMessage) {
        // After the base class handles the error, the progress is hidden and any open SMS dialog
        // is closed, so the user can retry.
        super.onErrorResponse(method, errorMessage);
        hideProgressDialog();
        if (mMasterPassSmsVerificationDialog != null) {
            mMasterPassSmsVerificationDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_THREE_D_PAYMENT_ACTIVITY) {
            // RESULT_OK from the 3D screen means paid. Any other result only removes the progress
            // and leaves the form for another try.
            if (resultCode == RESULT_OK) {
                onPaymentSuccess();
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * Marks the payment as paid, so onDestroy does not log a failure. The success dialog also gets
     * a MasterPass flag when a saved card paid.
     */
    private void onPaymentSuccess() {
        mIsPaid = true;
        hideProgressDialog();
        SuccessfulReservationDialog dialog = new SuccessfulReservationDialog();
        if (mSelectedMasterPassCard != null) {
            dialog.enableMasterPass();
        }
        showDialog(dialog);
        Analytics.paymentSuccess(context, rbCorporate.isChecked());
    }

    @Override
    public void onEventReceive(String event, Object... args) {
        // Applies the entry chosen in InvoiceInfoListDialog to the invoice form.
        if (InvoiceInfoListDialog.EVENT_INVOICE_INFO_SELECTED.equals(event)) {
            mSelectedInvoiceInfo = (InvoiceInfo) args[0];
            setSelectedInvoiceInfo();
        }
    }

    /**
     * Builds the method list from the profile, with credit card always first. Example: a profile
     * with only current account gives [credit card, current account], so position 1 means current
     * account. That is why sendProcessOrderRequest maps by label and not by position.
     */
    private void prepareActivityForCorporateUser() {
        llPaymentMethod.setVisibility(View.VISIBLE);
        if (mProfile.isLaterCreditCardPayment() || mProfile.isCurrentAccount()) {
            List<String> paymentTypes = new ArrayList<>();
            paymentTypes.add(getString(R.string.payment_activity_payment_method_credit_card));
            if (mProfile.isLaterCreditCardPayment()) {
                paymentTypes.add(getString(R.string.payment_activity_payment_method_credit_card_later));
            }
            if (mProfile.isCurrentAccount()) {
                paymentTypes.add(getString(R.string.payment_activity_payment_method_current_account));
            }
            spPaymentMethod.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_adapter, paymentTypes));

        } else {
            spPaymentMethod.setVisibility(View.GONE);
            flPaymentMethodSpinner.setVisibility(View.GONE);
            tvPaymentMethodLabel.setVisibility(View.GONE);
        }
    }

    private void prepareActivityForNotCorporateUser() {
        llPaymentMethod.setVisibility(View.GONE);
    }

    /**
     * Walks the whole list and applies each default entry, so the last default wins. Example: [A,
     * B default, C default] selects C. With no default, the first entry is used, and an empty list
     * selects nothing.
     */
    private void findAndSetDefaultInvoiceInfo() {
        for (InvoiceInfo invoiceInfo : mInvoiceInfos) {
            if (invoiceInfo.isDefault()) {
                mSelectedInvoiceInfo = invoiceInfo;
                setSelectedInvoiceInfo();
            }
        }
        if (mSelectedInvoiceInfo == null && !mInvoiceInfos.isEmpty()) {
            mSelectedInvoiceInfo = mInvoiceInfos.get(0);
            setSelectedInvoiceInfo();
        }
    }

    /**
     * Needs a non-null selection. Only the fields of the entry's type are overwritten, so the
     * other type's fields keep their earlier text. Checking the radio also fires onCheckedChanged,
     * which shows the same form again.
     */
    private void setSelectedInvoiceInfo() {
        if (mSelectedInvoiceInfo.isCorporate()) {
            showCorporate();
            rbCorporate.setChecked(true);

            etInvoiceCorporateCompany.setText(mSelectedInvoiceInfo.getName());
            etInvoiceCorporateAddress.setText(mSelectedInvoiceInfo.getAddress());
            etInvoiceCorporateTaxNo.setText(mSelectedInvoiceInfo.getTaxNo());
            etInvoiceCorporateTaxAdministration.setText(mSelectedInvoiceInfo.getTaxOffice());
        } else {
            showIndividual();
            rbIndividual.setChecked(true);
            etInvoiceIndividualName.setText(mSelectedInvoiceInfo.getName());
            etInvoiceIndividualAddress.setText(mSelectedInvoiceInfo.getAddress());
        }
    }

    private void sendInvoiceInfoListRequest() {
        InvoiceInfoListRequest request = new InvoiceInfoListRequest();
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request);
    }

    /**
     * Saves the action code before sending so the reply can be routed. If a second call comes
     * before the reply arrives, that reply runs the second action.
     */
    private void sendGetMasterPassTokenRequest(int masterPassTokenProcessId) {
        showProgressDialog();
        mMasterPassTokenProcessId = masterPassTokenProcessId;
        GetMasterPassTokenRequest request = new GetMasterPassTokenRequest();
        if (MASTER_PASS_PROCESS_REGISTER == masterPassTokenProcessId) {
            request.setCardNumber(etCardNo.getText().toString());
        }
        request.setCustomerId(mProfile.getCustomerId());
        sendRequest(request);
    }

    /**
     * Both show methods keep the billing-type radio group visible.
     */
    private void showIndividual() {
        llIndividual.setVisibility(View.VISIBLE);
        llCorporate.setVisibility(View.GONE);
        rgBillingType.setVisibility(View.VISIBLE);
    }

    private void showCorporate() {
        llIndividual.setVisibility(View.GONE);
        llCorporate.setVisibility(View.VISIBLE);
        rgBillingType.setVisibility(View.VISIBLE);
    }

    /**
     * Both spinners start with a placeholder at position 0, which validateCreditCard rejects.
     * Years run from the current year Y to Y+9, ten entries. The adapters are later shared with
     * the library's expiry spinners, so their positions line up.
     */
    private void fillSpinners() {
        List<String> monthItems = new ArrayList<>();
        String firstMonthItem = getString(R.string.payment_activity_month_spinner_first_item);
        monthItems.add(firstMonthItem);
        monthItems.addAll(Arrays.asList(getResources().getStringArray(R.array.card_months)));
        spCardMonth.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_adapter, monthItems));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> yearItems = new ArrayList<>();
        yearItems.add(getString(R.string.payment_activity_year_spinner_first_item));
        for (int i = year; i < year + 10; i++) {
            yearItems.add(Integer.toString(i));
        }
        spCardYear.setAdapter(new ArrayAdapter(this, R.layout.item_spinner_adapter, yearItems));
    }

    /**
     * Non-card methods skip all checks, including the invoice fields. Otherwise the card is
     * checked first, then the invoice form picked by the radio, and the first failure scrolls up,
     * marks the field and returns false.
     */
    private boolean validate() {
        if (!mIsCreditCardPaymentMethodSelected) {
            return true;
        }
        String individualName = etInvoiceIndividualName.getText().toString().trim();
        String individualAddress = etInvoiceIndividualAddress.getText().toString().trim();
        String corporateCompany = etInvoiceCorporateCompany.getText().toString().trim();
        String corporateTaxAdministration = etInvoiceCorporateTaxAdministration.getText().toString().trim();
        String corporateTaxNo = etInvoiceCorporateTaxNo.getText().toString().trim();
        String corporateAddress = etInvoiceCorporateAddress.getText().toString().trim();

        boolean isIndividual = rbIndividual.isChecked();
        boolean isNotValidCreditCard = !validateCreditCard(false);

        if (isNotValidCreditCard) {
            return false;
        }
        if (isIndividual) {
            if (TextUtils.isEmpty(individualName)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceIndividualName.setError(getString(R.string.validation_default));
                return false;
            }
            if (TextUtils.isEmpty(individualAddress)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceIndividualAddress.setError(getString(R.string.validation_default));
                return false;
            }
        } else {
            if (TextUtils.isEmpty(corporateCompany)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceCorporateCompany.setError(getString(R.string.validation_default));
                return false;
            }
            if (TextUtils.isEmpty(corporateTaxAdministration)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceCorporateTaxAdministration.setError(getString(R.string.validation_default));
                return false;
            }
            // The tax number needs at least 10 characters after trimming. Example: "12345" fails
            // with the tax number message.
            if (TextUtils.isEmpty(corporateTaxNo) || corporateTaxNo.length() < 10) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceCorporateTaxNo.setError(getString(R.string.validation_tax_no));
                return false;
            }
            if (TextUtils.isEmpty(corporateAddress)) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                etInvoiceCorporateAddress.setError(getString(R.string.validation_default));
                return false;
            }
        }
        return true;
    }

    private boolean validateCreditCard(boolean createMasterPassToken) {
        // With a saved card only the row's CVC is checked, and only when required. It must be
        // exactly 3 characters, so "12" or "1234" fails.
        if (mSelectedMasterPassCard != null) {
            if (mIsMasterPassCvcRequired) {
                String cvc = mSelectedMasterPassListItem.getCvc();
                if (cvc.length() != 3) {
                    snackbar(R.string.validation_cvc);
                    return false;
                }
            }
            return true;
        }

        // Clears errors left from an earlier attempt before checking again.
        tlCardNo.setErrorEnabled(false);
        tlCardName.setErrorEnabled(false);
        tlCardCvc.setErrorEnabled(false);
        tlCardMasterPassName.setErrorEnabled(false);

        String cardNo = etCardNo.getText().toString().trim();
        String cardName = etCardName.getText().toString().trim();
        String cardCvc = etCardCvc.getText().toString().trim();
        String masterPassName = etCardMasterPassName.getText().toString();
        int monthPosition = spCardMonth.getSelectedItemPosition();
        int yearPosition = spCardYear.getSelectedItemPosition();

        if (TextUtils.isEmpty(cardNo) || !etCardNo.isValid()) {
            tlCardNo.setErrorEnabled(true);
            tlCardNo.setError(getString(R.string.validation_credit_card_no));
            return false;
        }
        // Register mode skips holder name and CVC but requires the MasterPass card name further
        // down. Expiry is required in both modes.
        if (!createMasterPassToken) {
            if (TextUtils.isEmpty(cardName)) {
                tlCardName.setErrorEnabled(true);
                tlCardName.setError(getString(R.string.validation_default));
                return false;
            }
            if (TextUtils.isEmpty(cardCvc)) {
                tlCardCvc.setErrorEnabled(true);
                tlCardCvc.setError(getString(R.string.validation_default));
                return false;
            }
        }
        if (monthPosition == 0) {
            snackbar(R.string.validation_card_date);
            return false;
        }
        if (yearPosition == 0) {
            snackbar(R.string.validation_card_date);
            return false;
        }

        if (createMasterPassToken && TextUtils.isEmpty(masterPassName)) {
            tlCardMasterPassName.setErrorEnabled(true);
            tlCardMasterPassName.setError(getString(R.string.validation_default));
            return false;
        }
        return true;
    }

    private void sendProcessOrderRequest() {
        String cardNo = etCardNo.getText().toString().trim();
        String cardName = etCardName.getText().toString().trim();
        String cardCvc = etCardCvc.getText().toString().trim();
        String individualName = etInvoiceIndividualName.getText().toString().trim();
        String individualAddress = etInvoiceIndividualAddress.getText().toString().trim();
        String corporateCompany = etInvoiceCorporateCompany.getText().toString().trim();
        String corporateTaxAdministration = etInvoiceCorporateTaxAdministration.getText().toString().trim();
        String corporateTaxNo = etInvoiceCorporateTaxNo.getText().toString().trim();
        String corporateAddress = etInvoiceCorporateAddress.getText().toString().trim();

        // Whether the box is ticked decides corporate use, separately from the billing-type radio
        // used for the invoice.
        mProcessOrderRequest.setCorporateUse(cbCorporate.isChecked());

        // Payment types: 0 credit card, 1 credit card later, 2 current account, 3 MasterPass
        int selectedProcessType = 0;
        if (spPaymentMethod.getSelectedItem() != null) {
            String selectedPaymentMethod = spPaymentMethod.getSelectedItem().toString();
            String creditCardLabel = getString(R.string.payment_activity_payment_method_credit_card);
            String creditCardLaterLabel = getString(R.string.payment_activity_payment_method_credit_card_later);
            String currentAccountLabel = getString(R.string.payment_activity_payment_method_current_account);
            if (selectedPaymentMethod.equals(creditCardLabel)) {
                selectedProcessType = 0;
            } else if (selectedPaymentMethod.equals(creditCardLaterLabel)) {
                selectedProcessType = 1;
            } else if (selectedPaymentMethod.equals(currentAccountLabel)) {
                selectedProcessType = 2;
            }
        }

        // A selected saved card always sends type 3, whatever the spinner shows. With no adapter
        // (non-corporate users, or corporate users without other methods), or with the corporate
        // box unticked, which hides the spinner and shows the card form, type 0 is sent.
        if (mSelectedMasterPassCard != null) {
            mProcessOrderRequest.setPaymentType(3);
        } else {
            // Example: a non-corporate user has no adapter, so type 0 is sent. A corporate user
            // with the box ticked and "current account" selected sends 2.
            if (spPaymentMethod.getAdapter() == null || !cbCorporate.isChecked()) {
                mProcessOrderRequest.setPaymentType(0);
            } else {
                mProcessOrderRequest.setPaymentType(selectedProcessType);
            }
        }
        mProcessOrderRequest.setCustomerId(mProfile.getCustomerId());
        if (mSelectedMasterPassCard == null) {
            mProcessOrderRequest.setCreditCardName(cardName);
            mProcessOrderRequest.setCreditCardNo(cardNo);
            mProcessOrderRequest.setCvv(cardCvc);
        } else {
            mProcessOrderRequest.setCreditCardNo(mSelectedMasterPassCard.getCardNo());
        }

        // Example: a corporate profile with the box ticked and current account selected gives type
        // 2, so isLaterPayment is true and no expiry is set. With the box unticked a card expiry
        // is always sent.
        boolean isLaterPayment = mProfile.isCorporate() && selectedProcessType != 0 && cbCorporate.isChecked();

        if (mSelectedMasterPassCard == null) {
            if (!isLaterPayment) {
                // Reads the spinner text, e.g. the month item and year "Y". validateCreditCard has
                // already rejected the placeholders on this path.
                String month = spCardMonth.getSelectedItem().toString();
                String year = spCardYear.getSelectedItem().toString();
                mProcessOrderRequest.setValidThru(month, year);
            }
        }

        // The invoice type comes from the billing radio and not from cbCorporate, so a
        // corporate-use order can carry an individual invoice.
        boolean isCorporate = rbCorporate.isChecked();
        mProcessOrderRequest.setInvoiceCorporate(isCorporate);
        if (isCorporate) {
            mProcessOrderRequest.setInvoiceName(corporateCompany);
            mProcessOrderRequest.setInvoiceAddress(corporateAddress);
            mProcessOrderRequest.setInvoiceTaxOffice(corporateTaxAdministration);
            mProcessOrderRequest.setInvoiceTaxNo(corporateTaxNo);
        } else {
            mProcessOrderRequest.setInvoiceName(individualName);
            mProcessOrderRequest.setInvoiceAddress(individualAddress);
        }

        sendRequest(mProcessOrderRequest);
    }

    /**
     * Starts the library's link flow for the user's phone. Its screens and result come back
     * through mMasterPassLinkCardCallback.
     */
    private void masterPassLinkCard() {
        showProgressDialog();
        mMfsRunner.LinkCardToMasterPass(
                activity,
                mMasterPassToken,
                mProfile.getFullPhoneNumber(),
                mMasterPassLinkCardCallback,
                true
        );
    }

    /**
     * Screen 2 of the link flow asks for an SMS code. On success the SMS dialog is closed and the
     * saved cards are fetched. On failure the library's description is shown, or a generic error
     * if it is empty.
     */
    private MasterPassCallback mMasterPassLinkCardCallback = new MasterPassCallback() {
        @Override
        public void onFragmentShown(MfsResponse masterPassResponse) {
            super.onFragmentShown(masterPassResponse);
            L.e("masterPassLinkCard.onFragmentShown: " + new Gson().toJson(masterPassResponse));
            int lastScreen = masterPassResponse.getLastScreen();

            switch (lastScreen) {
                case 2:
                    showMasterPassSmsVerificationDialog(false);
                    break;
            }
        }

        @Override
        public void onCompleted(MfsResponse masterPassResponse) {
            L.e("masterPassLinkCard.onCompleted: " + new Gson().toJson(masterPassResponse));
            boolean result = masterPassResponse.getResult();
            if (result) {
                mMasterPassSmsVerificationDialog.dismiss();
                masterPassGet();
            } else {
                hideProgressDialog();
                String responseDescription = masterPassResponse.getResponseDescription();
                if (TextUtils.isEmpty(responseDescription)) {
                    showErrorDialog(R.string.service_unexpected_error);
                } else {
                    showErrorDialog(responseDescription);
                }
            }
        }

        @Override
        public void onCanceled() {
            hideProgressDialog();
        }
    };

    /**
     * Asks the user to link. Declining is stored in Preference, so the check-user flow stops
     * offering the link dialog on later visits.
     */
    private void showMasterPassLinkCardDialog() {
        MasterPassLinkCardDialog dialog = new MasterPassLinkCardDialog();
        dialog.setCallback(new MasterPassLinkCardDialog.Callback() {
            @Override
            public void onOkButtonClick() {
                masterPassLinkCard();
            }

            @Override
            public void onCancelButtonClick() {
                Preference.getInstance(context).setMasterPassLinkCardCanceled(true);
            }
        });
        showDialog(dialog);
    }

    /**
     * Result of the user check. The code compares characters 1 to 4 of the card status string:
     * 1100 offers linking unless it was declined before, 1110 fetches the saved cards, and every
     * other value only removes the progress.
     */
    private MasterPassCallback mMasterPassCheckUserCallback = new MasterPassCallback() {

        @Override
        public void onCompleted(MfsResponse masterPassResponse) {

            L.e("masterPassCheckUser: " + new Gson().toJson(masterPassResponse));
            boolean result = masterPassResponse.getResult();
            if (!result) {
                hideProgressDialog();
                showErrorDialog(R.string.service_unexpected_error);
            } else {
                String cardStatus = masterPassResponse.getCardStatus();
                if (cardStatus.substring(1, 5).equals("1100")) {
                    hideProgressDialog();

                    if (!Preference.getInstance(context).isMasterPassLinkCardCanceled()) {
                        showMasterPassLinkCardDialog();
                    }
                } else if (cardStatus.substring(1, 5).equals("1110")) {
                    masterPassGet();
                } else if (cardStatus.charAt(5) == '1') {
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                }
            }
        }
    };

    /**
     * Called once a CHECK token arrives, the first step started by onLayoutCreate.
     */
    private void masterPassCheckUser() {
        mMfsRunner.CheckMasterPassEndUser(this, mMasterPassToken,
                mProfile.getFullPhoneNumber(), mMasterPassCheckUserCallback, true);
    }

    /**
     * Starts library registration for the new card, as set off by btnSaveCard once a REGISTER
     * token arrives.
     */
    private void masterPassRegister() {
        mMfsRunner.Register(this, mMasterPassToken,
                mProfile.getFullPhoneNumber(), mMasterPassRegisterCallback, true);
    }

    /**
     * Screen 1 is the library's card form, which is filled and submitted automatically. Screen 2
     * opens the SMS dialog. On success the SMS dialog closes and the saved cards are reloaded.
     */
    private MasterPassCallback mMasterPassRegisterCallback = new MasterPassCallback() {
        @Override
        public void onFragmentShown(MfsResponse masterPassResponse) {
            L.e("Register, onFragmentShown: " + new Gson().toJson(masterPassResponse));
            int lastScreen = masterPassResponse.getLastScreen();
            switch (lastScreen) {
                case 1:
                    performClickToMasterPassRegisterButton();
                    break;
                case 2:
                    showMasterPassSmsVerificationDialog(false);
                    break;
            }
        }

        @Override
        public void onCompleted(MfsResponse masterPassResponse) {
            super.onCompleted(masterPassResponse);
            L.e("Register, onCompleted: " + new Gson().toJson(masterPassResponse));
            boolean result = masterPassResponse.getResult();
            if (result) {
                mMasterPassSmsVerificationDialog.dismiss();
                masterPassGet();
            } else {
                String responseDescription = masterPassResponse.getResponseDescription();

                String responseCode = masterPassResponse.getResponseCode();
                // Response code 1409 makes the SMS dialog offer a resend, while the error message
                // is still shown.
                boolean validationCodeRequired = responseCode != null && responseCode.equals("1409");
                if (validationCodeRequired) {
                    mMasterPassSmsVerificationDialog.enableResendCode();
                }

                if (TextUtils.isEmpty(responseDescription)) {
                    showErrorDialog(R.string.service_unexpected_error);
                } else {
                    showErrorDialog(responseDescription);
                }
                hideProgressDialog();
            }
        }

        // Unticking the save box also hides the save section and refreshes the continue button
        // through the checkbox listener.
        @Override
        public void onCanceled() {
            super.onCanceled();
            hideProgressDialog();
            cbMasterPass.setChecked(false);
        }
    };

    /**
     * Posted to flEmbedded so it runs after the library's form is attached there. It copies the
     * activity's inputs into the library form, reusing the activity's spinner adapters so
     * positions match, ticks the terms box and presses register.
     */
    private void performClickToMasterPassRegisterButton() {
        flEmbedded.post(new Runnable() {
            @Override
            public void run() {
                MfsEditText cardNameEditText = flEmbedded.findViewById(R.id.cardName);
                MfsEditText cardHolderNameEditText = flEmbedded.findViewById(R.id.cardHolderName);
                MaskedMfsEditText numberEditText = flEmbedded.findViewById(R.id.number);
                MaskedMfsEditText cvcEditText = flEmbedded.findViewById(R.id.cvc);
                Button button = flEmbedded.findViewById(R.id.btnRegister);
                Spinner cardMonthSpinner = flEmbedded.findViewById(R.id.expMonth);
                Spinner cardYearSpinner = flEmbedded.findViewById(R.id.expYear);
                CheckBox checkBox = flEmbedded.findViewById(R.id.checkTerms);

                checkBox.setChecked(true);
                cardMonthSpinner.setAdapter(spCardMonth.getAdapter());
                cardYearSpinner.setAdapter(spCardYear.getAdapter());

                cardMonthSpinner.setSelection(spCardMonth.getSelectedItemPosition());
                cardYearSpinner.setSelection(spCardYear.getSelectedItemPosition());

                cardNameEditText.setText(etCardMasterPassName.getText().toString());
                numberEditText.setText(etCardNo.getText().toString());
                cvcEditText.setText(etCardCvc.getText().toString());

                // The library form may have no holder-name field, so that copy is skipped when the
                // field is missing.
                if (cardHolderNameEditText != null && etCardName != null && etCardName.getText() != null) {
                    cardHolderNameEditText.setText(etCardName.getText().toString());
                }

                button.performClick();
            }
        });
    }

    /**
     * Builds a new dialog on each call and keeps it in the field, so later dismiss and
     * enableResendCode calls reach the latest one. otpMessage is true for screen 6 of a purchase.
     */
    private void showMasterPassSmsVerificationDialog(boolean otpMessage) {
        mMasterPassSmsVerificationDialog = new MasterPassSmsVerificationDialog();
        if (otpMessage) {
            mMasterPassSmsVerificationDialog.showMasterPassOtpMessage();
        }
        mMasterPassSmsVerificationDialog.setCallback(new MasterPassSmsVerificationDialog.Callback() {
            @Override
            public void onValidateButtonClick(String pin) {
                // The PIN is written into the library's hidden pin field and its purchase button
                // is pressed, so the library carries on as if the user typed it there.
                showProgressDialog();
                Button button = flEmbedded.findViewById(R.id.btnPurchase);
                MfsEditText pinEditText = flEmbedded.findViewById(R.id.pin);
                pinEditText.setText(pin);

                button.performClick();
            }

            @Override
            public void onResendCodeButtonClick() {
                // The dialog is closed before resending, and a new one opens when the library
                // shows its SMS screen again.
                mMasterPassSmsVerificationDialog.dismiss();
                Button button = flEmbedded.findViewById(R.id.btnResend);
                button.performClick();
            }

            @Override
            public void onCancelButtonClick() {
                // The library's cancel button may not exist on the current screen, so the click is
                // skipped when it is missing.
                Button button = flEmbedded.findViewById(R.id.btnCancel);
                if (button != null) {
                    button.performClick();
                }
                mMasterPassSmsVerificationDialog.dismiss();
            }
        });
        showDialog(mMasterPassSmsVerificationDialog);
    }

    private MasterPassCardListItemLayout.Callback mMasterPassCardListItemCallback = new MasterPassCardListItemLayout.Callback() {
        @Override
        public void onDeleteCardClick(Card card) {
            mDeletingMasterPassCard = card;
            showDeleteMasterPassCardDialog();
        }

        @Override
        public void onRowClick(MasterPassCardListItemLayout view, Card card) {
            // Unselects every other row and clears the selection, which the next lines set again
            // to this card and row.
            unselectAllMasterPassCards(view);

            rbMasterPassNewCreditCard.setChecked(false);
            llNewCreditCard.setVisibility(View.GONE);

            mSelectedMasterPassCard = card;
            mSelectedMasterPassListItem = view;
            refreshContinueButtonVisibility();
        }
    };

    /**
     * Each row shares one callback, and the CVC field is shown only when CVC is required. The row
     * is added to both the tracking list and the container, keeping their indexes equal.
     */
    private void createMasterPassCardListItem(Card card) {
        MasterPassCardListItemLayout view = new MasterPassCardListItemLayout(context);
        view.setCard(card);
        view.setCallback(mMasterPassCardListItemCallback);
        view.setCvcVisibility(mIsMasterPassCvcRequired);

        mMasterPassCardListItemLayouts.add(view);
        llMasterPassCreditCardList.addView(view);
    }

    /**
     * Unticking cbMasterPass fires its listener, which hides the save section and refreshes the
     * continue button.
     */
    private void clearCreditCardInputs() {
        cbMasterPass.setChecked(false);
        etCardCvc.setText("");
        etCardName.setText("");
        etCardNo.setText("");
        spCardMonth.setSelection(0);
        spCardYear.setSelection(0);
    }

    /**
     * Rebuilds the card list on the UI thread. It also resets the new-card inputs and the
     * selection. Example: three fetched cards give three rows, the first selected, and the
     * new-card form hidden. Zero or null cards show only the new-card form.
     */
    private void refreshMasterPassCardList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCreditCardInputs();
                mSelectedMasterPassCard = null;
                mSelectedMasterPassListItem = null;
                llMasterPassCreditCardList.removeAllViews();
                mMasterPassCardListItemLayouts.clear();
                if (mMasterPassCards == null || mMasterPassCards.isEmpty()) {
                    llMasterPass.setVisibility(View.GONE);
                    llNewCreditCard.setVisibility(View.VISIBLE);
                    rbMasterPassNewCreditCard.setVisibility(View.GONE);
                } else {
                    llMasterPass.setVisibility(View.VISIBLE);
                    llNewCreditCard.setVisibility(View.GONE);
                    rbMasterPassNewCreditCard.setVisibility(View.VISIBLE);
                    rbMasterPassNewCreditCard.setChecked(false);
                    for (Card card : mMasterPassCards) {
                        createMasterPassCardListItem(card);
                    }
                    mSelectedMasterPassCard = mMasterPassCards.get(0);
                    mSelectedMasterPassListItem = mMasterPassCardListItemLayouts.get(0);
                    mSelectedMasterPassListItem.setSelected(true);
                }
            }
        });
    }

    /**
     * Clears the selection fields. Every row other than selectedView is marked unselected, and
     * passing null unselects them all.
     */
    private void unselectAllMasterPassCards(MasterPassCardListItemLayout selectedView) {
        mSelectedMasterPassCard = null;
        mSelectedMasterPassListItem = null;
        for (MasterPassCardListItemLayout view : mMasterPassCardListItemLayouts) {
            if (view != selectedView) {
                view.setSelected(false);
            }
        }
    }

    /**
     * Sends the purchase token from the library together with the backend order id, so the backend
     * can finish a non-3D saved-card payment.
     */
    private void sendMasterPassCommitPurchaseRequest(String orderId, String purchaseToken) {
        MasterPassCommitPurchaseRequest request = new MasterPassCommitPurchaseRequest();
        request.setOrderId(orderId);
        request.setPurchaseToken(purchaseToken);
        sendRequest(request);
    }

    /**
     * After a deletion the saved cards are fetched again and the list rebuilt. A failure shows the
     * library's description in a toast on the UI thread.
     */
    private MasterPassCallback mMasterPassDeleteCardCallback = new MasterPassCallback() {
        @Override
        public void onCompleted(MfsResponse masterPassResponse) {
            L.e("onDeleteComplete: " + new Gson().toJson(masterPassResponse));
            boolean result = masterPassResponse.getResult();
            if (result) {
                masterPassGet();
            } else {
                hideProgressDialog();
                runOnUiThread(() -> toast(masterPassResponse.getResponseDescription()));
            }
        }

        @Override
        public void onCanceled() {
            hideProgressDialog();
        }
    };

    /**
     * Replaces the card list with the library's result and rebuilds the rows. This also clears the
     * card inputs and selects the first card.
     */
    private IMfsGetCardsResponse mMasterPassGetCardsCallback = new IMfsGetCardsResponse() {
        @Override
        public void onCardsFetched(Object o, MfsResponse masterPassResponse) {
            L.e("onCardsFetched :" + new Gson().toJson(masterPassResponse));
            hideProgressDialog();
            mMasterPassCards = masterPassResponse.getCards();
            refreshMasterPassCardList();
        }
    };

    /**
     * Uses the current token, so it must run after a token reply, as every caller here does.
     */
    private void masterPassGet() {
        mMfsRunner.GetCards(mProfile.getFullPhoneNumber(), mMasterPassToken, mMasterPassGetCardsCallback, true);
    }

    /**
     * The library identifies the card to delete by its card name.
     */
    private void masterPassDelete() {
        String card = mDeletingMasterPassCard.getCardName();
        String phone = mProfile.getFullPhoneNumber();
        mMfsRunner.DeleteCard(activity, mMasterPassToken, card, phone, mMasterPassDeleteCardCallback, true);
    }

    private IMfsAction mMasterPassPurchaseCallback = new MasterPassCallback() {
        @Override
        public void onCompleted(MfsResponse masterPassResponse) {
            L.e("MasterPass Purchase Complete : " + new Gson().toJson(masterPassResponse));
            boolean result = masterPassResponse.getResult();
            // On success a 3D purchase is confirmed by polling the order status, and any other
            // purchase commits the response token to the backend.
            if (result) {
                showProgressDialog();
                if (mIs3DPayment) {
                    startGetOrderStatusRequestSending();
                } else {
                    sendMasterPassCommitPurchaseRequest(mProcessOrderId, masterPassResponse.getToken());
                }
            } else {
                String desc = masterPassResponse.getResponseDescription();
                String responseCode = masterPassResponse.getResponseCode();
                boolean validationCodeRequired = responseCode != null && responseCode.equals("1409");
                if (validationCodeRequired) {
                    // Response code 1409 makes the SMS dialog offer a resend. The panel is then
                    // closed and the error shown.
                    mMasterPassSmsVerificationDialog.enableResendCode();
                }
                if (TextUtils.isEmpty(desc)) {
                    showErrorDialog(R.string.service_unexpected_error);
                } else {
                    showErrorDialog(desc);
                }
                hideProgressDialog();
                hideMasterPassFragment();
            }
        }

        @Override
        public void onFragmentShown(MfsResponse masterPassResponse) {
            L.e("Purchase, onFragmentShown: " + new Gson().toJson(masterPassResponse));
            int lastScreen = masterPassResponse.getLastScreen();
            String responseCode = masterPassResponse.getResponseCode();
            // Response code 5010 marks a 3D purchase. The SMS dialog is closed and the embedded
            // page is shown, but only on the first such call for this purchase.
            boolean isThreeDPayment = responseCode != null && responseCode.equals("5010");
            if (isThreeDPayment) {
                if (mMasterPassSmsVerificationDialog != null) {
                    mMasterPassSmsVerificationDialog.dismiss();
                }
                mIs3DPayment = true;
                if (mOnFragmentShownCallCountFor3d == 0) {
                    showMasterPassFragment();
                    hideProgressDialog();
                }
                mOnFragmentShownCallCountFor3d++;
            } else {
                // Screens 2 and 6 ask for an SMS code. Screen 6 also shows the OTP message in the
                // dialog.
                if (lastScreen == 2 || lastScreen == 6) {
                    mIs3DPayment = false;
                    hideProgressDialog();
                    boolean isSixthScreen = lastScreen == 6;
                    showMasterPassSmsVerificationDialog(isSixthScreen);
                }
            }
        }

        @Override
        public void onCanceled() {
            super.onCanceled();
            hideProgressDialog();
        }
    };

    /**
     * Charges the selected saved card for the order. The amount is the order total in two-decimal
     * form without the point, and the backend order id is the purchase number.
     */
    private void masterPassPurchase() {
        mOnFragmentShownCallCountFor3d = 0;
        String cardName = mSelectedMasterPassCard.getCardName();
        // Amount goes without the decimal point, rounded to two decimals
        String amount = String.format(Locale.US, "%.2f", mProcessOrderRequest.getTotalPrice());
        // Worked example: a total of 12.5 gives "12.50", then "1250"; a sum of prices such as
        // 432.90999999999997 gives "432.91", then "43291". The string always has a '.' and two
        // decimals, so the padding below no longer adds anything.
        String[] decimals = amount.split("\\.");
        if (decimals[1].length() == 1) {
            amount = amount + "0";
        }
        amount = amount.replace(".", "");
        String number = mProcessOrderId;
        // The row's own CVC field goes to the library only when CVC is required. Otherwise null is
        // passed.
        if (mIsMasterPassCvcRequired) {
            MfsEditText cvc = mSelectedMasterPassListItem.getCvcEditText();
            mMfsRunner.Purchase(activity, mMasterPassToken, mMasterPassPurchaseCallback, mProfile.getFullPhoneNumber(),
                    amount, cardName, number, cvc);
        } else {
            mMfsRunner.Purchase(activity, mMasterPassToken, mMasterPassPurchaseCallback, mProfile.getFullPhoneNumber(),
                    amount, cardName, number, null);
        }
    }

    /**
     * Screen 1 is the library's card form. It is filled from the new-card inputs without a
     * MasterPass name or terms tick and then submitted. On completion the order goes out through
     * sendProcessOrderRequest, with no saved card selected.
     */
    private MasterPassCallback mMasterPassDirectPurchaseCallback = new MasterPassCallback() {

        @Override
        public void onFragmentShown(MfsResponse masterPassResponse) {
            L.e("DirectPurhcase.onFragmentShown:  " + new Gson().toJson(masterPassResponse));
            int lastScreen = masterPassResponse.getLastScreen();
            switch (lastScreen) {
                case 1:
                    flEmbedded.post(new Runnable() {
                        @Override
                        public void run() {
                            MfsEditText cardHolderNameEditText = flEmbedded.findViewById(R.id.cardHolderName);
                            MaskedMfsEditText numberEditText = flEmbedded.findViewById(R.id.number);
                            MaskedMfsEditText cvcEditText = flEmbedded.findViewById(R.id.cvc);
                            Button button = flEmbedded.findViewById(R.id.btnRegister);
                            Spinner cardMonthSpinner = flEmbedded.findViewById(R.id.expMonth);
                            Spinner cardYearSpinner = flEmbedded.findViewById(R.id.expYear);

                            cardMonthSpinner.setAdapter(spCardMonth.getAdapter());
                            cardYearSpinner.setAdapter(spCardYear.getAdapter());

                            cardMonthSpinner.setSelection(spCardMonth.getSelectedItemPosition());
                            cardYearSpinner.setSelection(spCardYear.getSelectedItemPosition());

                            numberEditText.setText(etCardNo.getText().toString());
                            cvcEditText.setText(etCardCvc.getText().toString());

                            if (cardHolderNameEditText != null && etCardName != null && etCardName.getText() != null) {
                                cardHolderNameEditText.setText(etCardName.getText().toString());
                            }

                            button.performClick();
                        }
                    });

                    break;
            }
        }

        @Override
        public void onCompleted(MfsResponse masterPassResponse) {
            L.e("DirectPurhcase.onCompleted:  " + new Gson().toJson(masterPassResponse));
            sendProcessOrderRequest();
        }

        @Override
        public void onCanceled() {
            super.onCanceled();
            hideProgressDialog();
        }
    };

    private void masterPassDirectPurchase() {
        // No order exists yet; like the other register call, this one passes the phone number.
        String phone = mProfile.getFullPhoneNumber();
        mMfsRunner.Register(activity, mMasterPassToken,
                phone, mMasterPassDirectPurchaseCallback, true);
    }

    /**
     * Swaps the form for the library panel. onBackPressed uses flEmbedded's visibility to tell
     * which one is showing.
     */
    private void showMasterPassFragment() {
        scrollView.setVisibility(View.GONE);
        flEmbedded.setVisibility(View.VISIBLE);
    }

    private void hideMasterPassFragment() {
        scrollView.setVisibility(View.VISIBLE);
        flEmbedded.setVisibility(View.GONE);
    }

    /**
     * Resets the counter and the received flag for a new purchase. The first status request goes
     * out one second later.
     */
    private void startGetOrderStatusRequestSending() {
        mGetOrderStatusCount = 0;
        mIs3dOrderStatusReceived = false;
        mGetOrderStatusRequestHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Shows the confirmation for mDeletingMasterPassCard. Confirming asks for a DELETE token, and
     * the dialog gets its last-card mode when only one card is saved.
     */
    private void showDeleteMasterPassCardDialog() {
        MasterPassDeleteCardDialog dialog = new MasterPassDeleteCardDialog();
        dialog.setCard(mDeletingMasterPassCard);
        dialog.setCallback(new MasterPassDeleteCardDialog.Callback() {
            @Override
            public void onDeleteButtonClick() {
                sendGetMasterPassTokenRequest(MASTER_PASS_PROCESS_DELETE);
            }
        });
        if (mMasterPassCards.size() == 1) {
            dialog.enableLastCard();
        }
        showDialog(dialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment;
    }
}
