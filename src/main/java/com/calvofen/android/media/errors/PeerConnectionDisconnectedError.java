package com.calvofen.android.media.errors;

/**
 * The peer connection was disconnected.
 */
public class PeerConnectionDisconnectedError extends MediaEngineException {

    /**
     * Carries only a message; callers catch it as MediaEngineException.
     */
    public PeerConnectionDisconnectedError(String message) {
        super(message);
    }
}
