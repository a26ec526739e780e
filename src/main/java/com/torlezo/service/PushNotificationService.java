/*
 * Turns each incoming push into app state and UI. For reservation news the badge count is stored
 * and put on the launcher icon, and then the push is either broadcast inside the app or posted as
 * a system notification. A fresh token is first marked unsent in Preference and sent at once only
 * when a customer id is stored and an activity is live.
 */
package com.torlezo.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.torlezo.R;
import com.torlezo.content.Preference;
import com.torlezo.content.model.Notification;
import com.torlezo.network.RestService;
import com.torlezo.network.request.PnTokenAddRequest;
import com.torlezo.ui.activity.BaseActivity;
import com.torlezo.ui.activity.SplashActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives the app's pushes. The data keys are the Notification's fields: PnType, Badge, Alert,
 * ReservationId. PnType 0 and 1 are news about a reservation and carry the badge count; 2 says
 * its ride has started and 3 that it is completed. In the foreground the push goes to the
 * ACTION_NOTIFICATION_RECEIVED receivers; otherwise it is posted as a system notification whose
 * tap opens SplashActivity, which routes to rating, tracking or the reservations.
 */
public class PushNotificationService extends FirebaseMessagingService {

    private static final int PN_TYPE_RESERVATION_STARTED = 2;
    private static final int PN_TYPE_RESERVATION_COMPLETED = 3;
    /** ReservationsActivity cancels the notification under this id. */
    private static final int NOTIFICATION_ID = 93874;
    private static final String CHANNEL_ID = "reservations";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        // Gson copies the data map into a Notification by way of a JSON tree, so each data key
        // must match a Notification field name; keys with no matching field are ignored.
        Notification notification = gson.fromJson(gson.toJsonTree(remoteMessage.getData()), Notification.class);

        // The stored count and the launcher badge change before routing, so they update even while
        // the app is open.
        if (notification.getPnType() == 0 || notification.getPnType() == 1) {
            Preference.getInstance(this).setBadgeCount(notification.getBadge());
            ShortcutBadger.applyCount(this, notification.getBadge());
        }

        if (BaseActivity.isInForeground()) {
            Intent intent = new Intent("ACTION_NOTIFICATION_RECEIVED");
            // setPackage limits the broadcast to this app, so only its own receivers get it.
            intent.setPackage(getPackageName());
            intent.putExtra("EXTRA_NOTIFICATION", notification);
            sendBroadcast(intent);
        } else {
            showNotification(notification);
        }
    }

    /**
     * The backend keeps the previous token. It gets this one now when the app runs with a
     * customer; otherwise MainActivity's check sends it later.
     */
    @Override
    public void onNewToken(String token) {
        // Marked unsent first, so the token counts as unsent until something records that it was
        // delivered; nothing here sets the flag back to true.
        Preference.getInstance(this).setPushTokenSentToServer(false);
        // -1 means no customer is stored, so there is nobody to link the token to yet.
        int customerId = Preference.getInstance(this).getCustomerId();
        // Only a running app has the service token the request needs.
        if (customerId != -1 && BaseActivity.getActiveActivity() != null) {
            PnTokenAddRequest request = new PnTokenAddRequest();
            request.setToken(token);
            request.setCustomerId(customerId);
            RestService.getInstance(this).send(request);
        }
    }

    private void showNotification(Notification notification) {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK drops any
        // existing task, so SplashActivity always starts fresh and does its routing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The two flags come from PnType: 3 sets completed, 2 sets started, and 0 or 1 leave both
        // false, so the splash screen goes to the reservations.
        intent.putExtra(SplashActivity.EXTRA_RESERVATION_ID, notification.getReservationId());
        intent.putExtra(SplashActivity.EXTRA_IS_RESERVATION_COMPLETED, notification.getPnType() == PN_TYPE_RESERVATION_COMPLETED);
        intent.putExtra(SplashActivity.EXTRA_IS_RESERVATION_STARTED, notification.getPnType() == PN_TYPE_RESERVATION_STARTED);
        // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent whose
        // extras are replaced by the latest push's. Newer Android levels require a mutability
        // flag, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with an id that already exists does not
        // make a second channel, so calling this on every push is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // On versions before O NotificationCompat ignores the channel id; setAutoCancel removes
        // the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getAlert())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A fixed id means a new push replaces the notification still showing instead of adding
        // another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
