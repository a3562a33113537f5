package com.calvofen.sdk.services;

import androidx.annotation.Nullable;

import com.calvofen.sdk.media.MediaSDK;

/**
 * The conference that is running, through the media it holds.
 */
public class ConferenceService {

    private MediaSDK mMedia;

    /**
     * Holds the media of the conference, or null when there is none.
     */
    public void setMedia(@Nullable MediaSDK media) {
        mMedia = media;
    }

    /**
     * True while the media it holds is made and not yet released.
     */
    public boolean isLive() {
        // Not live both with no media and with a released one still held.
        return null != mMedia && !mMedia.isReleased();
    }
}
