package com.calvofen.sdk.authent.exceptions;

/**
 * The OAuth server's answer could not be used.
 */
public class OAuthAnswerException extends Exception {
    /**
     * Checked; the message is the only detail carried.
     */
    public OAuthAnswerException(String message) {
        super(message);
    }
}
