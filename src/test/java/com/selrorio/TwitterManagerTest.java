/*
 * Runs TwitterManager.Login against a local HTTP server that answers twitter4j's request-token
 * call. The tests check that the request is made off the UI thread and carries the consumer key,
 * and that a granted token leads to a toast and a browser intent for the authentication page. A
 * refused request leads to neither. Static fields share the server, its URL, the status to answer
 * with, the captured Authorization header and a latch that holds the answer back.
 */
package com.selrorio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest {
    private static HttpServer server;
    private static String base;
    private static volatile int status;
    private static volatile String authorization;
    /**
     * Starts at zero so the handler answers at once unless a test installs a latch of one.
     */
    private static volatile CountDownLatch answer = new CountDownLatch(0);

    /**
     * A token server on 127.0.0.1 that twitter4j is pointed at by its own system properties, one for the class:
     * twitter4j reads the authentication URL from its global configuration, made once when it is first loaded.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/request_token", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            try {
                // Holding the answer until the test counts down proves Login returned before the
                // token arrived; the wait is capped at 3 seconds.
                answer.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The same token body is sent whatever the status, so only the status separates the
            // two tests' outcomes.
            byte[] body = "oauth_token=tok42&oauth_token_secret=s3&oauth_callback_confirmed=true".getBytes(UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("twitter4j.oauth.requestTokenURL");
        System.clearProperty("twitter4j.oauth.authenticationURL");
    }

    /** Lets the UI thread run what the token request posts back to it, until a toast shows or the time is up. */
    private static void settle(long millis) throws InterruptedException {
        // Polls every 20 ms, idling the main looper each time, until a toast exists or millis have
        // passed; the refused case relies on the time running out.
        for (long end = System.currentTimeMillis() + millis; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginGetsARequestTokenOffTheUiThreadAndOpensItsAuthenticationPage() throws Exception {
        status = 200;
        answer = new CountDownLatch(1);
        SelrorioActivity activity = ActivityStarter.start(SelrorioActivity.class).get();
        new TwitterManager(activity, "ckey", "csecret").Login();
        assertNull(ShadowToast.getLatestToast()); // Login returned while the server still holds its answer
        answer.countDown();
        settle(5000);

        // On failure the message shows the header that was actually received.
        assertTrue(authorization, authorization.contains("oauth_consumer_key=\"ckey\""));
        assertEquals("Please authorize this app!", ShadowToast.getTextOfLatestToast());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page opened is the configured authentication URL with the token taken from the
        // server's body.
        assertEquals(base + "/oauth/authenticate?oauth_token=tok42", browser.getDataString());
    }

    @Test
    public void refusedTokenRequestShowsNothing() throws Exception {
        // The latch is at zero whether it is the initial one or the one counted down by the other
        // test, so the 401 comes back at once.
        status = 401;
        SelrorioActivity activity = ActivityStarter.start(SelrorioActivity.class).get();
        new TwitterManager(activity, "ckey", "wrong").Login();
        // Half a second is the whole wait here, since no toast ever ends the loop early.
        settle(500);

        assertEquals(null, ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
