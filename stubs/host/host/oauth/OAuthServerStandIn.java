// Stands in for the OAuth token server (a sign-in service, not rebuilt): a small HTTP server on
// loopback that accepts one key and secret and gives client_credentials tokens for them.
package host.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class OAuthServerStandIn {
    private static final long LIFETIME_SECONDS = 3600;

    private final String mAccepted;
    private final HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();
    private volatile String mAuthorization;
    private volatile String mUserAgent;

    /**
     * Starts on a free loopback port, accepting only the given key and secret.
     */
    public OAuthServerStandIn(String key, String secret) throws IOException {
        mAccepted = "Basic " + Base64.getEncoder()
                .encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/oauth/token", this::handle);
        mServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        mUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        mRequests.incrementAndGet();
        // Every refusal gets a bare 401 with no body; an OAuth 2.0 server instead sends a JSON
        // error body and answers a wrong grant type with 400.
        if (!"POST".equals(exchange.getRequestMethod()) || !mAccepted.equals(mAuthorization)
                || !Arrays.asList(body.split("&")).contains("grant_type=client_credentials")) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        // The answer has no token_type, which an OAuth 2.0 token response always carries.
        byte[] answer = ("{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":"
                + LIFETIME_SECONDS + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public String authorization() {
        return mAuthorization;
    }

    public String userAgent() {
        return mUserAgent;
    }

    public int requests() {
        return mRequests.get();
    }

    public void stop() {
        mServer.stop(0);
    }
}
