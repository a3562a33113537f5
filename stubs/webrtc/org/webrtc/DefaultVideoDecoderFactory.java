// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * The default decoders, sharing the given EGL context.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    private final EglBase.Context mEglContext;

    /**
     * Only stores the context; makes no decoders.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        mEglContext = eglContext;
    }
}
