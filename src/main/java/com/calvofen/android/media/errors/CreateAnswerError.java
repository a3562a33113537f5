package com.calvofen.android.media.errors;

/**
 * The answer to a remote offer could not be created.
 */
public class CreateAnswerError extends MediaEngineException {

    /**
     * Reaches PendingPeerCallback.onError typed as its parent MediaEngineException.
     */
    public CreateAnswerError(String message) {
        super(message);
    }
}
