// Stand-in for the native media engine behind MediaEngine's native methods (a native library that
// can't run on this host): it keeps, per engine, what the Java side hands it and answers from that.
package host.media;

import android.content.Context;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.utils.DvcAlarm;
import com.calvofen.android.media.utils.DvcSeverity;
import com.calvofen.android.media.utils.MediaStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;

@Implements(MediaEngine.class)
public class ShadowMediaEngine {

    /**
     * The SDP version that this engine writes in the descriptions it makes.
     */
    private static final String SDP_VERSION = "0";

    private static final AtomicLong sLastPointer = new AtomicLong();

    /**
     * The labels of the remote streams of every engine, by native stream pointer.
     */
    static final Map<Long, String> sStreamLabels = new ConcurrentHashMap<>();

    @RealObject
    private MediaEngine mEngine;

    /**
     * What the engine knows of one peer.
     */
    public static class Peer {
        public final boolean withVideo;
        public boolean muted;
        public String remoteType;
        public String remoteSdp;
        public String localSdp;
        public final List<SdpCandidate> remoteCandidates = new ArrayList<>();

        Peer(boolean withVideo) {
            this.withVideo = withVideo;
        }
    }

    private boolean mInitialised;
    private Thread mInitThread;
    private long mAudioDeviceModulePointer;
    private AbstractNativeMediaCryptoCallback mCryptoCallback;
    private boolean mAudioStarted;
    private boolean mMuted;
    private boolean mOutputMuted;
    private boolean mTransparentMode;
    private final Map<Long, Boolean> mVideoSources = new HashMap<>();
    private long mCameraSource;
    private long mScreenSource;
    private final Map<Long, VideoSink> mRenderers = new HashMap<>();
    private final Map<Long, String> mAttached = new HashMap<>();
    private final Map<String, Peer> mPeers = new HashMap<>();
    private final List<Long> mStreams = new ArrayList<>();

    /**
     * The thread that ran Init.
     */
    public synchronized Thread initThread() {
        return mInitThread;
    }

    /**
     * The audio device module pointer that Init was given.
     */
    public synchronized long audioDeviceModulePointer() {
        return mAudioDeviceModulePointer;
    }

    /**
     * The video source that the camera feeds, 0 when none.
     */
    public synchronized long cameraSource() {
        return mCameraSource;
    }

    /**
     * The video source that the screen share feeds, 0 when none.
     */
    public synchronized long screenSource() {
        return mScreenSource;
    }

    /**
     * What each renderer shows, as "peer/stream".
     */
    public synchronized List<String> attached() {
        return new ArrayList<>(mAttached.values());
    }

    /**
     * The peer of that id, null when unknown.
     */
    public synchronized Peer peer(String peerId) {
        return mPeers.get(peerId);
    }

    private static long newPointer() {
        return sLastPointer.incrementAndGet();
    }

    @Implementation
    protected static String getSDPVersion() {
        return SDP_VERSION;
    }

    @Implementation
    protected synchronized boolean Init(Context context, String session, EglBase.Context rootContext,
                                        VideoCapturer capturer, VideoEncoderFactory videoEncoderFactory,
                                        VideoDecoderFactory videoDecoderFactory,
                                        AbstractNativeMediaCryptoCallback callback, long audioDeviceModulePointer,
                                        boolean flagBeforeInit, boolean disableMicrophone) {
        if (null == session || session.isEmpty()) {
            return false;
        }
        mInitThread = Thread.currentThread();
        mAudioDeviceModulePointer = audioDeviceModulePointer;
        mCryptoCallback = callback;
        mInitialised = true;
        return true;
    }

    /**
     * Drops all but the renderers, which the Java side frees on its own after Release.
     */
    @Implementation
    protected synchronized boolean Release() {
        mInitialised = false;
        mAudioDeviceModulePointer = 0;
        mAudioStarted = false;
        mMuted = false;
        mOutputMuted = false;
        mTransparentMode = false;
        mCryptoCallback = null;
        mVideoSources.clear();
        mCameraSource = 0;
        mScreenSource = 0;
        mAttached.clear();
        mPeers.clear();
        for (Long stream : mStreams) {
            sStreamLabels.remove(stream);
        }
        mStreams.clear();
        return true;
    }

