package com.calvofen.sdk.authent.exceptions;

/**
 * The OAuth server refused the key and secret, or gave no token for them.
 */
public class InvalidKeySecretPairException extends Exception {
    /**
     * Checked; the message is the only detail carried.
     */
    public InvalidKeySecretPairException(String message) {
        super(message);
    }
}
