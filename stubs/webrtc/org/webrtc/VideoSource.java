// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * Wraps a native video source; its capturer observer takes a capturer's frames into it.
 */
public class VideoSource {

    private final long mNativeSource;
    /**
     * This observer takes no frames, unlike WebRTC's.
     */
    private final CapturerObserver mCapturerObserver = new CapturerObserver() {
    };
    private boolean mDisposed = false;

    public VideoSource(long nativeSource) {
        mNativeSource = nativeSource;
    }

    public CapturerObserver getCapturerObserver() {
        if (mDisposed) {
            throw new IllegalStateException("VideoSource has been disposed");
        }
        return mCapturerObserver;
    }

    /**
     * Lets go of the native source.
     */
    public void dispose() {
        mDisposed = true;
    }
}