    /**
     * The master stream is the engine's own, made at Init.
     */
    @Implementation
    protected synchronized boolean CheckMasterStream() {
        return mInitialised;
    }

    @Implementation
    protected synchronized boolean HasAudio() {
        return mAudioStarted;
    }

    @Implementation
    protected synchronized void StartAudio() {
        mAudioStarted = true;
    }

    @Implementation
    protected synchronized void StopAudio() {
        mAudioStarted = false;
    }

    /**
     * No microphone reaches this host: the local level is silence.
     */
    @Implementation
    protected double FetchTalkingLevel() {
        return 0;
    }

    @Implementation
    protected synchronized void FetchTalkingLevels(HashMap<String, Float> levels) {
        for (String peerId : mPeers.keySet()) {
            levels.put(peerId, 0f);
        }
    }

    @Implementation
    protected synchronized void SetMute(boolean isMute) {
        mMuted = isMute;
    }

    @Implementation
    protected synchronized boolean IsMuted() {
        return mMuted;
    }

    @Implementation
    protected synchronized boolean SetMutePeer(String peerId, boolean isMuted) {
        Peer peer = mPeers.get(peerId);
        if (null == peer) {
            return false;
        }
        peer.muted = isMuted;
        return true;
    }

    @Implementation
    protected synchronized boolean IsPeerMuted(String peerId) {
        Peer peer = mPeers.get(peerId);
        return null != peer && peer.muted;
    }

    @Implementation
    protected synchronized boolean SetMuteOutput(boolean isMuted) {
        mOutputMuted = isMuted;
        return true;
    }

    @Implementation
    protected synchronized void SetTransparentMode(boolean transparent) {
        mTransparentMode = transparent;
    }

    @Implementation
    protected synchronized boolean SetCryptoDelegate(AbstractNativeMediaCryptoCallback callback) {
        mCryptoCallback = callback;
        return true;
    }

    @Implementation
    protected synchronized long CreateVideoSource(boolean isScreenCast) {
        long pointer = newPointer();
        mVideoSources.put(pointer, isScreenCast);
        return pointer;
    }

    @Implementation
    protected synchronized void StartVideo(long capturerSourcePointer) {
        mCameraSource = capturerSourcePointer;
    }

    @Implementation
    protected synchronized void StopVideo() {
        mVideoSources.remove(mCameraSource);
        mCameraSource = 0;
    }

    @Implementation
    protected synchronized void StartScreenShare(long capturerSourcePointer) {
        mScreenSource = capturerSourcePointer;
    }

    @Implementation
    protected synchronized void StopScreenShare() {
        mVideoSources.remove(mScreenSource);
        mScreenSource = 0;
    }

    @Implementation
    protected synchronized long CreateVideoSinkRenderer(VideoSink videoSink) {
        long pointer = newPointer();
        mRenderers.put(pointer, videoSink);
        return pointer;
    }

    @Implementation
    protected synchronized void FreeVideoSinkRenderer(long videoSinkNativePointer) {
        mRenderers.remove(videoSinkNativePointer);
        mAttached.remove(videoSinkNativePointer);
    }

    @Implementation
    protected synchronized void AttachMediaStream(String peerId, String stream, long sinkNativePtr) {
        mAttached.put(sinkNativePtr, peerId + "/" + stream);
    }

    @Implementation
    protected synchronized void UnAttachMediaStream(String peerId, String stream, long sinkNativePtr) {
        mAttached.remove(sinkNativePtr, peerId + "/" + stream);
    }

    @Implementation
    protected synchronized MediaStats GetMediaStats(String peerId) {
        return mPeers.containsKey(peerId) ? new MediaStats(peerId) : null;
    }

