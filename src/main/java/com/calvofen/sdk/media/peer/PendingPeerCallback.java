package com.calvofen.sdk.media.peer;

import com.calvofen.android.media.errors.MediaEngineException;

/**
 * Handed in by the caller to hear how a pending peer operation ends.
 */
public interface PendingPeerCallback {

    /**
     * The operation was unlocked with this description (null for candidates).
     */
    void onSuccess(SdpDescription description);

    /**
     * The operation failed, for instance when nothing unlocked it in time.
     */
    void onError(MediaEngineException error);
}
