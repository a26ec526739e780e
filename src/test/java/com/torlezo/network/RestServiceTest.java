/*
 * Exercises RestService over a real HTTP round trip. Each test starts a BackendServer, points
 * torlezo.baseUrl at it, sends one request, and turns the main looper until the listener has heard
 * back. The listener keeps only the last method, response and error it was told of. The service
 * comes from getInstance, so the listener is removed in tearDown. A backend rejection is expected
 * as a response flagged as an error, while a body that cannot be parsed must reach
 * onErrorResponse.
 */
package com.torlezo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlezo.constant.Constant;
import com.sun.net.httpserver.HttpServer;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.TokenRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.TokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {

    private BackendServer backend;
    private RestService service;
    /**
     * These three fields are written by the listener on the main looper and read by the test after
     * idling; each stays null until something is heard.
     */
    private ServiceMethod heardMethod;
    private BaseResponse heardResponse;
    private String heardError;

    private final ServiceListener listener = new ServiceListener() {
        @Override
        public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
            heardMethod = serviceMethod;
            heardResponse = response;
        }

        @Override
        public void onErrorResponse(ServiceMethod serviceMethod, String errorMessage) {
            heardMethod = serviceMethod;
            // Concatenation keeps a null message as "null", so the wait loops still see that an
            // error arrived.
            heardError = "" + errorMessage;
        }

        @Override
        public void onRequestFinish(ServiceMethod serviceMethod) {
        }
    };

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        System.setProperty("torlezo.baseUrl", backend.baseUrl());
        // The service is shared through getInstance, so what a test adds to it must be taken off
        // again in tearDown.
        service = RestService.getInstance(RuntimeEnvironment.getApplication());
        service.addListener(listener);
    }

    @After
    public void tearDown() {
        // Removed before the backend stops, so the shared service cannot report replies to this
        // finished test's listener.
        service.removeListener(listener);
        System.clearProperty("torlezo.baseUrl");
        backend.stop();
    }

    @Test
    public void tokenRequestGetsTheTokenTheServerIssued() throws Exception {
        sendTokenRequest(Constant.getTokenPassword());

        assertSame(ServiceMethod.TOKEN, heardMethod);
        TokenResponse response = (TokenResponse) heardResponse;
        assertFalse(response.isError());
        assertEquals("bearer", response.getTokenType());
        // The token is checked against the backend's state, which shows the server issued it.
        assertTrue(backend.state.isToken(response.getAccessToken()));
    }

    @Test
    public void wrongClientPasswordIsHeardAsAnError() throws Exception {
        sendTokenRequest("wrong");

        assertSame(ServiceMethod.TOKEN, heardMethod);
        // A rejected password arrives through onSuccessResponse with an error body, not through
        // onErrorResponse.
        assertTrue(heardResponse.isError());
        assertEquals("The user name or password is incorrect.", heardResponse.getMessage());
    }

    private void sendTokenRequest(String password) throws InterruptedException {
        TokenRequest request = new TokenRequest();
        request.setUsername(Constant.getTokenUsername());
        request.setPassword(password);
        request.setGrant_type(Constant.TOKEN_GRANT_TYPE);
        service.send(request);
        // Volley answers on the main looper.
        for (int i = 0; i < 1000 && heardResponse == null && heardError == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a timeout or a transport error, the failure message carries heardError.
        assertNotNull("no answer; transport error: " + heardError, heardResponse);
    }

    @Test
    public void queryStringReplyThatIsNotJsonIsHeardAsAnError() throws Exception {
        // A proxy answers with its own page instead of the backend's JSON.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and an HTML page, so the only thing that can fail is parsing
        // the body.
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // The property is changed after the service already exists, so the test expects
        // RestService to take the base URL when it sends.
        System.setProperty("torlezo.baseUrl", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        try {
            service.send(new GetCustomerRequest(1));
            for (int i = 0; i < 1000 && heardResponse == null && heardError == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running; tearDown
            // still clears the property.
            proxy.stop(0);
        }

        assertSame(ServiceMethod.GET_CUSTOMER, heardMethod);
        // Only that the error callback arrived is checked, not its text.
        assertNotNull(heardError);
    }
}
