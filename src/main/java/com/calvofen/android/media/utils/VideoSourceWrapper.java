package com.calvofen.android.media.utils;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * A running capturer with the video source that it feeds, that source's native pointer and the
 * texture helper that the capturer draws into.
 */
public class VideoSourceWrapper {

    public final VideoCapturer videoCapturer;
    public final VideoSource capturerVideoSource;
    public final long capturerNativeSource;
    /**
     * May be null; dispose() then skips it.
     */
    public final SurfaceTextureHelper surfaceTextureHelper;

    public VideoSourceWrapper(VideoCapturer videoCapturer, VideoSource capturerVideoSource, long capturerNativeSource,
                              SurfaceTextureHelper surfaceTextureHelper) {
        this.videoCapturer = videoCapturer;
        this.capturerVideoSource = capturerVideoSource;
        this.capturerNativeSource = capturerNativeSource;
        this.surfaceTextureHelper = surfaceTextureHelper;
    }

    /**
     * Lets go of the video source and the texture helper, once the capturer is disposed.
     */
    public void dispose() {
        // Called without a null check, so the source must be set. The capturer itself is not
        // disposed here; the caller disposes it first.
        capturerVideoSource.dispose();
        if (null != surfaceTextureHelper) {
            surfaceTextureHelper.dispose();
        }
    }
}
