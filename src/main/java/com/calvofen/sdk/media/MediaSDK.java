package com.calvofen.sdk.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

import com.calvofen.android.media.MediaEngine;
import com.calvofen.android.media.MediaStream;
import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.crypto.AbstractNativeMediaCryptoCallback;
import com.calvofen.android.media.errors.CreateAnswerError;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.RemoteDescriptionError;
import com.calvofen.android.media.utils.VideoCapturerProvider;
import com.calvofen.sdk.media.peer.PendingPeerCallback;
import com.calvofen.sdk.media.peer.PendingPeerOperation;
import com.calvofen.sdk.media.peer.SdpCandidates;
import com.calvofen.sdk.media.peer.SdpDescription;
import com.calvofen.sdk.media.peer.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.EglBase;
import org.webrtc.MediaCodecVideoHelperFactory;

/**
 * Wraps MediaEngine with per-peer pending operations: a caller registers what it waits for
 * (answer, candidates) and native callbacks unlock it.
 */
public class MediaSDK extends MediaEngine {
    public static final String TAG = "MediaSDK";

    private SdpCandidates mPeerCandidates = new SdpCandidates();
    private List<PendingPeerOperation> mPeerOperations = new ArrayList<>();
    private static final Object mOperationLock = new Object();
    private static final Object mCandidateLock = new Object();
    /**
     * Shared by every instance; the value applies to operations created after it is set.
     */
    private static long DescriptionTimeout = 5000L;

    public static void setDescriptionTimeout(long time) {
        DescriptionTimeout = time;
    }

    /**
     * Retrieve the context used for the MediaEngine internal initialization
     * @return the static MediaEngine context
     */
    public static Context context() {
        return Context;
    }

