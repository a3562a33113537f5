package com.calvofen.sdk.authent.token;

/**
 * Gets a new token when the provider holds none or a refresh is asked for.
 */
public interface RefreshTokenCallback {
    /**
     * Gets a token and answers it, or the error met, through tokenCallback.
     */
    void onRequired(boolean refresh, TokenCallback tokenCallback);
}
