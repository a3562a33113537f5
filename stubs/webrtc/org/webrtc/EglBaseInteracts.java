// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * Makes EGL bases; its Context and CONFIG_PIXEL_BUFFER are EglBase's.
 */
public interface EglBaseInteracts extends EglBase {

    /**
     * A new EGL 1.0 base with its own context.
     */
    static EglBase createEgl10(int[] configAttributes) {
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
