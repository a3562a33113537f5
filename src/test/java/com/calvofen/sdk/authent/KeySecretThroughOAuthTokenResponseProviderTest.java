/*
 * Checks that the key/secret token provider gets a token from a local OAuth server with the
 * expected headers, turns a refused pair into InvalidKeySecretPairException, and holds its token
 * until a refresh is asked. Each test starts a new server expecting the pair key and secret, and
 * stops it afterwards.
 */
package com.calvofen.sdk.authent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.token.TokenCallback;

import host.oauth.OAuthServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeySecretThroughOAuthTokenResponseProviderTest {
    private OAuthServerStandIn server;
    /**
     * Errors the provider reports through the consumer passed as its last argument.
     */
    private final List<Throwable> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new OAuthServerStandIn("key", "secret");
    }

    @After
    public void stop() {
        server.stop();
    }

    private OAuthTokenResponseProvider provider(String secret) {
        return new KeySecretThroughOAuthTokenResponseProvider("key", secret, "Agent/1",
                server.baseUrl(), heard::add);
    }

    /**
     * Turns the callback into a return value: out holds the token or the error, whichever arrives.
     */
    private Object ask(OAuthTokenResponseProvider provider, boolean refresh) throws Exception {
        Object[] out = new Object[1];
        provider.getToken(refresh, new TokenCallback() {
            @Override
            public void ok(String token) {
                out[0] = token;
            }

            @Override
            public void error(Throwable throwable) {
                out[0] = throwable;
            }
        });
        // Polls at most 1000 times, 10 ms apart (about 10 seconds), idling the paused main looper
        // each time so callbacks posted there run; gives null if nothing came.
        for (int i = 0; i < 1000 && null == out[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return out[0];
    }

    @Test
    public void rightPairGetsTokenWithBasicHeaderAndUserAgent() throws Exception {
        assertTrue(ask(provider("secret"), false) instanceof String);
        // Compared to a fixed Basic value built from the pair; the user agent must pass through
        // unchanged.
        assertEquals("Basic a2V5OnNlY3JldA==", server.authorization());
        assertEquals("Agent/1", server.userAgent());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wrongPairEndsInInvalidKeySecretPair() throws Exception {
        Object error = ask(provider("wrong"), false);
        assertTrue(error instanceof InvalidKeySecretPairException);
        // The same exception instance reaches the callback and the error consumer.
        assertEquals(List.of(error), heard);
    }

    @Test
    public void heldTokenUntilRefreshIsAsked() throws Exception {
        OAuthTokenResponseProvider provider = provider("secret");
        Object first = ask(provider, false);
        assertEquals(first, ask(provider, false));
        assertEquals(1, server.requests());
        // refresh=true sends a new request despite the held token, and the server answers with a
        // different token.
        assertNotEquals(first, ask(provider, true));
        assertEquals(2, server.requests());
    }
}
