package com.calvofen.android.media.errors;

/**
 * An error of the media engine; every more precise error of this package is one.
 */
public class MediaEngineException extends Exception {

    /**
     * Checked, so every engine error must be caught or declared.
     */
    public MediaEngineException(String message) {
        super(message);
    }
}
