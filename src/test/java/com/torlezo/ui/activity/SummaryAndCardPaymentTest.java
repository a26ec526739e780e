/*
 * Books and pays through ReservationSummaryActivity and PaymentActivity under Robolectric, with a
 * local backend and a WalletServer started in setUp. setUp points the torlezo.masterPassUrl
 * property at the wallet and starts MainActivity logged in; tearDown stops both servers and clears
 * every property the tests set. Each payment test reaches the summary with Booking.toSummary,
 * follows Continue to PaymentActivity and keeps that controller in the payment field, which
 * invoice, card, bankPage and endsInSuccess all read. Outcomes are checked both on screen and in
 * backend.state, where endsInSuccess expects exactly one paid order holding one ride at the
 * expected total.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.ui.dialog.AddAndUpdateInvoiceInfoDialog;
import com.torlezo.ui.dialog.InvoiceInfoListDialog;
import com.torlezo.ui.dialog.SuccessfulReservationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import backend.State;
import wallet.WalletServer;

/**
 * The summary (ReservationSummaryActivity) and paying by card (PaymentActivity, with
 * ThreeDPaymentActivity for 3-D Secure) against the backend stand-in, the wallet stand-in up as
 * on the phone: invoice details saved and picked, the card, and the success dialog back to
 * MainActivity; a missing card number and a declined card book nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryAndCardPaymentTest {

    private BackendServer backend;
    private WalletServer wallet;
    private ActivityController<MainActivity> main;
    /**
     * Set by each payment test before any of the helpers are used.
     */
    private ActivityController<PaymentActivity> payment;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend(0);
        wallet = WalletServer.start(0);
        // Set before MainActivity starts, so the app talks to this wallet.
        System.setProperty("torlezo.masterPassUrl", wallet.baseUrl());
        main = Booking.startLoggedIn();
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
        wallet.stop();
        System.clearProperty("torlezo.masterPassUrl");
        // Cleared even when a test never set it, so no property leaks into the next test.
        System.clearProperty("torlezo.masterPassTermsUrl");
    }

    @Test
    public void summaryThenACardPaymentEndInTheSuccessDialogAndAStoredReservation() throws Exception {
        ActivityController<ReservationSummaryActivity> summary = Booking.toSummary(backend, main);
        ReservationSummaryActivity shown = summary.get();
        ProcessOrderRequest order = (ProcessOrderRequest) shown.getIntent().getSerializableExtra("extra.processOrderRequest");
        // The total adds 47 and 50 to the vehicle price and subtracts the discount; for example, a
        // price of 500 with a discount of 50 gives 500 + 47 + 50 - 50 = 547.
        double total = order.getVehiclePrice() + 47 + 50 - order.getVehiclePriceDiscount();
        assertEquals("Taksim Square", Booking.text(shown, R.id.tvSourceDisplayName));
        assertEquals("Ayse Yilmaz", Booking.text(shown, R.id.tvPassengerName));
        assertEquals(Booking.price(order.getVehiclePrice()), Booking.text(shown, R.id.tvVehiclePrice));
        // The campaign line shows 10% of the vehicle price with a leading minus sign.
        assertEquals("-" + Booking.price(order.getVehiclePrice() * 0.1), Booking.text(shown, R.id.tvCampaignDiscountPrice));
        assertEquals(Booking.price(total), Booking.text(shown, R.id.tvTotalPrice));
        // The extra services are listed in order, the child seat first and the bridge, priced at
        // 47, second.
        ViewGroup extras = shown.findViewById(R.id.llAdditionalServicesList);
        assertEquals("Child seat", Booking.text(extras.getChildAt(0), R.id.tvName));
        assertEquals("15 July Martyrs Bridge", Booking.text(extras.getChildAt(1), R.id.tvName));
        assertEquals(Booking.price(47), Booking.text(extras.getChildAt(1), R.id.tvPrice));
        shown.findViewById(R.id.btnContinue).performClick();
        payment = Booking.follow(summary, PaymentActivity.class);
        PaymentActivity activity = payment.get();

        // Invoice details saved through the dialog, then picked from the list.
        Field listed = PaymentActivity.class.getDeclaredField("mIsFirstServiceCallForInvoiceInfoList");
        listed.setAccessible(true);
        Phone.waitFor("the invoice details", () -> !flag(listed, activity));
        activity.findViewById(R.id.ibAddInvoiceInfo).performClick();
        // Idling lets the dialog transaction run, so Booking.dialog can find the form.
        shadowOf(Looper.getMainLooper()).idle();
        View form = Booking.dialog(activity, AddAndUpdateInvoiceInfoDialog.class).getView();
        ((EditText) form.findViewById(R.id.etInvoiceIndividualName)).setText("Ayse Yilmaz");
        ((EditText) form.findViewById(R.id.etInvoiceIndividualAddress)).setText("Kadıköy, İstanbul");
        form.findViewById(R.id.btnOk).performClick();
        // After saving, the screen's form shows the saved details; it is then cleared so that
        // picking from the list has something to prove.
        Phone.waitFor("the saved invoice details", () -> "Ayse Yilmaz".equals(Booking.text(activity, R.id.etInvoiceIndividualName)));
        ((EditText) activity.findViewById(R.id.etInvoiceIndividualName)).setText("");
        activity.findViewById(R.id.ibInvoiceList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) Booking.dialog(activity, InvoiceInfoListDialog.class).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("Ayse Yilmaz", Booking.text(activity, R.id.etInvoiceIndividualName));

        // The wallet check found no wallet for the customer and left the card form as it was.
        assertNull(Booking.errorMessage(activity));
        // With the wallet section left GONE, the card fields filled next are the ones in use.
        assertEquals(View.GONE, activity.findViewById(R.id.llMasterPass).getVisibility());
        card("4242424242424242");
        activity.findViewById(R.id.btnContinue).performClick();

        endsInSuccess(total);
    }

    @Test
    public void aThreeDSecureCardIsConfirmedOnTheBankPage() throws Exception {
        ActivityController<ReservationSummaryActivity> summary = Booking.toSummary(backend, main);
        summary.get().findViewById(R.id.btnContinue).performClick();
        payment = Booking.follow(summary, PaymentActivity.class);
        invoice();
        // This card number leads to the bank page that bankPage expects.
        card("4000000000003220");

        payment.get().findViewById(R.id.btnContinue).performClick();
        // A wrong password ends in the toast with no success dialog, so Continue can be tapped
        // again.
        bankPage("000000");
        assertEquals("The 3-D Secure password is wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(Booking.dialog(payment.get(), SuccessfulReservationDialog.class));

        payment.get().findViewById(R.id.btnContinue).performClick();
        bankPage("123456");
        // Here the expected total is taken from the order carried in the intent rather than worked
        // out.
        ProcessOrderRequest order = (ProcessOrderRequest) payment.get().getIntent().getSerializableExtra("extra.processOrderRequest");
        endsInSuccess(order.getTotalPrice());
    }

    /**
     * ThreeDPaymentActivity shows the bank's page; the user types the password there, the page
     * posts it to the bank and goes on to the 3-D result address. The screen learns the outcome
     * from GET_THREE_D_STATUS and ends with it.
     */
    private void bankPage(String password) throws Exception {
        Phone.waitFor("the bank page", () -> shadowOf(payment.get()).peekNextStartedActivity() != null);
        // Kept so that returnTo can answer this exact request with ThreeDPaymentActivity's result.
        Intent request = shadowOf(payment.get()).peekNextStartedActivity();
        ActivityController<ThreeDPaymentActivity> threeD = Booking.follow(payment, ThreeDPaymentActivity.class);
        WebView page = threeD.get().findViewById(R.id.webView);
        ShadowWebView.LoadData load = shadowOf(page).getLastLoadData();
        // Read as the WebView reads its data URL: base64, or percent-encoded text that ends at a '#'.
        String html = "base64".equals(load.encoding) ? new String(Base64.getDecoder().decode(load.data), StandardCharsets.UTF_8)
                : Uri.decode(load.data.split("#", 2)[0]);
        // The first form action in the page is the address the password is posted to.
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(form.find());
        // The post is made by the test itself, not through the WebView; the returned string must
        // be the app's 3-D result address carrying an OrderId.
        String result = Booking.post(form.group(1), "application/x-www-form-urlencoded", "Password=" + password, null);
        assertTrue(result, result.startsWith(System.getProperty("torlezo.baseUrl") + "api/masterpass/result-3d?OrderId="));
        // ThreeDPaymentActivity finishes once it has the outcome, and returnTo then hands its
        // result back to PaymentActivity.
        Phone.waitFor("the 3-D result", threeD.get()::isFinishing);
        Booking.returnTo(payment, threeD, request);
    }

    @Test
    public void anEmptyCardNumberAndADeclinedCardBookNothing() throws Exception {
        ActivityController<ReservationSummaryActivity> summary = Booking.toSummary(backend, main);
        summary.get().findViewById(R.id.btnContinue).performClick();
        payment = Booking.follow(summary, PaymentActivity.class);
        PaymentActivity activity = payment.get();
        invoice();
        card("");
        // An empty number is stopped by the form's validation, which puts the error on the card
        // number layout.
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(activity.getString(R.string.validation_credit_card_no),
                ((TextInputLayout) activity.findViewById(R.id.tlCardNo)).getError().toString());

        card("4000000000000002");
        activity.findViewById(R.id.btnContinue).performClick();
        // The decline arrives asynchronously as an error message on the payment screen.
        Phone.waitFor("the refusal", () -> Booking.errorMessage(activity) != null);
        assertEquals("Your card was declined.", Booking.errorMessage(activity));
        assertNull(Booking.dialog(activity, SuccessfulReservationDialog.class));
        // Neither an order nor a ride is stored for a declined card.
        assertTrue(backend.state.orders.isEmpty());
        assertTrue(backend.state.rides.isEmpty());
    }

    /** The success dialog, whose OK starts MainActivity afresh; the order paid and its ride stored. */
    private void endsInSuccess(double total) {
        PaymentActivity activity = payment.get();
        Phone.waitFor("the success dialog", () -> Booking.dialog(activity, SuccessfulReservationDialog.class) != null);
        Booking.dialog(activity, SuccessfulReservationDialog.class).getView().findViewById(R.id.btnOk).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly, so any further flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // reduce throws if a second order has status 1, and get() throws if none does, so exactly
        // one paid order passes.
        State.Order order = backend.state.orders.values().stream().filter(o -> o.orderStatus == 1).reduce((a, b) -> {
            throw new AssertionError("two orders paid");
        }).get();
        assertEquals(1, order.customerId);
        assertEquals(1, order.rides.size());
        // The price is compared within 0.001 to allow for floating-point rounding.
        assertEquals(total, order.rides.get(0).price, 0.001);
        assertNotNull(backend.reservation(order.rides.get(0).reservationId));
    }

    /**
     * The checked IllegalAccessException is wrapped so that this can be called inside a waitFor
     * lambda.
     */
    private static boolean flag(Field field, Object owner) {
        try {
            return field.getBoolean(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills the invoice form directly, the way a user types it, without saving it through the
     * dialog.
     */
    private void invoice() {
        ((EditText) payment.get().findViewById(R.id.etInvoiceIndividualName)).setText("Ayse Yilmaz");
        ((EditText) payment.get().findViewById(R.id.etInvoiceIndividualAddress)).setText("Kadıköy, İstanbul");
    }

    private void card(String number) {
        // Fills every card field; only the number varies between calls, and the month and year
        // spinners are set by position.
        PaymentActivity activity = payment.get();
        ((EditText) activity.findViewById(R.id.etCardNo)).setText(number);
        ((EditText) activity.findViewById(R.id.etCardName)).setText("AYSE YILMAZ");
        ((EditText) activity.findViewById(R.id.etCardCvc)).setText("123");
        ((Spinner) activity.findViewById(R.id.spCardMonth)).setSelection(12);
        ((Spinner) activity.findViewById(R.id.spCardYear)).setSelection(3);
    }

    @Test
    public void aCorporateCustomerWhoUnticksCorporateUseIsChargedOnTheCard() throws Exception {
        // Customer 2 is stored before Booking.start, so the app starts logged in as that customer.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setCustomerId(2);
        main = Booking.start();
        ActivityController<ReservationSummaryActivity> summary = Booking.toSummary(backend, main);
        summary.get().findViewById(R.id.btnContinue).performClick();
        payment = Booking.follow(summary, PaymentActivity.class);
        CheckBox corporateUse = payment.get().findViewById(R.id.cbCorporate);
        // Corporate use is ticked and the second payment method chosen, and the looper runs so the
        // screen applies that choice.
        corporateUse.setChecked(true);
        ((Spinner) payment.get().findViewById(R.id.spPaymentMethod)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Unticking afterwards must leave the card in use, and the order is expected with payment
        // type 0.
        corporateUse.setChecked(false);
        invoice();
        card("4242424242424242");

        payment.get().findViewById(R.id.btnContinue).performClick();
        Phone.waitFor("the order", () -> !backend.state.orders.isEmpty());
        assertEquals(0, backend.state.orders.values().iterator().next().paymentType);
    }

    @Test
    public void walletTermsAreReadWithoutScriptAndOverHttpsFromAnotherHost() {
        // Terms served from the wallet's own base address are loaded as given, with JavaScript
        // off.
        System.setProperty("torlezo.masterPassTermsUrl", wallet.baseUrl() + "/TermsAndConditions");
        WebView local = Phone.setup(MasterPassTermsActivity.class, null).get().findViewById(R.id.webView);
        assertEquals(wallet.baseUrl() + "/TermsAndConditions", shadowOf(local).getLastLoadedUrl());
        assertFalse(local.getSettings().getJavaScriptEnabled());

        // A plain http address on another host is loaded over https instead.
        System.setProperty("torlezo.masterPassTermsUrl", "http://wallet.example.com/TermsAndConditions");
        WebView remote = Phone.setup(MasterPassTermsActivity.class, null).get().findViewById(R.id.webView);
        assertEquals("https://wallet.example.com/TermsAndConditions", shadowOf(remote).getLastLoadedUrl());
    }
}