    /**
     * Nothing on this host raises an alarm.
     */
    @Implementation
    protected HashMap<DvcAlarm, DvcSeverity> GetAlarmsStatus() {
        return new HashMap<>();
    }

    @Implementation
    protected synchronized long CreateClientDump() throws MediaEngineException {
        if (!mInitialised) {
            throw new MediaEngineException("engine not initialised");
        }
        return newPointer();
    }

    @Implementation
    protected synchronized void CreatePeerConnection(String peerId, boolean withVideo) throws CreatePeerConnectionError {
        if (mPeers.containsKey(peerId)) {
            throw new CreatePeerConnectionError("peer connection already exists: " + peerId);
        }
        mPeers.put(peerId, new Peer(withVideo));
    }

    /**
     * Takes the remote description of a known peer, then reports the stream that it announces.
     *
     * @return null when taken, else why not
     */
    @Implementation
    protected String SetPeerDescription(String peerId, long typePtr, String type, String sdp) {
        long stream;
        synchronized (this) {
            Peer peer = mPeers.get(peerId);
            if (null == peer) {
                return "unknown peer: " + peerId;
            }
            if (null == sdp || sdp.isEmpty()) {
                return "empty SDP";
            }
            peer.remoteType = type;
            peer.remoteSdp = sdp;
            stream = newPointer();
            mStreams.add(stream);
            sStreamLabels.put(stream, streamLabel(sdp, peerId));
        }
        mEngine.onStreamAdded(peerId, stream);
        return null;
    }

    @Implementation
    protected synchronized boolean SetPeerCandidate(String peerId, String sdp, int line, String id) {
        Peer peer = mPeers.get(peerId);
        if (null == peer) {
            return false;
        }
        peer.remoteCandidates.add(new SdpCandidate(id, line, sdp));
        return true;
    }

    /**
     * Answers the remote offer of the peer, then reports one local candidate per media section and
     * the end of gathering.
     */
    @Implementation
    protected void CreateAnswer(String peerId, boolean recvVideo) throws MediaEngineException {
        String answer;
        synchronized (this) {
            Peer peer = mPeers.get(peerId);
            if (null == peer || !"offer".equals(peer.remoteType)) {
                throw new MediaEngineException("no remote offer for peer: " + peerId);
            }
            answer = answerTo(peer.remoteSdp);
            peer.localSdp = answer;
        }
        mEngine.onSessionCreated(peerId, "answer", answer);
        mEngine.onIceCandidateDiscovered(peerId, candidatesOf(answer));
        mEngine.onIceGatheringComplete(peerId);
    }

    /**
     * The stream id of the first a=msid line, or the peer id when the description names none.
     */
    private static String streamLabel(String sdp, String peerId) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=msid:")) {
                return line.substring("a=msid:".length()).split(" ")[0];
            }
        }
        return peerId;
    }

    /**
     * An answer that takes the media sections of the offer.
     */
    private static String answerTo(String offer) {
        // A full SDP answer also needs o=, s= and t= lines; this one holds only v=, m= and a=mid:
        // lines.
        StringBuilder answer = new StringBuilder("v=" + SDP_VERSION + "\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=") || line.startsWith("a=mid:")) {
                answer.append(line).append("\r\n");
            }
        }
        return answer.toString();
    }

    /**
     * One host candidate per media section of the description.
     */
    private static SdpCandidate[] candidatesOf(String sdp) {
        List<SdpCandidate> candidates = new ArrayList<>();
        int line = -1;
        for (String text : sdp.split("\r?\n")) {
            if (text.startsWith("m=")) {
                line++;
            } else if (text.startsWith("a=mid:")) {
                candidates.add(new SdpCandidate(text.substring("a=mid:".length()), line,
                        "candidate:" + (line + 1) + " 1 udp 2122260223 127.0.0.1 " + (50000 + line) + " typ host"));
            }
        }
        return candidates.toArray(new SdpCandidate[0]);
    }
}
