package com.calvofen.android.media.errors;

/**
 * The peer connection could not be created.
 */
public class CreatePeerConnectionError extends MediaEngineException {

    /**
     * Carries only a message; callers catch it as MediaEngineException.
     */
    public CreatePeerConnectionError(String message) {
        super(message);
    }
}
