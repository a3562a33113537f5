package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * A running capturer with the video source that it feeds and that source's native pointer.
 */
public class VideoSourceWrapper {

    public final VideoCapturer videoCapturer;
    public final VideoSource capturerVideoSource;
    public final long capturerNativeSource;

    public VideoSourceWrapper(VideoCapturer videoCapturer, VideoSource capturerVideoSource, long capturerNativeSource) {
        this.videoCapturer = videoCapturer;
        this.capturerVideoSource = capturerVideoSource;
        this.capturerNativeSource = capturerNativeSource;
    }
}
