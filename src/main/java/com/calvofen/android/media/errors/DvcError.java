package com.calvofen.android.media.errors;

/**
 * An error reported by the native client.
 */
public class DvcError extends MediaEngineException {

    /**
     * Carries only the message; callers catch it as MediaEngineException.
     */
    public DvcError(String message) {
        super(message);
    }
}
