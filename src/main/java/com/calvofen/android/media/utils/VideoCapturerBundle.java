/*
 * Its fields are final and set only in the constructor; the example's provider gives one with a
 * FakeCamera, 640, 480 and 30.
 */
package com.calvofen.android.media.utils;

import org.webrtc.VideoCapturer;

/**
 * A capturer and the format to start it with.
 */
public class VideoCapturerBundle {

    public final VideoCapturer videoCapturer;
    public final int width;
    public final int height;
    public final int frameRate;

    public VideoCapturerBundle(VideoCapturer videoCapturer, int width, int height, int frameRate) {
        this.videoCapturer = videoCapturer;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
