// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * The default encoders, sharing the given EGL context.
 */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    private final EglBase.Context mEglContext;
    private final boolean mEnableIntelVp8Encoder;
    private final boolean mEnableH264HighProfile;

    /**
     * Only stores its arguments; makes no encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        mEglContext = eglContext;
        mEnableIntelVp8Encoder = enableIntelVp8Encoder;
        mEnableH264HighProfile = enableH264HighProfile;
    }
}
