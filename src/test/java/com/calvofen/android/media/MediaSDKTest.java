/*
 * Exercises MediaSDK under Robolectric, built by MediaTestBase.make, with capture and heard
 * recording capturer, provider and listener calls, and nativeOf exposing the ShadowMediaEngine
 * state behind each SDK. The tests cover startup on the SDK thread, local camera, screen and audio
 * control, muting and talking levels, remote stream callbacks, diagnostics, and the released state
 * after stop. In that state calls answer false, null or NaN, throw, or settle their promise with
 * an error.
 */
package com.calvofen.android.media;

import static org.junit.Assert.*;

import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.sdk.media.EglBaseRefreshEvent;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.MediaTestBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.VideoSink;

// In MediaEngine's package for its protected checkMasterStream and hasAudio.
@RunWith(RobolectricTestRunner.class)
public class MediaSDKTest extends MediaTestBase {

    /**
     * Set by onEgl, and only while startInitsOnTheSdkThreadAndStartsTheCamera has this test
     * registered, so it stays null in the other tests.
     */
    private EglBaseRefreshEvent mEgl;

    /**
     * Collects the live threads named VideoCapturerThread, so a test can compare sets taken before
     * and after and wait only on the threads it started.
     */
    private static Set<Thread> capturerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("VideoCapturerThread".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /**
     * The assertion on mEgl runs right after make returns, so it relies on this event having been
     * delivered by then.
     */
    @Subscribe
    public void onEgl(EglBaseRefreshEvent event) {
        mEgl = event;
    }

    @Test
    public void startInitsOnTheSdkThreadAndStartsTheCamera() throws Exception {
        // Registered only around construction, so the event kept is the one posted while this SDK
        // is made.
        EventBus.getDefault().register(this);
        MediaSDK sdk = make(true);
        EventBus.getDefault().unregister(this);

        assertSame(sdk.getEglBase(), mEgl.eglBase);
        assertEquals("SDK", nativeOf(sdk).initThread().getName());
        assertNotEquals(0, nativeOf(sdk).audioDeviceModulePointer());
        // With video enabled, construction alone initializes and starts a camera at the provider's
        // 640x480@30; cam:null shows the provider got a null preference.
        assertEquals("[cam:null init, cam:null 640x480@30]", capture.toString());
        assertNotEquals(0, nativeOf(sdk).cameraSource());
        assertEquals("0", MediaEngine.getSDPVersion());

        // Construction with an empty second argument and a null provider and listener fails with
        // MediaEngineException.
        assertThrows(MediaEngineException.class, () -> new MediaSDK(RuntimeEnvironment.getApplication(), "",
                null, null, false, false, false, null));
    }

    @Test
    public void localVideoScreenShareAndAudio() throws Exception {
        // Taken before the SDK exists, so only capturer threads started by this test are joined at
        // the end.
        Set<Thread> before = capturerThreads();
        MediaSDK sdk = make(false);
        assertTrue(sdk.startVideo());
        assertTrue(sdk.stopVideo());
        assertTrue(sdk.startVideo("front"));
        assertTrue(sdk.startScreenCapturer(new FakeCapturer("screen"), 720, 1280, 15));
        // A second screen capturer is refused while one is running, and "other" never appears in
        // capture.
        assertFalse(sdk.startScreenCapturer(new FakeCapturer("other"), 720, 1280, 15));
        assertNotEquals(0, nativeOf(sdk).screenSource());
        assertTrue(sdk.stopScreenCapturer());
        assertEquals(0, nativeOf(sdk).screenSource());
        // Each stop is followed by the provider's "told" and only then by the capturer's dispose;
        // startVideo("front") after stopVideo builds a new camera.
        assertEquals("[cam:null init, cam:null 640x480@30, cam:null stop, told, cam:null dispose, cam:front init,"
                + " cam:front 640x480@30, screen init, screen 720x1280@15, screen stop, told, screen dispose]",
                capture.toString());
        assertTrue(sdk.startAudio());
        assertTrue(sdk.hasAudio());
        assertTrue(sdk.stopAudio());
        assertFalse(sdk.hasAudio());

        // Stopping the camera must end each capturer thread this test started; each is given up to
        // 5 seconds.
        assertTrue(sdk.stopVideo());
        for (Thread thread : capturerThreads()) {
            if (!before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void audioControls() throws Exception {
        MediaSDK sdk = make(false);
        sdk.createPeerConnection("p", true);
        sdk.mute();
        assertTrue(sdk.isMuted());
        sdk.unMute();
        assertFalse(sdk.isMuted());
        // Per-peer mute works on the peer made above and returns false for an unknown peer such as
        // x.
        assertTrue(sdk.mute("p"));
        assertTrue(sdk.isMuted("p"));
        assertTrue(sdk.unMute("p"));
        assertFalse(sdk.isMuted("p"));
        assertFalse(sdk.mute("x"));
        assertTrue(sdk.muteOutput(true));
        assertTrue(sdk.isOutputMuted());
        sdk.setTransparentMode(true);
        assertTrue(sdk.isTransparentMode());
        // Filled per peer: the one peer p, silent here, gives {p=0.0}.
        HashMap<String, Float> levels = new HashMap<>();
        sdk.fetchTalkingLevels(levels);
        assertEquals(Collections.singletonMap("p", 0f), levels);
        assertEquals(0, sdk.fetchTalkingLevel(), 0);
        assertTrue(sdk.setCryptoDelegate(new AbstractNativeMediaCryptoCallback() { }));
    }

    @Test
    public void remoteStreamsReachTheListenerAndRenderers() throws Exception {
        MediaSDK sdk = make(false);
        sdk.createPeerConnection("p", true);
        // A null result means the description was accepted; after stop the same call returns an
        // error message instead.
        assertNull(sdk.setPeerDescription("p", 1, "offer", OFFER));
        VideoSink sink = new VideoSink() { };
        // The stream was stored by the listener's onStreamAdded; the shadow then records the
        // attachment as peer/label.
        assertTrue(sdk.attachMediaStream(sink, stream));
        assertEquals("[p/s]", nativeOf(sdk).attached().toString());
        sdk.unattachMediaStream(sink, stream);
        assertTrue(nativeOf(sdk).attached().isEmpty());

        // These are called directly as native callbacks; heard shows each reaching the listener
        // once, in order.
        sdk.onScreenStreamAdded("p", 42);
        sdk.onStreamUpdated("p", 43);
        sdk.onStreamRemoved("p", 43);
        sdk.onScreenStreamRemoved("p", 42);
        // A PeerConnectionDisconnectedError code keeps that type, with the peer in its message;
        // other text, as in masterStreamOnceAndPeerFailures, becomes PeerConnectionFailedError.
        sdk.onPeerConnectionError("p", "PeerConnectionDisconnectedError");
        sdk.onDvcError("E1", "boom");
        assertEquals("[added p s, screen p, updated p, removed p, screen removed p, PeerConnectionDisconnectedError:"
                + " PeerConnectionDisconnectedError for peer p, E1: boom]", heard.toString());
    }

    @Test
    public void diagnostics() throws Exception {
        MediaSDK sdk = make(false);
        sdk.createPeerConnection("p", true);
        assertEquals("p", sdk.getMediaStats("p").peerId);
        assertNull(sdk.getMediaStats("x"));
        assertTrue(sdk.getAlarmsStatus().isEmpty());
        // createDvcClientDump gives a promise; settle waits up to 5 seconds and returns the value
        // it resolved with.
        assertTrue(settle(sdk.createDvcClientDump()) instanceof DvcClientDump);
    }

    @Test
    public void stopReleasesThenRefusesCalls() throws Exception {
        MediaSDK sdk = make(true);
        sdk.createPeerConnection("p", true);
        // The first stop resolves true and a second resolves false, while the listener hears
        // shutdown only once.
        assertEquals(true, settle(sdk.stop()));
        assertEquals(false, settle(sdk.stop()));
        assertEquals("[shutdown]", heard.toString());
        assertTrue(capture.contains("cam:null dispose"));

        assertFalse(sdk.startVideo());
        assertFalse(sdk.mute("p"));
        assertFalse(sdk.isMuted());
        assertNull(sdk.getMediaStats("p"));
        assertTrue(Double.isNaN(sdk.fetchTalkingLevel()));
        // The no-argument mute throws once released, unlike mute("p") above, which only returns
        // false.
        assertThrows(MediaEngineException.class, sdk::mute);
        assertEquals("setPeerDescription could not go through, the object is released",
                sdk.setPeerDescription("p", 1, "offer", OFFER));
        assertTrue(settle(sdk.createDvcClientDump()) instanceof IllegalStateException);
    }

    @Test
    public void masterStreamOnceAndPeerFailures() throws Exception {
        MediaSDK sdk = make(false);
        // true only on the first call for this SDK.
        assertTrue(sdk.checkMasterStream());
        assertFalse(sdk.checkMasterStream());

        sdk.onPeerConnectionError("p", "ice failed");
        assertEquals("[PeerConnectionFailedError: ice failed for peer p]", heard.toString());
    }
}
