/*
 * Wraps a native media library behind a Java engine that handles peer connections, local camera
 * and screen capture, audio muting and remote video rendering. The constructor sets up EGL and an
 * audio device module, then runs the native Init on a shared "SDK" handler thread and blocks up to
 * 5 seconds for it. Public methods check the released flag first and otherwise forward to private
 * native methods, while native code calls back through the public callback methods, which wrap raw
 * stream pointers in MediaStream and pass them to the StreamListener. stop() sets released, tears
 * down capture and then runs the native Release on the SDK thread, freeing native renderers 5
 * seconds later.
 */
package com.calvofen.android.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.android.media.client.DvcClientDump;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.DvcError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.PeerConnectionDisconnectedError;
import com.calvofen.android.media.errors.PeerConnectionFailedError;
import com.calvofen.android.media.stream.MediaStreamType;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaStats;
import com.calvofen.android.media.utils.VideoCapturerBundle;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.android.media.utils.VideoSourceWrapper;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.audio.WebRtcOverrideRecordThread;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * Subclasses supply the SDP, ICE and EGL callbacks; the only constructor a subclass can call is
 * the public one, which first runs the private one to build the EGL context.
 */
public abstract class MediaEngine {

    public static final String TAG = "MediaEngine";

    static {
        // Loaded in this order when the class is first used; any load failure is only logged by
        // loadLibrary, so it shows up later as an UnsatisfiedLinkError on the first native call.
        loadLibrary("c++_shared");
        loadLibrary("dvclient");
        loadLibrary("MediaEngineJni");

    }

    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    /**
     * Overwritten by every constructor call and read by initVideoCapturer, so all instances share
     * the context of the most recent engine.
     */
    public static Context Context = null;
    /**
     * Static, so every engine instance posts to the same single thread; it is created by the first
     * constructor and reused after that.
     */
    private static HandlerThread sdkThread;

    /**
     * Set only by checkMasterStream; stopVideo calls the native StopVideo only once this is true.
     */
    private boolean master_stream_added = false;
    /**
     * Native Init, Release and client dump creation all run on this handler's thread, which keeps
     * them in posting order.
     */
    protected Handler mHandler;
    protected boolean released = false;

    private VideoCapturerProvider videoCapturerProvider;

    /**
     * Lets subclasses schedule work on the same SDK thread, after anything already posted.
     */
    protected void postDelayed(Runnable runnable, int delayMillis)
    {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Receives the events that the native callbacks below forward, plus the shutdown notice sent
     * by stop().
     */
    public interface StreamListener {
        void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);

        void onPeerConnectionError(String peerId, Throwable throwable);

        void onStreamAdded(String peerId, MediaStream mediaStream);

        void onStreamUpdated(String peerId, MediaStream mediaStream);

        void onStreamRemoved(String peerId);

        void onScreenStreamAdded(String peerId, MediaStream mediaStream);

        void onScreenStreamRemoved(String peerId);

        void onShutdown();

        void onDvcError(String code, String message);
    }

    public static native String getSDPVersion();

    protected StreamListener streamListener;

    private boolean isTransparentMode = false;
    /**
     * Maps each Java sink to its native renderer pointer so one sink gets one native renderer;
     * releaseNativeRenderers sets this to null.
     */
    private HashMap<VideoSink, Long> videoSinks = new HashMap<>();
    private boolean isOutputMuted = false;
    private HashMap<String, Boolean> muted = new HashMap<>();
    /**
     * Replaced straight away by resetEglContext in the private constructor; this EGL10 value stays
     * only if that replacement throws.
     */
    private EglBase eglBase = EglBase.createEgl10(EglBase.CONFIG_PIXEL_BUFFER);
    private AudioDeviceModule audioDeviceModule;

    /**
     * Called from the superclass constructor through resetEglContext, so subclass fields are not
     * yet initialized on that first call; initVideoCapturer can call it again later.
     */
    protected abstract void onEglBaseRecreated(EglBase eglBase);

