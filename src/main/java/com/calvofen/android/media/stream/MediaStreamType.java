package com.calvofen.android.media.stream;

/**
 * What a stream carries: the camera's video or a screen share.
 */
public enum MediaStreamType {
    /**
     * The default of MediaStream's two-argument constructor.
     */
    Camera,
    ScreenShare
}
