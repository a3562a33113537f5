/*
 * Gives each media test a MediaSDK built with the application context and the recording provider
 * and listener, so a test compares the whole order of calls as one list string. nativeOf reaches
 * the ShadowMediaEngine behind an SDK, and settle blocks on a Promise for its value or error.
 */
package com.calvofen.sdk.media;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvofen.android.media.MediaEngine.StreamListener;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.promise.Promise;

import host.media.ShadowMediaEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * Makes a MediaSDK as a caller does; its listener, provider and capturers write down what they get.
 */
public abstract class MediaTestBase {

    /**
     * Two m-sections with mids au and vi, only the audio one carrying an a=msid line, with CRLF
     * line ends as SDP requires.
     */
    protected static final String OFFER =
            "v=0\r\nm=audio 9 RTP/AVP 0\r\na=mid:au\r\na=msid:s t\r\nm=video 9 RTP/AVP 96\r\na=mid:vi\r\n";
    /**
     * Fresh for each test, since JUnit makes a new instance per test method.
     */
    protected final List<String> heard = new ArrayList<>();
    protected final List<String> capture = new ArrayList<>();
    /**
     * Filled by onStreamAdded and onIceCandidateDiscovered; null until those fire.
     */
    protected MediaStream stream;
    protected SdpCandidate[] discovered;

    /**
     * Not static, so its calls write into the enclosing test's capture list as the name followed
     * by the event.
     */
    protected class FakeCapturer implements VideoCapturer {
        private final String mName;

        public FakeCapturer(String name) { mName = name; }
        public void initialize(SurfaceTextureHelper h, Context c, CapturerObserver o) { capture.add(mName + " init"); }
        public void startCapture(int w, int h, int fps) { capture.add(mName + " " + w + "x" + h + "@" + fps); }
        public void stopCapture() { capture.add(mName + " stop"); }
        public void dispose() { capture.add(mName + " dispose"); }
    }

    private final VideoCapturerProvider mProvider = new VideoCapturerProvider() {
        public VideoCapturerBundle createVideoCapturer(String preference) {
            // Every camera is offered at 640x480 and 30 fps, so a started camera shows as
            // cam:<preference> 640x480@30.
            return new VideoCapturerBundle(new FakeCapturer("cam:" + preference), 640, 480, 30);
        }

        // Recorded without a name, so capture shows where the provider hears of a disposal
        // relative to the capturer's stop and dispose.
        public void onVideoCapturerDisposed(VideoCapturer videoCapturer) { capture.add("told"); }
    };

    private final StreamListener mListener = new StreamListener() {
        public void onIceCandidateDiscovered(String p, SdpCandidate[] candidates) { discovered = candidates; }
        public void onPeerConnectionError(String p, Throwable e) {
            // Keeps the simple class name and the message, so tests check both the error type and
            // its peer text.
            heard.add(e.getClass().getSimpleName() + ": " + e.getMessage());
        }


        public void onStreamAdded(String p, MediaStream s) { stream = s; heard.add("added " + p + " " + s.label()); }
        public void onStreamUpdated(String p, MediaStream s) { heard.add("updated " + s.peerId()); }
        public void onStreamRemoved(String p) { heard.add("removed " + p); }
        public void onScreenStreamAdded(String p, MediaStream s) { heard.add("screen " + s.peerId()); }
        public void onScreenStreamRemoved(String p) { heard.add("screen removed " + p); }
        public void onShutdown() { heard.add("shutdown"); }
        public void onDvcError(String code, String message) { heard.add(code + ": " + message); }
    };

    /**
     * Only the video flag varies; the other flags are false and the last argument null.
     */
    protected MediaSDK make(boolean enableVideo) throws MediaEngineException {
        return new MediaSDK(RuntimeEnvironment.getApplication(), "session", mProvider, mListener,
                false, enableVideo, false, null);
    }

    protected static ShadowMediaEngine nativeOf(MediaSDK sdk) {
        // The SDK object itself is shadowed, so the shadow exposes native state such as pointers,
        // sources and attached sinks.
        return Shadow.extract(sdk);
    }

    /** Waits for the promise; gives its value or its error. */
    protected static Object settle(Promise<?> promise) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Object> out = new AtomicReference<>();
        // Either branch counts down; if the promise never settles the 5-second await returns false
        // and the assertion fails.
        promise.then(value -> {
            out.set(value);
            latch.countDown();
        }).error(error -> {
            out.set(error);
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return out.get();
    }
}
