// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

import android.os.HandlerThread;

/**
 * The texture that a capturer draws into, on its own thread, in a shared EGL context.
 */
public class SurfaceTextureHelper {

    private final HandlerThread mThread;
    private final EglBase.Context mSharedContext;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        // Only starts the thread; WebRTC also makes a texture.
        mThread = new HandlerThread(threadName);
        mThread.start();
        mSharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }

    /**
     * Ends the helper's thread.
     */
    public void dispose() {
        mThread.quit();
    }
}
