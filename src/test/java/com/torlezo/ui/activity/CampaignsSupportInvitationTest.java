/*
 * Checks the drawer's campaigns, support and invitation screens. setUp starts the backend, stores
 * customer 1, waits for the splash and sets up MainActivity from the intent the splash started.
 * Each test then fires a drawer menu item and sets up the new activity from the intent
 * MainActivity started. Expected texts are read from the backend's own state (campaigns, FAQ,
 * customers, settings), so the assertions follow whatever data it serves. Every test ends with
 * Phone.endTest on the backend.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The drawer's campaigns, support (FAQ, call centre) and invite-friends screens, reached from
 * MainActivity after the start with the stored customer 1, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignsSupportInvitationTest {

    /**
     * Created fresh in setUp and ended in tearDown for every test.
     */
    private BackendServer backend;
    /**
     * Set up from the splash's intent; drawer fires menu items on it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started before the app, so the splash's requests have a server to reach.
        backend = Phone.startBackend(0);
        // Stored before the splash is set up, so the app starts with a customer already saved.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setCustomerId(1);
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        // Unlike Booking.start, the splash is left alive and its intent is not checked to name
        // MainActivity.
        main = Phone.setup(MainActivity.class, shadowOf(splash).getNextStartedActivity()).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    @Test
    public void campaignsListOpensACampaignsDetails() {
        // The drawer item's intent must name CampaignsActivity, which open asserts.
        CampaignsActivity campaigns = open(CampaignsActivity.class, drawer(R.id.miCampaigns));
        LinearLayout llCampaigns = campaigns.findViewById(R.id.llCampaigns);
        // Rows are added only after the backend answers, so the test waits for the first one.
        Phone.waitFor("the campaign list", () -> llCampaigns.getChildCount() > 0);

        // Four campaigns in the data, one of them ended in 2020.
        assertEquals(3, llCampaigns.getChildCount());
        // The first row must match the first campaign in the backend's data, with its LongName as
        // the row's description.
        JsonObject first = backend.state.campaigns.getAsJsonArray("Campaigns").get(0).getAsJsonObject();
        View row = llCampaigns.getChildAt(0);
        assertEquals(first.get("LongName").getAsString(), Booking.text(row, R.id.tvCampaignDescription));
        NetworkImageView image = row.findViewById(R.id.ivCampaignImage);
        // The picture loads through NetworkImageView, so the test polls for it rather than
        // checking at once.
        Phone.waitFor("the campaign's picture", () -> image.getDrawable() != null);

        row.findViewById(R.id.vgBackground).performClick();
        // Tapping the row's background starts CampaignDetailsActivity, read from the list
        // activity's shadow.
        CampaignDetailsActivity details = open(CampaignDetailsActivity.class, shadowOf(campaigns).getNextStartedActivity());
        assertEquals(first.get("LongName").getAsString(), Booking.text(details.getWindow().getDecorView(), R.id.tvCampaignLongName));
        assertTrue(Booking.text(details.getWindow().getDecorView(), R.id.tvCampaignDescription).contains("10% off each leg"));
        NetworkImageView detailsImage = details.findViewById(R.id.ivCampaignImage);
        Phone.waitFor("the details' picture", () -> detailsImage.getDrawable() != null);
    }

    @Test
    public void faqListShowsTheServersQuestionsAndOpensAnAnswer() {
        SupportActivity support = open(SupportActivity.class, drawer(R.id.miSupport));
        support.findViewById(R.id.flFaqButton).performClick();
        FaqListActivity faq = open(FaqListActivity.class, shadowOf(support).getNextStartedActivity());
        ExpandableListView listView = faq.findViewById(R.id.listView);
        // The adapter is set only once the FAQ has loaded, so its presence marks the end of
        // loading.
        Phone.waitFor("the FAQ list", () -> listView.getExpandableListAdapter() != null);

        JsonObject second = backend.state.faq.get(1).getAsJsonObject();
        // There must be one group for each FAQ entry in the backend's state.
        assertEquals(backend.state.faq.size(), listView.getExpandableListAdapter().getGroupCount());
        View question = Phone.findByText(listView, second.get("Question").getAsString());
        assertNotNull(question);
        // Answers are child rows, so before any group is expanded only the questions can be found.
        assertNull(Phone.findByText(listView, second.get("Answer").getAsString()));

        // Group position 1, the second question, is tapped; idling lets the list lay out its child
        // so the answer becomes findable.
        listView.performItemClick(question, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listView.isGroupExpanded(1));
        assertNotNull(Phone.findByText(listView, second.get("Answer").getAsString()));
    }

    @Test
    public void callCentreAsksForThePhonePermissionThenOffersTheSettingsAndCallsOnceAllowed() {
        SupportActivity support = open(SupportActivity.class, drawer(R.id.miSupport));
        ShadowActivity shadow = shadowOf(support);
        View callButton = support.findViewById(R.id.flCallCenterButton);

        // The first tap, with the permission not granted, must only request CALL_PHONE.
        callButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Clears earlier starts so the next check sees only what the denial itself starts.
        shadow.clearNextStartedActivities();
        shadowOf(support.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // The denial is delivered with a rationale flagged, and the activity must start nothing in
        // answer.
        support.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        // The second tap, still without the permission, shows an AlertDialog whose positive button
        // must open this app's details in the system settings.
        callButton.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        // Once the permission is granted, the tap must start ACTION_CALL straight to the
        // call-centre number from the resources.
        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        callButton.performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + support.getString(R.string.call_center_number), call.getDataString());
    }

    @Test
    public void invitationShowsTheCustomersCodeAndSharesIt() {
        InvitationActivity invitation = open(InvitationActivity.class, drawer(R.id.miInvitation));
        // The expected code and discount amount come from the backend's first customer and its
        // settings.
        String code = backend.state.customers.get(0).getAsJsonObject().get("InvitationCode").getAsString();
        String amount = backend.state.settings.get("InviteDiscountAmount").getAsString();
        assertEquals(code, Booking.text(invitation.getWindow().getDecorView(), R.id.tvInvitationCode));
        assertTrue(Booking.text(invitation.getWindow().getDecorView(), R.id.tvDesc).contains(amount));

        invitation.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; the
        // shared text is the resource string filled with code, amount and InviteUrl.
        Intent chooser = shadowOf(invitation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(invitation.getString(R.string.invitation_activity_share_text, code, amount,
                backend.state.settings.get("InviteUrl").getAsString()), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fires the NavigationView item as a tap would and returns the intent MainActivity then
     * started, taking it off the shadow's queue.
     */
    private Intent drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets `type`, sets the activity up from it and idles so its startup
     * posts run; MainActivity is not paused or stopped.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Phone.setup(type, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
