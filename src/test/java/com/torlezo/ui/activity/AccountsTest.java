/*
 * Drives whole account flows on the Robolectric phone against a BackendServer started for each
 * test. Robolectric records started activities instead of launching them, so the helpers read the
 * next started intent, set that screen up with Phone.setup, and deliver results back by hand with
 * receiveResult. MainActivity's controller is kept so openLogin and openProfile can stop it and
 * backToMain can resume it. Every wait for a network reply goes through Phone.waitFor, and
 * outcomes are checked both on screen and in backend.state. The tests rely on the backend's
 * customer 1: phone 5321234567, password secret12, invitation code AYSE10.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.ui.dialog.AddAndUpdateInvoiceInfoDialog;
import com.torlezo.ui.dialog.AddAndUpdatePassengerDialog;
import com.torlezo.ui.dialog.ChangePasswordDialog;
import com.torlezo.ui.dialog.ErrorDialog;
import com.torlezo.ui.dialog.ForgotPasswordDialog;
import com.torlezo.ui.dialog.UpdateInvitationCodeDialog;
import com.torlezo.ui.fragment.ExternalRegisterFragment;
import com.torlezo.ui.fragment.PasswordFragment;
import com.torlezo.ui.fragment.PhoneNumberFragment;
import com.torlezo.ui.fragment.SmsVerificationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import backend.BackendServer;

/**
 * Accounts: log in and register by phone, with Facebook, the profile, and logging out, from the
 * drawer of MainActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private BackendServer backend;
    /**
     * Set by startMain and used by every helper that leaves or returns to the main screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept from openProfile so the profile's result can be delivered to MainActivity with the same
     * intent.
     */
    private Intent profileIntent;

    @Before
    public void setUp() {
        backend = Phone.startBackend(0);
    }

    @After
    public void tearDown() {
        // The Facebook login lives on in LoginManager after a test, so it is logged out here; this
        // is skipped when no test path initialised the SDK.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        // Runs after the Facebook logout: activities are destroyed, the backend stops and the base
        // URL is cleared.
        Phone.endTest(backend);
    }

    @Test
    public void knownPhoneLogsInWithItsPasswordAfterAWrongOneAndForgotPasswordAnswers() {
        startMain();
        LoginActivity login = openLogin(true);
        enterPhone(login, "5321234567");
        // A known number leads to the password step rather than to SMS verification.
        Fragment password = waitForFragment(login, PasswordFragment.class);

        click(password, R.id.tvForgotPassword);
        ForgotPasswordDialog forgot = waitForDialog(login, ForgotPasswordDialog.class);
        type(forgot.getView(), R.id.etEmail, "ayse@example.com");
        click(forgot.getView(), R.id.btnPositive);
        // The dialog counts as closed once it is being removed or its view is gone.
        Phone.waitFor("the reset answer", () -> forgot.isRemoving() || forgot.getView() == null);
        assertEquals(login.getString(R.string.login_activity_forgot_password_successful_snackbar_message),
                ShadowToast.getTextOfLatestToast());

        type(password.getView(), R.id.etPassword, "secret99");
        click(password, R.id.fabGo);
        // A wrong password opens ErrorDialog, keeps LoginActivity open and stores no customer; -1
        // is what Preference returns with none stored.
        waitForDialog(login, ErrorDialog.class);
        assertFalse(login.isFinishing());
        assertEquals(-1, Preference.getInstance(login).getCustomerId());

        type(password.getView(), R.id.etPassword, "secret12");
        click(password, R.id.fabGo);
        // The right password finishes LoginActivity and stores customer 1.
        Phone.waitFor("the login", login::isFinishing);
        assertEquals(1, Preference.getInstance(login).getCustomerId());
        assertLoggedInMenu(backToMain());
    }

    @Test
    public void newPhoneRegistersWithTheSmsCodeAfterAWrongOne() {
        startMain();
        LoginActivity login = openLogin(true);
        enterPhone(login, "5441112299");
        // An unknown number goes to SMS verification; going back returns to the number field, so a
        // second number can be entered.
        waitForFragment(login, SmsVerificationFragment.class);
        login.getOnBackPressedDispatcher().onBackPressed();
        waitForFragment(login, PhoneNumberFragment.class);
        enterPhone(login, "5441112233");
        Fragment sms = waitForFragment(login, SmsVerificationFragment.class);
        // The verification screen shows the full number with the +90 picked in openLogin.
        assertTrue(((TextView) sms.getView().findViewById(R.id.tvPhoneNumber)).getText().toString().endsWith("+905441112233"));
        // The code is read from what the backend sent to the number with its country code in
        // front.
        Phone.waitFor("the SMS", () -> backend.lastSmsCode("905441112233") != null);
        String code = backend.lastSmsCode("905441112233");

        // The typed code always differs from the real one: if the real code is 1000, 1001 is
        // typed, otherwise 1000.
        type(sms.getView(), R.id.etSmsCode, code.equals("1000") ? "1001" : "1000");
        Phone.waitFor("the wrong-code message",
                () -> Phone.findByText(login.getWindow().getDecorView(), login.getString(R.string.validation_sms_verification_wrong_code)) != null);
        // A wrong code must not start registration.
        assertNull(started(login, RegisterActivity.class));

        type(sms.getView(), R.id.etSmsCode, code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the code field's last-digit animation
        Intent registerIntent = started(login, RegisterActivity.class);
        assertNotNull(registerIntent);
        // Registration runs in its own activity, built from the intent LoginActivity started.
        RegisterActivity register = Phone.setup(RegisterActivity.class, registerIntent).get();
        View form = register.getWindow().getDecorView();
        type(form, R.id.etFullName, "Deniz Ak");
        type(form, R.id.etEmail, "deniz@example.com");
        type(form, R.id.etPassword, "secret56");
        type(form, R.id.etInvitationCode, "AYSE10");
        form.findViewById(R.id.tvTerms).performClick();
        // The terms link must open TermsActivity before the box is ticked.
        assertNotNull(started(register, TermsActivity.class));
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);
        // An address without a domain fails the email check, so the form is not sent and the field
        // shows the validation message.
        type(form, R.id.etEmail, "deniz@");
        form.findViewById(R.id.fabGo).performClick();
        assertEquals(register.getString(R.string.validation_email), String.valueOf(((TextView) form.findViewById(R.id.etEmail)).getError()));
        type(form, R.id.etEmail, "deniz@example.com");
        form.findViewById(R.id.fabGo).performClick();
        Phone.waitFor("the registration", register::isFinishing);

        // RegisterActivity's result is handed to LoginActivity by hand, as the phone would when
        // the register screen closes.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Phone.waitFor("the login screen to close", login::isFinishing);
        JsonObject customer = backend.state.customer(Preference.getInstance(login).getCustomerId());
        // The backend keeps the phone without its country code, and the test expects AYSE10 to
        // make customer 1 the inviter.
        assertEquals("5441112233", customer.get("Phone").getAsString());
        assertEquals(1, customer.get("InvitedBy").getAsInt());
        assertEquals("secret56", customer.get("Password").getAsString());
        // Only the first word of the full name is expected in the kept profile's name.
        assertEquals("Deniz", register.getApp().getProfile().getName());
        assertLoggedInMenu(backToMain());
    }

    @Test
    public void facebookUserRegistersWithPhoneAndSmsThenLogsInAgain() throws Exception {
        // The backend is told which token belongs to which Facebook user before the app presents
        // it.
        backend.registerFacebookUser("fb-token-deniz", "10001", "Deniz", "Ak", "deniz@example.com");
        startMain();

        // false skips the country picker of the phone path; the external form has its own picker.
        LoginActivity login = openLogin(false);
        signInWithFacebook(login, "fb-token-deniz", "10001");
        Fragment external = waitForFragment(login, ExternalRegisterFragment.class);
        selectCountry90(external.getView(), R.id.countryCodePicker);
        type(external.getView(), R.id.etPhone, "5427654321");
        // An address other than the Facebook one is typed, and the stored customer must carry the
        // typed one.
        type(external.getView(), R.id.etEmail, "deniz.ak@example.com");
        click(external, R.id.fab);
        Fragment sms = waitForFragment(login, SmsVerificationFragment.class);
        Phone.waitFor("the SMS", () -> backend.lastSmsCode("905427654321") != null);
        type(sms.getView(), R.id.etSmsCode, backend.lastSmsCode("905427654321"));
        Phone.waitFor("the Facebook registration", login::isFinishing);
        JsonObject customer = backend.state.customer(Preference.getInstance(login).getCustomerId());
        assertEquals("Deniz", customer.get("Name").getAsString());
        assertEquals("deniz.ak@example.com", customer.get("EmailAddress").getAsString());
        assertEquals("5427654321", customer.get("Phone").getAsString());
        int customerId = customer.get("CustomerId").getAsInt();

        assertLoggedInMenu(backToMain());
        // The customer is forgotten locally, without the drawer's logout, so the second Facebook
        // sign-in has to find the existing account.
        Preference.getInstance(login).removeCustomerId();
        login.getApp().setProfile(null);
        LoginActivity again = openLogin(false);
        signInWithFacebook(again, "fb-token-deniz", "10001");
        Phone.waitFor("the Facebook login", again::isFinishing);
        // The same id shows that no second account was created.
        assertEquals(customerId, Preference.getInstance(again).getCustomerId());
        assertLoggedInMenu(backToMain());
        // The drawer's photo placeholder stays through the next layouts (a cleared image has no width).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ImageView) main.get().findViewById(R.id.ivProfilePicture)).getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void profileIsEditedWithPasswordInvitationCodeAndSavedEntriesThenLogoutLeavesTheAppLoggedOut() {
        // Storing customer 1 before startMain makes the app start logged in.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setCustomerId(1);
        startMain();
        ProfileActivity profile = openProfile();
        View screen = profile.getWindow().getDecorView();

        type(screen, R.id.etName, "Aylin");
        click(screen, R.id.btnSave);
        // The new name is awaited in the app's kept profile and then checked on the backend.
        Phone.waitFor("the new name", () -> "Aylin".equals(profile.getApp().getProfile().getName()));
        assertEquals("Aylin", backend.state.customer(1).get("Name").getAsString());

        click(screen, R.id.btnChangePassword);
        ChangePasswordDialog change = waitForDialog(profile, ChangePasswordDialog.class);
        type(change.getView(), R.id.etOldPassword, "secret12");
        type(change.getView(), R.id.etNewPassword, "secret99");
        type(change.getView(), R.id.etNewPasswordAgain, "secret99");
        click(change.getView(), R.id.btnChange);
        // A password change shows only in the backend's record, so that is what is awaited.
        Phone.waitFor("the new password", () -> "secret99".equals(backend.state.customer(1).get("Password").getAsString()));

        click(screen, R.id.btnUpdateInvitationCode);
        UpdateInvitationCodeDialog invitation = waitForDialog(profile, UpdateInvitationCodeDialog.class);
        type(invitation.getView(), R.id.etInvitationCode, "AYLIN1");
        click(invitation.getView(), R.id.btnPositive);
        Phone.waitFor("the new invitation code", () -> "AYLIN1".equals(backend.state.customer(1).get("InvitationCode").getAsString()));
        // The backend and the kept profile are checked separately; both must carry the new code.
        Phone.waitFor("the kept profile's new code, which Invite friends shows", () -> "AYLIN1".equals(profile.getApp().getProfile().getInvitationCode()));

        ViewGroup passengers = profile.findViewById(R.id.llPassengers);
        click(screen, R.id.btnAddPassenger);
        View form = waitForDialog(profile, AddAndUpdatePassengerDialog.class).getView();
        type(form, R.id.etName, "Can Demir");
        type(form, R.id.etPhone, "5551234567");
        type(form, R.id.etIdNumber, "12345678901");
        click(form, R.id.rbMan);
        click(form, R.id.btnOk);
        Phone.waitFor("the added passenger", () -> Phone.findByText(passengers, "Can Demir") != null);

        View update = openRow(profile, passengers, "Can Demir", AddAndUpdatePassengerDialog.class);
        // Tapping the row opens the dialog filled with the saved entry, ID number included.
        assertEquals("12345678901", ((EditText) update.findViewById(R.id.etIdNumber)).getText().toString());
        type(update, R.id.etName, "Can Demirci");
        click(update, R.id.btnOk);
        Phone.waitFor("the updated passenger", () -> Phone.findByText(passengers, "Can Demirci") != null);
        // Still one row, so the edit replaced the entry rather than adding a second one.
        assertEquals(1, passengers.getChildCount());
        click(openRow(profile, passengers, "Can Demirci", AddAndUpdatePassengerDialog.class), R.id.ibDelete);
        // Deleting asks for confirmation; confirmAlert accepts.
        confirmAlert();
        Phone.waitFor("the passenger deleted", () -> passengers.getChildCount() == 0);
        // The backend's passenger list for customer 1 must be empty too.
        assertTrue(backend.state.passengers.get(1).isEmpty());

        ViewGroup invoices = profile.findViewById(R.id.llInvoiceInfos);
        click(screen, R.id.btnAddInvoiceInfo);
        View invoice = waitForDialog(profile, AddAndUpdateInvoiceInfoDialog.class).getView();
        type(invoice, R.id.etInvoiceIndividualName, "Aylin Yilmaz");
        type(invoice, R.id.etInvoiceIndividualAddress, "Moda Cd. 1, Kadikoy");
        click(invoice, R.id.btnOk);
        Phone.waitFor("the added invoice details", () -> Phone.findByText(invoices, "Aylin Yilmaz") != null);
        invoice = openRow(profile, invoices, "Aylin Yilmaz", AddAndUpdateInvoiceInfoDialog.class);
        type(invoice, R.id.etInvoiceIndividualName, "Aylin Kaya");
        click(invoice, R.id.btnOk);
        Phone.waitFor("the updated invoice details", () -> Phone.findByText(invoices, "Aylin Kaya") != null);
        // The invoice details go through the same add, update and confirmed delete as the
        // passengers.
        click(openRow(profile, invoices, "Aylin Kaya", AddAndUpdateInvoiceInfoDialog.class), R.id.ibDelete);
        confirmAlert();
        Phone.waitFor("the invoice details deleted", () -> invoices.getChildCount() == 0);

        click(screen, R.id.btnLogout);
        // Logout finishes the profile at once, with no network wait.
        assertTrue(profile.isFinishing());
        // RESULT_OK is delivered to MainActivity under the profile's intent, as the closing
        // profile would.
        shadowOf(main.get()).receiveResult(profileIntent, Activity.RESULT_OK, null);
        assertLoggedOut(backToMain());
    }

    @Test
    public void logoutFromTheDrawerAsksThenForgetsTheCustomer() {
        Preference.getInstance(RuntimeEnvironment.getApplication()).setCustomerId(1);
        MainActivity activity = startMain();
        assertLoggedInMenu(activity);

        // performIdentifierAction runs the item as a tap would; the logout first asks, and
        // confirmAlert accepts.
        Phone.drawerMenu(activity).performIdentifierAction(R.id.miLogout, 0);
        confirmAlert();

        assertLoggedOut(activity);
    }

    // ---------------------------------------------------------------------------------------- //

    /** Splash (token, settings) and then MainActivity, logged out or with the stored customer. */
    private MainActivity startMain() {
        // The splash finishes once its requests are done, and the intent it starts opens
        // MainActivity, logged out or with the stored customer.
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Phone.setup(MainActivity.class, next);
        // Runs what MainActivity posted while starting, before the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** The drawer's login item; with the phone path the country +90 is picked. */
    private LoginActivity openLogin(boolean phone) {
        // MainActivity is stopped as it would be once another screen covers it; backToMain
        // restarts it.
        main.pause().stop();
        Phone.drawerMenu(main.get()).performIdentifierAction(R.id.miLogin, 0);
        Intent intent = started(main.get(), LoginActivity.class);
        assertNotNull(intent);
        LoginActivity login = Phone.setup(LoginActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        if (phone) {
            // The phone path needs +90, since the backend and the test's SMS lookups use numbers
            // with that country code.
            selectCountry90(login.getWindow().getDecorView(), R.id.etCountryCode);
        }
        return login;
    }

    private ProfileActivity openProfile() {
        Phone.drawerMenu(main.get()).performIdentifierAction(R.id.miProfile, 0);
        main.pause().stop();
        profileIntent = started(main.get(), ProfileActivity.class);
        assertNotNull(profileIntent);
        ProfileActivity profile = Phone.setup(ProfileActivity.class, profileIntent).get();
        // Waits for the profile's list requests, so rows and buttons reflect the backend before
        // the test edits them.
        Phone.waitFor("the profile lists", profile::isRequestsFinished);
        return profile;
    }

    /** The next screen started of this kind, passing over others (e.g. the permission request); null if none. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Each read removes the intent from the recorded queue, so intents passed over are gone
        // for later calls; intents without a component are skipped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private MainActivity backToMain() {
        // restart().resume() undoes the pause().stop() of openLogin and openProfile; the idle runs
        // the work posted while resuming.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static void enterPhone(LoginActivity login, String number) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.etPhoneNumber, number);
        // Go is tapped right after typing; callers wait for the reply themselves.
        root.findViewById(R.id.fabGo).performClick();
    }

    /** Taps the country picker and chooses the country whose calling code is 90. */
    private static void selectCountry90(View root, int pickerId) {
        root.findViewById(pickerId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = countries.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The item is matched by text ending in "(+90)"; the test fails if the list has none.
            if (String.valueOf(list.getItemAtPosition(i)).endsWith("(+90)")) {
                shadowOf(countries).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no +90 in the country list");
    }

    /**
     * Does what Facebook's login screen does for a signed-in user: the login the app started
     * comes back with the user's access token, in the result the SDK's own screen returns.
     */
    private static void signInWithFacebook(LoginActivity login, String token, String userId) throws Exception {
        login.findViewById(R.id.rlFacebookLogin).performClick();
        // The SDK's own login activity is only recorded, never run, so the request it was given is
        // taken from its intent.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // The result builder is not public, so reflection builds the result object the SDK's
        // screen would return, under the extra key the SDK reads back.
        Method tokenResult = result.getDeclaredMethod("createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        Supplier<Fragment> shown = () -> activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentRoot);
        // Waits until the fragment in flFragmentRoot is of the wanted type and has a view, because
        // callers type into that view straight away.
        Phone.waitFor(type.getSimpleName(), () -> type.isInstance(shown.get()) && shown.get().getView() != null);
        return type.cast(shown.get());
    }

    private static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
        Supplier<T> open = () -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null && !f.isRemoving()).map(type::cast).reduce((a, b) -> b).orElse(null);
        Phone.waitFor(type.getSimpleName(), () -> open.get() != null);
        return open.get();
    }

    /** Taps a saved entry's row of the profile and returns its dialog, open in update mode. */
    private static View openRow(ProfileActivity profile, ViewGroup list, String text, Class<? extends DialogFragment> dialog) {
        // The row is found by its shown text and tapped.
        Phone.findByText(list, text).performClick();
        return waitForDialog(profile, dialog).getView();
    }

    /** The positive button of the alert on top. */
    private static void confirmAlert() {
        // Idles first so the alert is showing, then again so the positive button's work runs. The
        // latest dialog must be an appcompat AlertDialog, or the cast fails.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers as typing would, but sends no key events, moves no
     * focus and does not idle the looper.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the tap runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Fragment fragment, int id) {
        click(fragment.getView(), id);
    }

    private static void assertLoggedInMenu(MainActivity activity) {
        Menu menu = Phone.drawerMenu(activity);
        // Logged in means the login item is hidden and the logout and profile items are shown.
        assertFalse(menu.findItem(R.id.miLogin).isVisible());
        assertTrue(menu.findItem(R.id.miLogout).isVisible());
        assertTrue(menu.findItem(R.id.miProfile).isVisible());
    }

    private static void assertLoggedOut(MainActivity activity) {
        // Logged out means no stored customer, no kept profile and the drawer's items reversed.
        assertEquals(-1, Preference.getInstance(activity).getCustomerId());
        assertNull(activity.getApp().getProfile());
        Menu menu = Phone.drawerMenu(activity);
        assertTrue(menu.findItem(R.id.miLogin).isVisible());
        assertFalse(menu.findItem(R.id.miLogout).isVisible());
        assertFalse(menu.findItem(R.id.miProfile).isVisible());
    }
}
