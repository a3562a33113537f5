/*
 * A MediaEngineException that only carries the message of a failed peer connection.
 */
package com.calvofen.android.media.errors;

/**
 * The peer connection failed.
 */
public class PeerConnectionFailedError extends MediaEngineException {

    public PeerConnectionFailedError(String message) {
        super(message);
    }
}
