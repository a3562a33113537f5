package com.calvofen.android.media.errors;

/**
 * The remote description was refused.
 */
public class RemoteDescriptionError extends MediaEngineException {

    /**
     * Carries only a message; callers catch it as MediaEngineException.
     */
    public RemoteDescriptionError(String message) {
        super(message);
    }
}
