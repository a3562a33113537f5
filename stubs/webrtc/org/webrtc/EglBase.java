// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * An EGL display and context shared by the encoders, decoders and capturers.
 */
public interface EglBase {

    /**
     * The attributes of an EGL config for off-screen pixel buffers.
     */
    int[] CONFIG_PIXEL_BUFFER = {};

    /**
     * An EGL context that others share.
     */
    interface Context {
    }

    Context getEglBaseContext();
}