    /**
     * Uses EGL14 on API 18 and up and EGL10 below; if creation throws, the previous eglBase is
     * kept and subclasses are still notified with it.
     */
    private void resetEglContext() {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                eglBase = EglBase.createEgl14(EglBase.CONFIG_PIXEL_BUFFER);
            else
                eglBase = EglBase.createEgl10(EglBase.CONFIG_PIXEL_BUFFER);
        }
        catch (Exception e)
        {
            Log.d(TAG, "MediaEngine: error while initializing EGL14. Should not happen, please report");
            e.printStackTrace();
        }
        onEglBaseRecreated(eglBase);
    }

    private MediaEngine() {
        resetEglContext();
    }

    /**
     * Sets up the native media engine and its audio device module, waiting up to 5 seconds for the native init.
     *
     * @param context           the context linked to the media
     * @param session           the session used to initialize the native engine
     * @param streamListener    the listener used to get incoming media
     * @param disableMicrophone true to disable the microphone
     * @param startVideoOnInit  true to start the local video once initialized
     * @param flagBeforeInit    flag passed to the native init
     * @param callback          the callback used to encrypt and decrypt outgoing and incoming media
     */
    public MediaEngine(Context context, String session, VideoCapturerProvider videoCapturerProvider, StreamListener streamListener, boolean disableMicrophone, boolean startVideoOnInit, boolean flagBeforeInit, AbstractNativeMediaCryptoCallback callback) throws MediaEngineException {
        // Builds the EGL context before anything below reads eglBase for the encoder and decoder
        // factories.
        this();
        this.videoCapturerProvider = videoCapturerProvider;
        Context = context;

        WebRtcAudioManager.setStereoOutput(true);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);

        // Passes the inverse of disableMicrophone, so a true argument keeps the record thread from
        // using the microphone.
        WebRtcOverrideRecordThread.activateMicrophone(!disableMicrophone);

        this.streamListener = streamListener;

        // Only the first engine starts the thread; later engines attach new handlers to the same
        // looper.
        if (null == sdkThread) {
            sdkThread = new HandlerThread("SDK");
            sdkThread.start();
        }

        mHandler = new Handler(sdkThread.getLooper());

        // The latch lets the constructor wait for the SDK thread, and the one-element array
        // carries an Init failure out of the lambda, because a lambda can only capture effectively
        // final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final MediaEngineException[] initError = new MediaEngineException[1];

        //create the necessary AudioDeviceModule
        this.audioDeviceModule = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {

                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {

                    }

                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {

                    }
                })
                .setAudioTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {

                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {

                    }

                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {

                    }
                }).createAudioDeviceModule();

        // Init runs on the SDK thread with a null capturer, hardware-capable encoder and decoder
        // factories bound to the EGL context, and the native pointer of the audio module built
        // above, so native audio goes through that module.
        mHandler.post(() -> {
                    if (!Init(context, session, eglBase.getEglBaseContext(), null,
                            new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, true), new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()), callback, audioDeviceModule.getNativeAudioDeviceModulePointer(), flagBeforeInit, disableMicrophone)) {
                            // A failed Init is logged and kept; the constructor throws it once the
                            // latch is released.
                            try {
                                throw new MediaEngineException("An error occurred during init");
                            } catch (MediaEngineException e) {
                                e.printStackTrace();
                                initError[0] = e;
                            }
                        }

                        // Counted down whether Init succeeded or not, so the constructor only
                        // waits out the full 5 seconds if Init itself takes that long.
                        latch.countDown();
                    }
        );

        // Blocks the calling thread for at most 5 seconds.
        waitFor(latch);
        // Rethrown on the caller's thread, so a failed Init surfaces as a constructor exception.
        if (null != initError[0]) {
            throw initError[0];
        }

        // Runs only after a successful Init, because startVideo calls into the native engine.
        if (startVideoOnInit) {
            startVideo();
        }
    }

    public boolean isReleased() {
        return this.released;
    }

    /**
     * Marks the engine released at once, so every guarded call fails from here, then stops capture
     * before the native Release on the SDK thread. A second stop resolves false and releases nothing.
     */
    public Promise<Boolean> stop() {
        // A second call resolves false, because releasedIssue always returns false.
        return new Promise<>((Solver<Boolean> solve) -> {
            if (released) {
                solve.resolve(releasedIssue("stop"));
                return;
            }
            // Set before any teardown so that guarded methods called from other threads fail at
            // once instead of reaching native code during the release.
            released = true;
            Log.d(TAG, "stop: releasing ressources");

            // Both capture stops skip the released check, which is why they still work here after
            // the flag is set.
            stopScreenCapturer();

            stopVideo();

            // The listener hears about shutdown on the caller's thread before the native Release
            // runs.
            streamListener.onShutdown();

            // Posted after all earlier SDK-thread work, so Release cannot run before a pending
            // Init or client dump; the promise resolves true only after both native releases.
            mHandler.post(() -> {
                Release();
                audioDeviceModule.release();
                solve.resolve(true);

                // Native renderers are freed 5 seconds after Release, on the same thread.
                mHandler.postDelayed(MediaEngine.this::releaseNativeRenderers, 5000);
            });
        });
    }

    /**
     * Passes a null preference, leaving the choice of capturer to the provider.
     */
    public boolean startVideo() {
        return !released ? startVideo(null) : releasedIssue("startVideo");
    }

    /**
     * Starts only when a capturer is given and no screen share is active; otherwise, or if setup
     * leaves no screen source, it returns false.
     */
    public boolean startScreenCapturer(VideoCapturer videoCapturer, int width, int height, int frameRate) {
        if (released) {
            return releasedIssue("startScreencapturer");
        } else {
            if ((videoCapturer != null) && (videoSourceForCapturerScreenShare == null)) {
                initVideoCapturer(videoCapturer, true, width, height, frameRate);
                if (videoSourceForCapturerScreenShare != null) {
                    StartScreenShare(videoSourceForCapturerScreenShare.capturerNativeSource);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order is stop capture, tell the provider, stop the native share, then dispose the capturer
     * and the source wrapper; clearing the field lets a later startScreenCapturer run again.
     */
    public boolean stopScreenCapturer() {
        if (videoSourceForCapturerScreenShare != null) {
            VideoCapturer capturer = videoSourceForCapturerScreenShare.videoCapturer;
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                // Exceptions from the provider are swallowed so that the native stop and disposal
                // still happen.
                videoCapturerProvider.onVideoCapturerDisposed(capturer);
            } catch (Exception e) {
                // do nothing for now
            }
            StopScreenShare();
            capturer.dispose();
            videoSourceForCapturerScreenShare.dispose();
            videoSourceForCapturerScreenShare = null;
            return true;
        }
        return false;
    }

    /**
     * Runs on the SDK thread 5 seconds after Release, which stop() schedules once.
     */
    private void releaseNativeRenderers() {
        // detach the collection from the instance before freeing the native renderers
        HashMap<VideoSink, Long> sinks = videoSinks;

        // After this, map lookups would fail, but getOrCreateVideoSinkRenderer and
        // getVideoSinkRenderer check released first, and released is already true by this point.
        videoSinks = null;

        Set<VideoSink> keys = sinks.keySet();
        for (VideoSink key : keys) {
            Long value = sinks.get(key);
            //skip missing or null native pointers
            if (null != value && 0 != value) {
                FreeVideoSinkRenderer(value);
            }
        }

        sinks.clear();
    }

    /**
     * Creates the texture helper, a native video source and its Java wrapper, stores the wrapper
     * in the camera or screen field, then starts capture at the given size and frame rate.
     */
    private void initVideoCapturer(VideoCapturer videoCapturer, boolean isScreencapture, int width, int height, int frameRate) {
        EglBase.Context rootEglBaseContext = eglBase.getEglBaseContext();
        SurfaceTextureHelper surfaceTextureHelper = null;

        try {
            surfaceTextureHelper =
                    SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, rootEglBaseContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure the EGL context is recreated and creation is tried once more; if that also
        // returns null, null is passed to the capturer below.
        if (null == surfaceTextureHelper) {
            resetEglContext();
            rootEglBaseContext = eglBase.getEglBaseContext();

            //try again with the recreated context
            surfaceTextureHelper =
                    SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, rootEglBaseContext);
        }

        // The native source is created for either camera or screencast, and its pointer is later
        // handed to StartVideo or StartScreenShare.
        final long capturerNativeSource = CreateVideoSource(isScreencapture);
        // Wraps the native video source.
        VideoSource capturerVideoSource = new VideoSource(capturerNativeSource);
        VideoSourceWrapper videoSourceWrapper = new VideoSourceWrapper(
                videoCapturer,
                capturerVideoSource,
                capturerNativeSource,
                surfaceTextureHelper);

        // Frames the capturer delivers go through this observer into the VideoSource that wraps
        // the native source.
        final CapturerObserver capturerObserver = videoSourceWrapper.capturerVideoSource.getCapturerObserver();

        // The field is set before capture starts, so callers test it to learn whether setup got
        // this far.
        if (!isScreencapture) {
            videoSourceForCapturerCamera = videoSourceWrapper;
        } else {
            this.videoSourceForCapturerScreenShare = videoSourceWrapper;
        }

        videoCapturer.initialize(surfaceTextureHelper, Context, capturerObserver);

        videoCapturer.startCapture(width, height, frameRate);
    }

    private VideoSourceWrapper videoSourceForCapturerScreenShare = null;
    private VideoSourceWrapper videoSourceForCapturerCamera = null;

    /**
     * Does nothing while a camera source exists; it builds a capturer from the provider's bundle,
     * and a null capturer in the bundle means no source and a false result.
     */
    public boolean startVideo(String preference) {
        if (released) {
            return releasedIssue("startVideo");
        }

        if (videoSourceForCapturerCamera == null) {
            VideoCapturerBundle videoCapturerBundle = videoCapturerProvider.createVideoCapturer(preference);

            final VideoCapturer videoCapturer = videoCapturerBundle.videoCapturer;
            if (videoCapturer != null) {
                initVideoCapturer(videoCapturer, false, videoCapturerBundle.width, videoCapturerBundle.height, videoCapturerBundle.frameRate);
            }

            if (videoSourceForCapturerCamera != null) {

                // Hands the native source pointer to the engine only once capture has started.
                StartVideo(videoSourceForCapturerCamera.capturerNativeSource);
                return true;
            }
        }

        return false;
    }

    /**
     * The native call can throw, and the exception passes straight to the caller.
     */
    public boolean startAudio() throws MediaEngineException {

        if (released) {
            return releasedIssue("startAudio");
        }

        StartAudio();
        return true;
    }

    public boolean stopAudio() throws MediaEngineException {
        if (released) {
            return releasedIssue("stopAudio");
        }

        StopAudio();
        return true;
    }

    /**
     * Not guarded by released, so stop() can call it; it mirrors stopScreenCapturer, but the
     * native StopVideo runs only if checkMasterStream has recorded a master stream.
     */
    public boolean stopVideo() {
        if (videoSourceForCapturerCamera != null) {
            VideoCapturer capturer = videoSourceForCapturerCamera.videoCapturer;

            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                videoCapturerProvider.onVideoCapturerDisposed(capturer);
            } catch (Exception e) {
                // do nothing for now
            }
            if(master_stream_added) {
                StopVideo();
            }
            capturer.dispose();
            videoSourceForCapturerCamera.dispose();
            videoSourceForCapturerCamera = null;
            return true;
        }
        return false;
    }

    /**
     * Rejects a null stream or one with an empty label or peer id; otherwise it reuses or creates
     * the sink's native renderer and attaches it under that peer and label.
     */
    public boolean attachMediaStream(VideoSink mRenderer, MediaStream mediaStream) {
        if (released) {
            return releasedIssue("attachMediaStream");
        }

        if ((null == mediaStream) ||
                TextUtils.isEmpty(mediaStream.label()) ||
                TextUtils.isEmpty(mediaStream.peerId())) {
            Log.d(TAG, "attachMediaStream: invalid attach := " + mediaStream);
            return false;
        }

        long rendererNativePointer = getOrCreateVideoSinkRenderer(mRenderer);
        Log.d(TAG, "attachMediaStream: calling for " + rendererNativePointer);

        AttachMediaStream(mediaStream.peerId(), mediaStream.label(), rendererNativePointer);
        return true;
    }

    /**
     * Has no released check of its own, but getVideoSinkRenderer returns 0 once released, and 0
     * blocks the native call.
     */
    public void unattachMediaStream(VideoSink mRenderer, MediaStream mediaStream) {
        long rendererNativePointer = getVideoSinkRenderer(mRenderer);
        Log.d(TAG, "unattachMediaStream: calling for " + rendererNativePointer);

        // Unlike attachMediaStream, this checks peer id and label only for null, so empty strings
        // still reach the native call.
        boolean canUnattach = (0 != rendererNativePointer) && (null != mediaStream) && (null != mediaStream.peerId()) && (null != mediaStream.label());

        if (canUnattach) {
            UnAttachMediaStream(mediaStream.peerId(), mediaStream.label(), rendererNativePointer);
        }
    }

    /**
     * mutes current local stream
     *
     */
    public void mute() throws MediaEngineException {
        if (released) {
            releasedIssue("mute");
            throw new MediaEngineException("released");
        }

        SetMute(true);
    }

    /**
     * Returns false when released, otherwise the native result for that peer.
     */
    public boolean mute(String peerId) {
        if (released) {
            return releasedIssue("mute");
        }

        return SetMutePeer(peerId, true);
    }

    /**
     * unmutes current local stream
     *
     */
    public void unMute() throws MediaEngineException {
        if (released) {
            releasedIssue("unMute");
            throw new MediaEngineException("released");
        }

        SetMute(false);
    }

    public boolean unMute(String peerId) {
        if (released) {
            return releasedIssue("unMute");
        }

        return SetMutePeer(peerId, false);
    }

    /**
     * check if local stream is muted
     *
     * @return true if the audio of the current stream is muted, false otherwise
     */
    public boolean isMuted() {
        // Once released this returns false, so "not muted" and "released" look the same to
        // callers.
        return released ? releasedIssue("isMuted") : IsMuted();
    }

    public boolean isMuted(String peerId) {
        return released ? releasedIssue("isMuted") : IsPeerMuted(peerId);
    }

    /**
     * The cached flag is updated before the native call, so it keeps the requested value even if
     * SetMuteOutput returns false.
     */
    public boolean muteOutput(boolean isMuted) {
        if (released) {
            return releasedIssue("muteOutput");
        }

        isOutputMuted = isMuted;
        return SetMuteOutput(isMuted);
    }

    public boolean isOutputMuted() {
        return released ? releasedIssue("isOutputMuted") : isOutputMuted;
    }

    /**
     * The flag is cached only after the native call returns, so if SetTransparentMode throws, the
     * old value stays.
     */
    public void setTransparentMode(boolean transparent) throws MediaEngineException {
        if (released) {
            releasedIssue("setTransparentMode");
            throw new MediaEngineException("released");
        }

        SetTransparentMode(transparent);
        isTransparentMode = transparent;
    }

    public boolean isTransparentMode() {
        return released ? releasedIssue("isTransparentMode") : isTransparentMode;
    }

    /**
     * The native side fills the caller's map; after release the map is left untouched.
     */
    public void fetchTalkingLevels(HashMap<String, Float> levels) {
        if (released) {
            releasedIssue("fetchTalkingLevels");
            return;
        }
        FetchTalkingLevels(levels);
    }

    /**
     * NaN marks the released case, so callers can tell it apart from a real zero level.
     */
    public double fetchTalkingLevel() {
        if (released) {
            releasedIssue("fetchTalkingLevel");
            return Double.NaN;
        }
        return FetchTalkingLevel();
    }

    /*
        Returns the MediaStats object associated with the peerId, null once released
     */
    public MediaStats getMediaStats(String peerId) {
        // Returns null once released, without touching native code.
        return released ? null : GetMediaStats(peerId);
    }

    public HashMap<DvcAlarm, DvcSeverity> getAlarmsStatus() {
        return released ? null : GetAlarmsStatus();
    }

    /**
     * Native DvcError and CreatePeerConnectionError extend into the declared MediaEngineException,
     * since only that exception is declared here.
     */
    public void createPeerConnection(String peerId, boolean recvVideo) throws MediaEngineException {
        if (released) {
            releasedIssue("createPeerConnection");
            throw new MediaEngineException("released");
        }
        CreatePeerConnection(peerId, recvVideo);
    }

    /**
     * Replaces the crypto callback given to Init; returns false when released.
     */
    public boolean setCryptoDelegate(AbstractNativeMediaCryptoCallback callback) {
        if (released) {
            return releasedIssue("setCryptoDelegate");
        }

        SetCryptoDelegate(callback);
        return true;
    }

    // native accessor
    private native double FetchTalkingLevel();

    private native boolean CheckMasterStream();

    private native boolean HasAudio();

    /**
     * The returned pointer is cached in videoSinks and later passed to FreeVideoSinkRenderer.
     */
    private native long CreateVideoSinkRenderer(VideoSink videoSink);

    private native boolean SetCryptoDelegate(AbstractNativeMediaCryptoCallback callback);

    private native boolean SetMuteOutput(boolean isMuted);

    private native boolean SetMutePeer(String peerId, boolean isMuted);

    private native boolean IsMuted();

    private native boolean IsPeerMuted(String peerId);

    private native void FreeVideoSinkRenderer(long videoSinkNativePointer);

    private native void FetchTalkingLevels(HashMap<String, Float> levels);

    private native MediaStats GetMediaStats(String peerId);

    private native HashMap<DvcAlarm, DvcSeverity> GetAlarmsStatus();

    private native long CreateClientDump() throws MediaEngineException;

    private native void AttachMediaStream(String peerId, String stream, long sinkNativePtr);

    private native void UnAttachMediaStream(String peerId, String stream, long sinkNativePtr);

    private native String SetPeerDescription(String peerId, long typePtr, String type, String sdp);

    private native boolean SetPeerCandidate(String peerId, String sdp, int line, String id);

    private native void StartAudio() throws MediaEngineException;

    private native void StopAudio() throws MediaEngineException;

    private native void StartVideo(long capturerSourcePointer);

    private native void StopVideo();

    private native void StartScreenShare(long capturerSourcePointer);

    private native void StopScreenShare();

    /**
     * The result is wrapped by a Java VideoSource in initVideoCapturer.
     */
    private native long CreateVideoSource(boolean isScreenCast);

    private native void SetMute(boolean isMute) throws DvcError;

    private native void SetTransparentMode(boolean transparent) throws MediaEngineException;

    private native void CreatePeerConnection(String peerId, boolean withVideo) throws DvcError, CreatePeerConnectionError;

    private native void CreateAnswer(String peerId, boolean recvVideo) throws MediaEngineException;

    /**
     * Returns false on failure; the constructor turns that into a MediaEngineException.
     */
    private native boolean Init(Context context,
                               String session,
                               EglBase.Context rootContext,
                               VideoCapturer capturer,
                               VideoEncoderFactory videoEncoderFactory,
                               VideoDecoderFactory videoDecoderFactory,
                               AbstractNativeMediaCryptoCallback callback,
                               long audioDeviceModulePointer,
                               boolean flagBeforeInit,
                               boolean disableMicrophone);

    private native boolean Release();

    //callbacks
    public abstract void onSessionCreated(String peer, String type, String sdp);

    /**
     * Called from native code; subclasses decide what to do when gathering ends.
     */
    public abstract void onIceGatheringComplete(String peerId);

    public abstract void onIceCandidateDiscovered(String peerId, SdpCandidate[] candidates);

    /**
     * Only the exact text "PeerConnectionDisconnectedError" maps to the disconnected type; any
     * other message becomes PeerConnectionFailedError, with the peer id appended, for example "X
     * for peer p1".
     */
    public void onPeerConnectionError(String peerId, String stringMessage) {
        //wrap the native error into a java exception
        String messageError = stringMessage + " for peer " + peerId;

        // The exception is thrown and caught right here only to build it, and the listener
        // receives it as a Throwable.
        try {
            if ("PeerConnectionDisconnectedError".equals(stringMessage))
                throw new PeerConnectionDisconnectedError(messageError);
            else {
                throw new PeerConnectionFailedError(messageError);
            }
        } catch (Exception e) {
            streamListener.onPeerConnectionError(peerId, e);
        }
    }

    /**
     * Wraps the native stream pointer for the listener; each call builds a new MediaStream object.
     */
    public void onStreamAdded(String peerId, long streamNativePointer) {
        Log.d(TAG, "Java stream added");
        MediaStream ms = new MediaStream(peerId, streamNativePointer);
        streamListener.onStreamAdded(peerId, ms);
    }

    public void onStreamUpdated(String peerId, long streamNativePointer) {
        Log.d(TAG, "Java stream updated");
        MediaStream ms = new MediaStream(peerId, streamNativePointer);
        streamListener.onStreamUpdated(peerId, ms);
    }

    /**
     * Only the peer id reaches the listener.
     */
    public void onStreamRemoved(String peerId, long streamNativePointer) {
        Log.d(TAG, "Java stream removed");
        streamListener.onStreamRemoved(peerId);
    }

    /**
     * Same as onStreamAdded, but the stream is tagged as a screen share.
     */
    public void onScreenStreamAdded(String peerId, long streamNativePointer) {
        Log.d(TAG, "Java stream added corresponding to screen");
        MediaStream ms = new MediaStream(peerId, streamNativePointer, MediaStreamType.ScreenShare);
        streamListener.onScreenStreamAdded(peerId, ms);
    }

    public void onScreenStreamRemoved(String peerId, long streamNativePointer) {
        Log.d(TAG, "Java stream removed corresponding to screen");
        streamListener.onScreenStreamRemoved(peerId);
    }

    protected boolean hasAudio() {
        return released ? releasedIssue("hasAudio") : HasAudio();
    }

    /**
     * Returns true only on the first call where the native side reports a master stream, then
     * false after that; for example native false, true, true gives false, true, false.
     */
    protected boolean checkMasterStream() {
        if (released) {
            return releasedIssue("checkMasterStream");
        }

        if(master_stream_added)
        {
            return false;
        }
        else {
            if (CheckMasterStream()) {
                master_stream_added = true;
            }
        }
        return master_stream_added;
    }

    /**
     * Forwards native error codes to the listener unchanged.
     */
    public void onDvcError(String errCode, String errMessage) {
        Log.d(TAG, "DVC error");
        streamListener.onDvcError(errCode, errMessage);
    }

    /**
     * Throws when released, so a lost answer is not silently ignored.
     */
    public void createAnswer(String peerId, boolean recvVideo) throws MediaEngineException {
        if (released) {
            releasedIssue("createAnswer");
            throw new MediaEngineException("released");
        }

        CreateAnswer(peerId, recvVideo);
    }

    /**
     * set remote sdp
     */
    public String setPeerDescription(String peerId, long sdpTypeJniPointer, String type, String sdp) {
        if (released) {
            return releasedIssueString("setPeerDescription");
        }
        return SetPeerDescription(peerId, sdpTypeJniPointer, type, sdp);
    }

    /**
     * Returns false when released, otherwise whether the native side accepted the candidate.
     */
    public boolean setPeerCandidate(String peerId, String sdp, int sdpMlineIndex, String sdpMid) {
        if (released) {
            return releasedIssue("setPeerCandidate");
        }

        return SetPeerCandidate(peerId, sdp, sdpMlineIndex, sdpMid);
    }

    /**
     * The first call for a sink creates and caches a native renderer, and later calls return the
     * cached pointer; a 0 from creation is cached as well.
     */
    private long getOrCreateVideoSinkRenderer(VideoSink videoSink) {
        if (released) {
            return releasedIssueLong("getOrCreateVideoSinkRenderer");
        }

        if (videoSinks.containsKey(videoSink)) {
            Long rendererPointer = videoSinks.get(videoSink);
            return (rendererPointer == null) ? 0 : rendererPointer.longValue();
        } else {
            long rendererPointer = CreateVideoSinkRenderer(videoSink);
            videoSinks.put(videoSink, rendererPointer);
            return rendererPointer;
        }
    }

    /**
     * Never creates a renderer; unknown sinks, null entries and the released state all give 0.
     */
    private long getVideoSinkRenderer(VideoSink videoSink) {
        if (released) {
            return releasedIssueLong("getVideoSinkRenderer");
        }

        if (videoSinks.containsKey(videoSink)) {
            Long rendererPointer = videoSinks.get(videoSink);
            return (rendererPointer == null) ? 0 : rendererPointer.longValue();
        } else {
            return 0;
        }
    }

    /**
     * UnsatisfiedLinkError is an Error, not an Exception, so the second catch is the one that
     * handles a missing or incompatible library.
     */
    private static void loadLibrary(String libraryName) {

        try {
            System.loadLibrary(libraryName);
        } catch (Exception e) {
            Log.e(TAG, "loading " + libraryName + ": " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Log.d(TAG, "loading " + libraryName + ": unsupported device architecture");
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * await returns at the countdown or after 5 seconds, and its result is not checked; an
     * interrupt is only printed.
     */
    private void waitFor(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is never empty, for example "stop could not go through, the object is released",
     * so this always returns false.
     */
    private boolean releasedIssue(String methodName) {
        return printException(methodName).isEmpty();
    }

    /**
     * Both branches give 0, so the only effect is the logged stack trace.
     */
    private int releasedIssueInteger(String methodName) {
        return printException(methodName).isEmpty() ? 0 : 0;
    }

    private long releasedIssueLong(String methodName) {
        return printException(methodName).isEmpty() ? 0 : 0;
    }

    private double releasedIssueDouble(String methodName) {
        return printException(methodName).isEmpty() ? 0 : 0;
    }

    private String releasedIssueString(String methodName) {
        return printException(methodName);
    }

    /**
     * Throwing and catching gives the log entry a stack trace that shows where the released call
     * came from.
     */
    private String printException(String methodName) {
        try {
            throw new IllegalStateException(methodName + " could not go through, the object is released");
        } catch (Exception e) {
            Log.e(TAG, "printException ", e);
            return e.getMessage();
        }
    }

    /**
     * Released is checked both before and inside the promise; the native dump is then created on
     * the SDK thread, so it runs in order with Init and Release.
     */
    public Promise<DvcClientDump> createDvcClientDump() {
        if (released) {
            return Promise.reject(new IllegalStateException("MediaEngine released"));
        }

        return new Promise<>((Solver<DvcClientDump> solve) -> {
            if (!released) {
                mHandler.post(() -> {
                    try {
                        long pointer = CreateClientDump();
                        solve.resolve(new DvcClientDump(pointer));
                    } catch (MediaEngineException e) {
                        // A native failure rejects the promise with the original exception.
                        Promise.reject(solve, e);
                    }
                });
            } else {
                Promise.reject(solve, new IllegalStateException("MediaEngine released"));
            }
        });

    }

    /**
     * Can return a different instance after initVideoCapturer recreates the context;
     * onEglBaseRecreated reports each change.
     */
    public EglBase getEglBase() {
        return eglBase;
    }
}
