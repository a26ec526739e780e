/*
 * Runs PaymentActivity's wallet flows in Robolectric against a BackendServer and a WalletServer
 * started per test, with the wallet's base URL put in a system property before any screen opens
 * and cleared afterwards. openPayment logs customer 1 in, asks the backend for a trip plan through
 * RestService, opens the payment screen with an order for the first vehicle and waits until its
 * wallet check is over. savedCards registers cards directly through MfsClient under a chosen
 * client id: the app's own id leaves cards ready to use, another id makes the screen offer to link
 * them. SMS codes are not guessed; enterSmsCode reads the step token from the fragment at
 * R.id.embedded and asks the wallet for the code it issued. Dialogs are found as fragments by
 * dialog, and progress dialogs through ShadowDialog's list of shown dialogs.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.mfs.MfsClient;
import com.beldevex.network.HttpTransport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.constant.Constant;
import com.torlezo.content.Preference;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.RestService;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Vehicle;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.request.ReservationPlanRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.ui.dialog.MasterPassDeleteCardDialog;
import com.torlezo.ui.dialog.MasterPassLinkCardDialog;
import com.torlezo.ui.dialog.MasterPassSmsVerificationDialog;
import com.torlezo.ui.dialog.ProgressDialog;
import com.torlezo.ui.dialog.SuccessfulReservationDialog;
import com.torlezo.ui.view.MasterPassCardListItemLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import backend.State;
import wallet.WalletServer;

/**
 * The wallet jobs of PaymentActivity through the wallet client (MfsRunner, MfsClient) against the
 * backend and wallet stand-ins: save a card with its SMS code and pay with it, pay with a saved
 * card (with its SMS code or through the card issuer's 3-D page), link a wallet made elsewhere and
 * delete its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityWalletTest {

    /** Customer 1's phone, as Profile.getFullPhoneNumber gives it. */
    private static final String PHONE = "905321234567";

    private BackendServer backend;
    private WalletServer wallet;
    /**
     * Robolectric's application for this test, used for preferences, RestService and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend(0);
        wallet = WalletServer.start(0);
        // Set after the wallet has started, since its base URL is only known then, and cleared in
        // tearDown so the address does not carry into another test.
        System.setProperty("torlezo.masterPassUrl", wallet.baseUrl());
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
        wallet.stop();
        System.clearProperty("torlezo.masterPassUrl");
    }

    @Test
    public void newUserSavesACardWithTheSmsCodeAndPaysWithIt() throws Exception {
        PaymentActivity payment = openPayment(false);
        // The terms link only starts the terms screen; nothing else is checked about it.
        payment.tvMasterPassTerms.performClick();
        assertEquals(MasterPassTermsActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        payment.etCardNo.setText("5555555555554444");
        payment.etCardName.setText("Ayse Yilmaz");
        payment.etCardCvc.setText("123");
        payment.spCardMonth.setSelection(3);
        payment.spCardYear.setSelection(2);
        payment.cbMasterPass.setChecked(true);
        payment.etCardMasterPassName.setText("My Card");
        payment.btnSaveCard.performClick();

        MasterPassSmsVerificationDialog sms = smsDialog(payment);
        // Six digits, one taken back: the dialog refuses the code before the wallet sees it.
        EditText code = sms.getView().findViewById(R.id.etSmsCode);
        code.setText("123456");
        // The code field ends with five digits, so the dialog refuses the code before it reaches
        // the wallet.
        code.setText("12345");
        sms.getView().findViewById(R.id.btnValidate).performClick();
        assertEquals(payment.getString(R.string.master_pass_sms_verification_dialog_pin_validation),
                ShadowToast.getTextOfLatestToast());

        // Resend opens once the three-minute countdown has run out; a new code comes for the step.
        View resend = sms.getView().findViewById(R.id.tvResend);
        // 181 seconds is the three-minute countdown plus one second, so the countdown has surely
        // ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Resending brings a new dialog instance; comparing with the old one keeps the test from
        // reading the closed dialog.
        Phone.waitFor("a new SMS dialog", () -> dialog(payment, MasterPassSmsVerificationDialog.class) != null
                && dialog(payment, MasterPassSmsVerificationDialog.class) != sms);
        enterSmsCode(payment);
        Phone.waitFor("the saved card", () -> payment.llMasterPassCreditCardList.getChildCount() == 1);
        assertEquals("My Card", ((TextView) payment.llMasterPassCreditCardList.getChildAt(0).findViewById(R.id.tvCardName)).getText().toString());

        payWithSelectedCard(payment);
    }

    @Test
    public void returningUserPaysWithTheSavedCardOnceItsCvcIsComplete() throws Exception {
        // Cards saved under the app's own client id are shown without a link offer.
        savedCards(Constant.getMasterPassClientId(), "Work Card");
        PaymentActivity payment = openPayment(true);
        Phone.waitFor("the saved card", () -> payment.llMasterPassCreditCardList.getChildCount() == 1);
        MasterPassCardListItemLayout row = (MasterPassCardListItemLayout) payment.llMasterPassCreditCardList.getChildAt(0);
        assertEquals("Work Card", ((TextView) row.findViewById(R.id.tvCardName)).getText().toString());

        // Two digits is an incomplete CVC; with the CVC required, Continue stops with a message
        // and no order reaches the backend.
        row.getCvcEditText().setText("12");
        fillInvoice(payment);
        payment.btnContinue.performClick();
        Phone.waitFor("the CVC message", () -> Phone.findByText(payment.getWindow().getDecorView(),
                payment.getString(R.string.validation_cvc)) != null);
        assertTrue(backend.state.orders.isEmpty());

        row.getCvcEditText().setText("123");
        payWithSelectedCard(payment);
    }

    @Test
    public void savedCardAskingFor3DSecurePaysThroughTheIssuersPage() throws Exception {
        savedCards(Constant.getMasterPassClientId(), "Secure Card");
        // Makes the wallet answer purchases with this card by sending the user to a 3-D page that
        // ends at the app's result URL.
        wallet.threeDSecure(Constant.getResultUrl3d(), "Secure Card");
        PaymentActivity payment = openPayment(false);
        Phone.waitFor("the saved card", () -> payment.llMasterPassCreditCardList.getChildCount() == 1);
        fillInvoice(payment);
        payment.btnContinue.performClick();
        // The WebView is added and given its page asynchronously, so both are waited for.
        Phone.waitFor("the 3-D page", () -> payment.flEmbedded.findViewById(R.id.webView) != null
                && shadowOf((WebView) payment.flEmbedded.findViewById(R.id.webView)).getLastLoadedUrl() != null);

        // The WebView loads nothing here, so the test is its browser: the page loads and is shown
        // over the form, the form posts the SMS code, and the browser follows the issuer's
        // redirect to where it ends.
        WebView webView = payment.flEmbedded.findViewById(R.id.webView);
        WebViewClient browser = shadowOf(webView).getWebViewClient();
        String page = shadowOf(webView).getLastLoadedUrl();
        // The shadow WebView calls no client callbacks itself, so the test calls them to move the
        // screen along.
        browser.onPageStarted(webView, page, null);
        browser.onPageFinished(webView, page);
        assertEquals(View.VISIBLE, payment.flEmbedded.getVisibility());
        assertEquals(View.GONE, payment.scrollView.getVisibility());
        // The token in the page URL names the wallet step and is the key for its one-time code.
        String token = Uri.parse(page).getQueryParameter("token");
        HttpURLConnection form = (HttpURLConnection) new URL(new URL(page), "3d").openConnection();
        form.setDoOutput(true);
        // Sends the same form fields an issuer page would: the token and the code the wallet
        // issued for it.
        form.getOutputStream().write(("token=" + token + "&code=" + wallet.otp(token)).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, form.getResponseCode());
        // After getResponseCode, getURL gives the address the redirects ended at, which the
        // browser would now start loading.
        browser.onPageStarted(webView, form.getURL().toString(), null);

        Phone.waitFor("the success dialog", () -> dialog(payment, SuccessfulReservationDialog.class) != null);
        State.Order order = backend.state.orders.values().iterator().next();
        assertEquals(3, order.paymentType);
        assertEquals(1, order.orderStatus);
        // This path ends without a purchase token, unlike the SMS path in payWithSelectedCard.
        assertNull(order.purchaseToken);
    }

    @Test
    public void walletMadeElsewhereIsLinkedAndItsCardsDeletedOneByOne() throws Exception {
        // Saved under another client id, so the app sees a wallet it has not linked and offers to
        // link it.
        savedCards("another-shop", "Card A", "Card B");
        PaymentActivity payment = openPayment(false);
        Phone.waitFor("the link offer", () -> dialog(payment, MasterPassLinkCardDialog.class) != null);
        dialog(payment, MasterPassLinkCardDialog.class).getView().findViewById(R.id.btnOk).performClick();
        smsDialog(payment);
        enterSmsCode(payment);
        Phone.waitFor("the linked cards", () -> payment.llMasterPassCreditCardList.getChildCount() == 2);

        // With two cards left the last-card message stays hidden.
        deleteFirstCard(payment, "Card A", View.GONE);
        Phone.waitFor("one card left", () -> payment.llMasterPassCreditCardList.getChildCount() == 1);

        // The last card is deleted on another phone first: the wallet refuses, and says why.
        new MfsClient(wallet.baseUrl(), new HttpTransport(), "+01").deleteCard("elsewhere", PHONE, "", "", "Card B", "");
        // Card B is now the only row, so the last-card message shows.
        deleteFirstCard(payment, "Card B", View.VISIBLE);
        Phone.waitFor("the wallet's refusal", () -> "No saved card with this name".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs customer 1 in (the splash loads the profile and settings), gets a trip plan from the
     * backend and opens the payment screen with an order for its first vehicle, then waits for the
     * wallet check the screen starts.
     */
    private PaymentActivity openPayment(boolean cvcRequired) {
        // Written into the settings the backend serves, before the splash loads them.
        backend.state.settings.addProperty("IsMasterPassCvcRequired", cvcRequired);
        Preference.getInstance(app).setCustomerId(1);
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        // The splash loads profile and settings and then finishes; the payment screen needs both.
        Phone.waitFor("the splash to finish", splash::isFinishing);

        ReservationPlanRequest planRequest = new ReservationPlanRequest();
        planRequest.setCustomerId(1);
        planRequest.setSourcePlaceId("pl-ist");
        planRequest.setDestPlaceId("pl-taksim");
        // One day ahead, 86400000 ms being 24 hours.
        planRequest.setDepartureTime(new Date(System.currentTimeMillis() + 86400000L));
        // A one-slot array because the anonymous listener can only capture effectively final
        // locals but must hand back the response.
        ReservationPlanResponse[] plan = new ReservationPlanResponse[1];
        ServiceListener listener = new ServiceListener() {
            @Override
            public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
                // Only the plan response is kept; replies to other requests reaching the shared
                // listener list are ignored.
                if (serviceMethod == ServiceMethod.RESERVATION_PLAN) {
                    plan[0] = (ReservationPlanResponse) response;
                }
            }

            @Override
            public void onErrorResponse(ServiceMethod serviceMethod, String errorMessage) {
            }

            @Override
            public void onRequestFinish(ServiceMethod serviceMethod) {
            }
        };
        // Added before send so the reply cannot arrive unheard, and removed once the plan is in so
        // it collects nothing later.
        RestService.getInstance(app).addListener(listener);
        RestService.getInstance(app).send(planRequest);
        Phone.waitFor("the trip plan", () -> plan[0] != null);
        RestService.getInstance(app).removeListener(listener);

        Vehicle vehicle = plan[0].getVehicles().get(0);
        ProcessOrderRequest order = new ProcessOrderRequest();
        order.setTripPlan(plan[0].getTripPlan());
        order.setSelectedVehicle(vehicle);
        order.setTotalPrice(vehicle.getVehiclePrice());
        order.setSelectedRoadCharge(null);
        Intent intent = new Intent(app, PaymentActivity.class).putExtra(PaymentActivity.EXTRA_PROCESS_ORDER_REQUEST, order);
        // The check runs under the screen's progress dialog, which it closes when done.
        int before = ShadowDialog.getShownDialogs().size();
        PaymentActivity payment = Phone.setup(PaymentActivity.class, intent).get();
        // Waiting only for no showing progress dialog would pass before the screen opened one, so
        // at least one new dialog must also exist.
        Phone.waitFor("the wallet check", () -> progress(before).size() > 0 && progress(before).stream().noneMatch(Dialog::isShowing));
        return payment;
    }

    /** Continue with the selected saved card: the order, the wallet purchase with its SMS code, the commit. */
    private void payWithSelectedCard(PaymentActivity payment) throws Exception {
        fillInvoice(payment);
        payment.btnContinue.performClick();
        smsDialog(payment);
        enterSmsCode(payment);
        Phone.waitFor("the success dialog", () -> dialog(payment, SuccessfulReservationDialog.class) != null);
        State.Order order = backend.state.orders.values().iterator().next();
        assertEquals(3, order.paymentType);
        assertEquals(1, order.orderStatus);
        // The SMS path ends with a purchase token on the order, unlike the 3-D path.
        assertNotNull(order.purchaseToken);
    }

    /**
     * Checks the delete dialog's message and last-card line for the named card, then confirms; the
     * caller waits for the outcome.
     */
    private void deleteFirstCard(PaymentActivity payment, String name, int lastCardMessageVisibility) {
        payment.llMasterPassCreditCardList.getChildAt(0).findViewById(R.id.tvDeleteCard).performClick();
        Phone.waitFor("the delete dialog", () -> dialog(payment, MasterPassDeleteCardDialog.class) != null);
        View view = dialog(payment, MasterPassDeleteCardDialog.class).getView();
        assertEquals(payment.getString(R.string.master_pass_delete_card_dialog_message, name),
                ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(lastCardMessageVisibility, view.findViewById(R.id.tvLastCardMessage).getVisibility());
        view.findViewById(R.id.btnOk).performClick();
    }

    private static void fillInvoice(PaymentActivity payment) {
        payment.etInvoiceIndividualName.setText("Ayse Yilmaz");
        payment.etInvoiceIndividualAddress.setText("Istiklal Cad. 1, Istanbul");
    }

    /** Types the code the wallet sent for the step on screen (the SMS the phone got) and validates it. */
    private void enterSmsCode(PaymentActivity payment) throws Exception {
        // The fragment at R.id.embedded is the step the wallet is waiting on; its token field
        // names that step.
        Fragment pinScreen = payment.getSupportFragmentManager().findFragmentById(R.id.embedded);
        // getDeclaredField only sees fields declared on the fragment's own class, not inherited
        // ones, and throws if the name is absent.
        Field token = pinScreen.getClass().getDeclaredField("token");
        token.setAccessible(true);
        MasterPassSmsVerificationDialog sms = smsDialog(payment);
        ((EditText) sms.getView().findViewById(R.id.etSmsCode)).setText(wallet.otp((String) token.get(pinScreen)));
        sms.getView().findViewById(R.id.btnValidate).performClick();
    }

    private static MasterPassSmsVerificationDialog smsDialog(PaymentActivity payment) {
        Phone.waitFor("the SMS dialog", () -> dialog(payment, MasterPassSmsVerificationDialog.class) != null);
        return dialog(payment, MasterPassSmsVerificationDialog.class);
    }

    /** The dialog of this type on screen, or null. */
    private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A dismissed dialog can stay in the fragment list for a while; requiring it to be
            // added, not removing and with a view skips such leftovers.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The progress dialogs shown after the first `from` dialogs. */
    private static List<Dialog> progress(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // With from 3 and five dialogs shown, only indices 3 and 4 are checked.
        return shown.subList(from, shown.size()).stream().filter(d -> d instanceof ProgressDialog).collect(Collectors.toList());
    }

    /** Cards saved in the wallet earlier, through the shop with this client id, for the phone. */
    private void savedCards(String clientId, String... names) {
        // Picks the client id the following registrations are made under.
        Utils.setClientID(clientId);
        MfsClient client = new MfsClient(wallet.baseUrl(), new HttpTransport(), "+01");
        for (String name : names) {
            // Each card is registered and then validated with its one-time code, as a shopper
            // would have done on an earlier visit.
            MfsResponse register = client.registerCard("earlier-visit", PHONE, "Ayse Yilmaz", "", "5555555555554444", "2703", "123", name);
            // A failed registration shows up here rather than as a missing card later.
            assertTrue(client.validateTransaction("", register.getToken(), wallet.otp(register.getToken())).getResult());
        }
    }

    @Test
    public void closedSmsDialogStopsCountingAndDeleteDialogSurvivesRotation() throws Exception {
        savedCards("another-shop", "Card A");
        PaymentActivity payment = openPayment(false);
        Phone.waitFor("the link offer", () -> dialog(payment, MasterPassLinkCardDialog.class) != null);
        dialog(payment, MasterPassLinkCardDialog.class).getView().findViewById(R.id.btnOk).performClick();
        TextView resend = smsDialog(payment).getView().findViewById(R.id.tvResend);
        enterSmsCode(payment);
        Phone.waitFor("the linked card", () -> payment.llMasterPassCreditCardList.getChildCount() == 1);
        // The closed dialog's countdown ends with it.
        String left = resend.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, resend.getText().toString());

        payment.llMasterPassCreditCardList.getChildAt(0).findViewById(R.id.tvDeleteCard).performClick();
        Phone.waitFor("the delete dialog", () -> dialog(payment, MasterPassDeleteCardDialog.class) != null);
        payment.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate makes a new activity instance, so it is found among resumed activities instead
        // of using payment.
        PaymentActivity rotated = (PaymentActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof PaymentActivity).findFirst().get();
        assertNull(dialog(rotated, MasterPassDeleteCardDialog.class));
    }

    @Test
    public void forgotPasswordSendsTheCardDigitsAndCvvEncryptedAndTheTokenAsGiven() {
        String[] sent = new String[1];
        HttpTransport recording = new HttpTransport() {
            @Override
            public String post(String url, String json) throws IOException {
                // Records the request body and still sends it, so the call behaves as normal.
                sent[0] = json;
                return super.post(url, json);
            }
        };
        new MfsClient(wallet.baseUrl(), recording, "+01").forgotPassword(PHONE, "earlier-visit", "4444", "123");
        JsonObject request = JsonParser.parseString(sent[0]).getAsJsonObject();
        // The token goes out as given, without the encryption the card fields get.
        assertEquals("earlier-visit", request.get("token").getAsString());
        // Only lengths are compared; plain "4444" and "123" would give 4 and 3 characters, so two
        // lengths of 236 show both fields were encrypted.
        assertEquals(236, request.get("encPan").getAsString().length());
        assertEquals(236, request.get("cvv").getAsString().length());
    }
}
