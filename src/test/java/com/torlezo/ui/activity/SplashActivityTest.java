/*
 * Starts the app from SplashActivity under Robolectric with native graphics and checks where it
 * lands. The first two tests start a local backend and compare the drawer menu without and with a
 * stored customer. The third starts with nothing listening on a chosen port, waits for the retry
 * snackbar, then starts the backend on that port and taps retry. startApp is the shared path: wait
 * for the splash to finish, check that its next intent names MainActivity, and set that activity
 * up. The first test also saves a PNG of the screen it reaches.
 */
package com.torlezo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.torlezo.Phone;
import com.torlezo.R;
import com.torlezo.content.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import backend.BackendServer;

/**
 * The start: SplashActivity gets the token, the stored customer, settings and FAQ from the backend
 * stand-in and opens MainActivity. Run alone (mvn -q test -Dtest=SplashActivityTest) it is the
 * README's start command: it prints where the app got to and writes target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    /**
     * Each test assigns this itself; the third does so only after the failed start, and tearDown
     * passes it to Phone.endTest either way.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        Phone.endTest(backend);
    }

    @Test
    public void startOpensMainActivityWithTheLoggedOutMenu() throws Exception {
        backend = Phone.startBackend(0);

        MainActivity main = startApp();

        Menu menu = Phone.drawerMenu(main);
        assertTrue(menu.findItem(R.id.miLogin).isVisible());
        assertFalse(menu.findItem(R.id.miLogout).isVisible());
        assertFalse(menu.findItem(R.id.miProfile).isVisible());
        // Captures the decor view as drawn after startApp idled the looper.
        screenshot(main, new File("target/start-main.png"));
        System.out.println("Reached " + main.getClass().getSimpleName() + "; screen in target/start-main.png");
    }

    @Test
    public void storedCustomerIsLoadedAndTheDrawerShowsTheLoggedInMenu() {
        backend = Phone.startBackend(0);
        // Stored before startApp, so SplashActivity loads customer 1.
        Preference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setCustomerId(1);

        MainActivity main = startApp();

        Menu menu = Phone.drawerMenu(main);
        assertFalse(menu.findItem(R.id.miLogin).isVisible());
        assertTrue(menu.findItem(R.id.miLogout).isVisible());
        assertTrue(menu.findItem(R.id.miProfile).isVisible());
        // The profile holds the customer id that was loaded through the splash.
        assertEquals(1, main.getApp().getProfile().getCustomerId());
    }

    @Test
    public void serverDownOffersRetryThatSucceedsOnceTheServerIsUp() throws Exception {
        int port;
        // Binding to port 0 and closing the socket at once gives a free port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Points the app at the empty port, so the splash's first requests fail.
        System.setProperty("torlezo.baseUrl", "http://127.0.0.1:" + port + "/");
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        View root = splash.getWindow().getDecorView();
        Phone.waitFor("the retry snackbar", () -> Phone.findByText(root, splash.getString(R.string.retry)) != null);
        // The splash stays open while the retry is offered.
        assertFalse(splash.isFinishing());

        // The backend is started on that same port before retry is tapped, so the second attempt
        // reaches it.
        backend = Phone.startBackend(port);
        Phone.findByText(root, splash.getString(R.string.retry)).performClick();

        Phone.waitFor("MainActivity", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static MainActivity startApp() {
        SplashActivity splash = Phone.setup(SplashActivity.class, null).get();
        Phone.waitFor("the splash to finish", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Phone.setup(MainActivity.class, next).get();
        // Idling the looper lets MainActivity finish its posted work before the caller inspects
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }


    private static void screenshot(MainActivity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, and ARGB_8888 keeps full colour.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
