package com.calvofen.sdk.authent.token;

/**
 * Receives a token, or the error that kept one from being got.
 */
public interface TokenCallback {
    /**
     * Called with the token got; error is called instead when none could be.
     */
    void ok(String token);

    void error(Throwable throwable);
}
