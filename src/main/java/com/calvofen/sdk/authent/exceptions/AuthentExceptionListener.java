package com.calvofen.sdk.authent.exceptions;

/**
 * Told of the errors met while getting a token.
 */
public interface AuthentExceptionListener {
    /**
     * Called before the callback's error, with the same throwable.
     */
    void onError(Throwable throwable);
}