    public MediaSDK(Context context,
                    String turnKey,
                    VideoCapturerProvider provider,
                    StreamListener listener,
                    boolean disableMicrophone,
                    boolean enableVideo,
                    boolean debug,
                    AbstractNativeMediaCryptoCallback callback) throws MediaEngineException {
        super(context, turnKey, provider, listener, disableMicrophone, enableVideo, debug, callback);

        try {
            Log.d(TAG, "MediaSDK: constructed an instance of Media with the following codecs available");
            ArrayList<MediaCodecInfo> infos = MediaCodecVideoHelperFactory.getCodecs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (MediaCodecInfo info : infos) {
                    Log.d(TAG, "codec :: " + info.getName() + " encoder:=" + info.isEncoder() + " types:=" + Arrays.toString(info.getSupportedTypes()));
                }
            }
        } catch (Exception e) {
            // listing the codecs is informational only
        }

    }

    @Override
    protected void onEglBaseRecreated(EglBase eglBase) {
        EventBus.getDefault().post(new EglBaseRefreshEvent(eglBase));
    }

    /**
     * Create the answer to send to the remote peer as response to an offer with the provided
     * SDP and list of candidates
     *
     * @param peerId  the Peer id
     * @param sdp     the SDP content
     * @param ices    the list of candidates
     * @param isOffer is originally an offer from a remote peer
     * @param callback
     * @throws MediaEngineException
     */
    public void createAnswerForPeer(final String peerId,
                                    long userId,
                                    SdpDescription sdp,
                                    List<SdpCandidate> ices,
                                    boolean isOffer,
                                    PendingPeerCallback callback) throws MediaEngineException {
        // Order matters: the connection must exist before the remote description is set,
        // candidates must follow the remote description, and the waiter must be registered before
        // createAnswer so an answer produced immediately still finds its operation.
        createConnection(peerId, isOffer);

        // set remote description
        String errorSetRemoteSdp = setPeerDescription(peerId, userId, sdp.type, sdp.sdp);
        if (null != errorSetRemoteSdp) {
            throw new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, errorSetRemoteSdp));
        }

        // make sure master stream exist in native code
        checkMasterStream();

        for (SdpCandidate candidate : ices) {
            setPeerCandidate(peerId, candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid);
        }

        // Throws if an ANSWER operation is already pending for this peer, so two concurrent
        // answers for one peer are refused before createAnswer runs.
        PendingPeerOperation operation = waitForSdpMessage(peerId, Type.ANSWER, callback);
        try {
            createAnswer(peerId, isOffer);
        } catch (MediaEngineException e) {
            // The failed answer's operation is withdrawn, so a later answer for this peer is not
            // refused as pending.
            synchronized (mOperationLock) {
                mPeerOperations.remove(operation);
            }
            throw new CreateAnswerError(String.format("Unable to create answer for Peer: %s %s", peerId, e.getMessage()));
        }
    }

    /**
     * Create the answer to the offer with the remote peer with the provided Peer id,
     * respective sdp and list of candidates.
     *
     * @param peerId the target Peer
     * @param userId the user id passed along with the remote SDP
     * @param sdp    the sdp object used to set the remote SDP
     * @param ices   the list of candidates
     */
    @Deprecated
    public void addPeerFromAnswer(String peerId, long userId,
                                  SdpDescription sdp,
                                  List<SdpCandidate> ices) throws MediaEngineException {
        // set the remote description
        String errorSetRemoteSdp = setPeerDescription(peerId, userId, sdp.type, sdp.sdp);
        if (null != errorSetRemoteSdp) {
            throw new RemoteDescriptionError(String.format("Unable set remote SDP for Peer: %s :: %s", peerId, errorSetRemoteSdp));
        }

        // make sure master stream exist in native code
        checkMasterStream();

        // add received candidates
        for (SdpCandidate candidate : ices) {
            setPeerCandidate(peerId, candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid);
        }
    }

    /**
     * Triggered when a local SDP is created
     *
     * @param peerId the Peer Id
     * @param type   the SDP type [offer|answer...]
     * @param sdp    the SDP content
     */
    @Override
    public void onSessionCreated(final String peerId, final String type, final String sdp) {
        Log.d(TAG, String.format("Session description received for peer: %s with type: %s and SDP: %s", peerId, type, sdp));
        // SDP types that Type.fromString does not recognize are logged and dropped, so no pending
        // operation is unlocked for them.
        final Type sdpType = Type.fromString(type);

        if (sdpType != null) {
            unlockPeerOperation(sdpType, peerId, new SdpDescription(type, sdp));
        } else {
            Log.w(TAG, String.format("Session description received from an unknown type: %s", type));
        }
    }

    /**
     * Triggered when a local ICE candidate is gathered
     *
     * @param peerId      the Peer Id
     * @param iceArray the ICE candidate
     */
    @Override
    public void onIceCandidateDiscovered(final String peerId, final SdpCandidate[] iceArray) {
        Log.d(TAG, String.format("ICE candidate discovered for peer: %s with id", peerId));
        // Candidates are forwarded to the listener immediately and also buffered per peer for the
        // gathering-complete check.
        streamListener.onIceCandidateDiscovered(peerId, iceArray);
        synchronized (mCandidateLock) {
            for (SdpCandidate candidate : iceArray) {
                mPeerCandidates.add(peerId, candidate);
            }
        }
    }

    /**
     * Triggered when ICE candidates gathering is complete
     *
     * @param peerId the Peer Id
     */
    @Override
    public void onIceGatheringComplete(final String peerId) {
        Log.d(TAG, String.format("ICE candidate gathering complete for peer: %s", peerId));

        List<SdpCandidate> candidates;

        synchronized (mCandidateLock) {
            candidates = mPeerCandidates.candidates(peerId);
        }

        // An empty candidate list is only logged; the CANDIDATES operation is still unlocked so
        // the waiter does not wait for the timeout.
        if (candidates.isEmpty()) {
            Log.w(TAG, String.format("No ICE candidate gathered for peer: %s", peerId));
        }

        // Candidate operations are unlocked with a null description.
        unlockPeerOperation(Type.CANDIDATES, peerId, null);
    }

    /**
     * Sets a temporary MediaEngineListener implementation to avoid undue errors when stream listener is not set
     */
    public void unsetStreamListener() {
        // No-op listener so native callbacks arriving after the real listener is detached do not
        // hit a missing listener.
        streamListener = new StreamListener() {
            @Override
            public void onStreamAdded(String peerId, MediaStream mediaStream) {
            }

            @Override
            public void onStreamUpdated(String peerId, MediaStream mediaStream) {
            }

            @Override
            public void onStreamRemoved(String peerId) {
            }

            @Override
            public void onScreenStreamAdded(String peerId, MediaStream mediaStream) {
            }

            @Override
            public void onScreenStreamRemoved(String peerId) {
            }

            @Override
            public void onPeerConnectionError(String peerId, Throwable throwable) {
            }

            @Override
            public void onDvcError(String code, String message) {

            }

            @Override
            public void onShutdown() {

            }

            @Override
            public void onIceCandidateDiscovered(String peerId, SdpCandidate[] iceArray) {

            }
        };
    }

    private void createConnection(String peerId, boolean isOffer) throws MediaEngineException {
        try {
            createPeerConnection(peerId, isOffer);
        } catch (MediaEngineException e) {
            throw new CreatePeerConnectionError(String.format("Unable to create connection with Peer: %s: %s", peerId, e.getMessage()));
        }
    }

    private PendingPeerOperation createPeerOperation(Type type, String peerId) throws MediaEngineException {
        final PendingPeerOperation operation = new PendingPeerOperation(type, peerId);
        synchronized (mOperationLock) {
            // Operations are compared by equality, so a second operation with the same type and
            // peer is refused while one is pending.
            if (mPeerOperations.contains(operation)) {
                throw new MediaEngineException(String.format("An operation of type: %s is already pending for peer: %s", type.name(), peerId));
            }
            mPeerOperations.add(operation);
        }
        return operation;
    }

    private void unlockPeerOperation(Type type, String peerId, SdpDescription sdp) {
        Log.d(TAG, "unlockPeerOperation: " + type + " " + peerId + " " + sdp);
        boolean valid = false;

        synchronized (mOperationLock) {
            Iterator<PendingPeerOperation> iterator = mPeerOperations.iterator();
            while (iterator.hasNext()) {
                PendingPeerOperation operation = iterator.next();
                Log.d(TAG, "unlockPeerOperation: " + operation + " :: valid value ? " + (sdp == null));
                // Only the first operation that accepts this type and peer is unlocked and
                // removed; others stay pending.
                if (operation.tryUnlock(type, peerId, sdp)) {
                    valid = true;
                    mPeerOperations.remove(operation);
                    break;
                }
            }

            if (!valid) {
                Log.w(TAG, String.format("No pending operation found for peer: %s with type: %s", peerId, type.name()));
            }
        }
    }

    private PendingPeerOperation waitForSdpMessage(String peerId, Type type, PendingPeerCallback callback) throws MediaEngineException {
        final PendingPeerOperation operation = createPeerOperation(type, peerId);
        operation.setListener(callback);
        // Waits up to DescriptionTimeout ms (5000 by default) for the matching native callback.
        operation.waitOperation(DescriptionTimeout);
        return operation;
    }

    /**
     * Set a new static context
     *
     * @param context
     */
    public static void setContext(Context context) {
        Context = context;
    }

}
