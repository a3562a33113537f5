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

    /**
     * A new EGL 1.0 base with its own context.
     */
    static EglBase createEgl10(int[] configAttributes) {
        // No real EGL context; configAttributes is ignored, unlike WebRTC.
        final Context context = new Context() {
        };
        return () -> context;
    }

    /**
     * A new EGL 1.4 base with its own context.
     */
    static EglBase createEgl14(int[] configAttributes) {
        final Context context = new Context() {
        };
        return () -> context;
    }
}
