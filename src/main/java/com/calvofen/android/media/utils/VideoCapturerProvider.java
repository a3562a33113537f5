package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;

/**
 * Handed in by the caller: gives the camera capturers and hears when one is disposed.
 */
public interface VideoCapturerProvider {

    /**
     * A capturer for the given camera preference (null for the default one).
     */
    VideoCapturerBundle createVideoCapturer(String preference);

    /**
     * Called when the engine stops and disposes a capturer.
     */
    void onVideoCapturerDisposed(VideoCapturer videoCapturer);
}
