/*
 * Static helpers shared by the Robolectric tests. They start the BackendServer and point the app
 * at it through the torlezo.baseUrl property, and they set up activities and remember them for
 * teardown. They also step the main looper while waiting for a condition. A test calls
 * startBackend before its first activity, uses setup, waitFor and findByText while it runs, and
 * calls endTest last. The list of started controllers is static, shared by every test in the JVM,
 * and emptied only by endTest.
 */
package com.torlezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.torlezo.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the Robolectric phone against the backend stand-in: starts the stand-in, points the app at
 * it, and lets the main looper and the clock run until the app has got where a test waits for it.
 */
public final class Phone {

    /** The activities the test started, for endTest. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private Phone() {
    }

    /** Creates, starts and resumes this activity as the phone does (a null intent is the plain one). */
    public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
        // Robolectric's setup() drives create, start, postCreate, resume and visible, so the
        // returned activity is already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller;
    }

    /**
     * Starts the backend stand-in and does what the phone does at an app's start that Robolectric
     * leaves out: it creates the content providers of the manifest (Firebase's initialiser).
     */
    public static BackendServer startBackend(int port) {
        // Registered before the backend starts and before any activity exists, so Firebase is
        // initialised as it would be at process start.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.torlezo.firebaseinitprovider");
        BackendServer backend = BackendServer.start(port);
        // The base URL is known only once the server has started, so the property is set after
        // start.
        System.setProperty("torlezo.baseUrl", backend.baseUrl());
        return backend;
    }

    /**
     * Ends a test: destroys, last started first, the activities it left alive (the app's
     * RestService and its listeners outlive a test, so an activity left alive would hear the next
     * test's replies on a main looper that no longer runs), then stops the backend stand-in, if any.
     */
    public static void endTest(BackendServer backend) {
        // Walks from the newest controller to the oldest, so a screen opened from another is
        // destroyed before the one beneath it.
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            // Activities the test already destroyed are left alone.
            if (!STARTED.get(i).get().isDestroyed()) {
                STARTED.get(i).close();
            }
        }
        STARTED.clear();
        if (backend != null) {
            backend.stop();
        }
        // Cleared after the backend stops, so the next test has no URL until it calls
        // startBackend.
        System.clearProperty("torlezo.baseUrl");
    }

    /**
     * Runs the main looper 50 ms of phone time at a time, while Volley works on its threads: 30 s
     * of phone time, and on a slow machine on until 20 s of real time have passed.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The loop ends as soon as the condition holds. Otherwise it ends only when both 600 steps
        // (30 s of phone time) and 20 s of real time have passed, so even a fast machine waits the
        // full 20 s before failing.
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        for (int i = 0; (i < 600 || System.nanoTime() < deadline) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives Volley's worker threads time to post their replies
                // between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop carries on.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so one that became true on the last step still
        // passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** MainActivity's drawer menu. */
    public static Menu drawerMenu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
    }

    /** The view under this one that shows exactly this text, or null. */
    public static View findByText(View view, String text) {
        // contentEquals compares characters, so styled text matches a plain string. Children are
        // searched depth-first in order, and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
