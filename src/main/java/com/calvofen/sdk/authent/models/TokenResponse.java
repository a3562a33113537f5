package com.calvofen.sdk.authent.models;

/**
 * The OAuth server's token answer.
 */
public class TokenResponse {
    /**
     * Named as in the OAuth token answer; a renamed field would no longer match.
     */
    public String access_token;

    /** Lifetime of the token, in seconds. */
    public long expires_in;
}
