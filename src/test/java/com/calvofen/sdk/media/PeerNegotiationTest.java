/*
 * Drives SDP negotiation through MediaSDK: answering a remote offer, applying a remote answer, and
 * the rules for pending answers. Outcomes reach mCallback and land in mResults as "type sdp" or an
 * error message. Idling the main looper for 6 seconds is enough for a pending answer to end with
 * the timeout message.
 */
package com.calvofen.sdk.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvofen.android.media.SdpCandidate;
import com.calvofen.android.media.errors.CreateAnswerError;
import com.calvofen.android.media.errors.CreatePeerConnectionError;
import com.calvofen.android.media.errors.MediaEngineException;
import com.calvofen.android.media.errors.RemoteDescriptionError;
import com.calvofen.sdk.media.peer.PendingPeerCallback;
import com.calvofen.sdk.media.peer.SdpDescription;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeerNegotiationTest extends MediaTestBase {

    /**
     * For calls that need no remote candidates.
     */
    private static final List<SdpCandidate> NONE = Collections.emptyList();
    private final List<String> mResults = new ArrayList<>();
    private final PendingPeerCallback mCallback = new PendingPeerCallback() {
        public void onSuccess(SdpDescription description) {
            mResults.add(description.type + " " + description.sdp);
        }

        public void onError(MediaEngineException error) {
            mResults.add(error.getMessage());
        }
    };

    /**
     * Joins mid, m-line index and sdp of each candidate with ';' so two lists compare as strings;
     * an empty list gives "".
     */
    private static String text(List<SdpCandidate> candidates) {
        String out = "";
        for (SdpCandidate candidate : candidates) {
            out += candidate.sdpMid + " " + candidate.sdpMLineIndex + " " + candidate.sdp + ";";
        }
        return out;
    }

    @Test
    public void answersARemoteOffer() throws Exception {
        MediaSDK sdk = make(false);
        List<SdpCandidate> remote =
                Arrays.asList(new SdpCandidate("au", 0, "candidate:1"), new SdpCandidate("vi", 1, "candidate:2"));
        // The callback has fired by the time this returns; the answer's sdp is the offer without
        // its a=msid line.
        sdk.createAnswerForPeer("p", 7, new SdpDescription("offer", OFFER), remote, true, mCallback);

        assertEquals("[answer v=0\r\nm=audio 9 RTP/AVP 0\r\na=mid:au\r\nm=video 9 RTP/AVP 96\r\na=mid:vi\r\n]",
                mResults.toString());
        // Local candidates reach the listener's onIceCandidateDiscovered, one per section, in the
        // order au, vi.
        assertEquals("au vi", discovered[0].sdpMid + " " + discovered[1].sdpMid);
        assertEquals(text(remote), text(nativeOf(sdk).peer("p").remoteCandidates));
        // Idling past the wait limit adds nothing, so a finished answer gets no timeout
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, mResults.size());
    }

    @Test
    public void setsARemoteAnswer() throws Exception {
        MediaSDK sdk = make(false);
        sdk.createPeerConnection("p", true);
        List<SdpCandidate> remote = Collections.singletonList(new SdpCandidate("au", 0, "candidate:1"));
        sdk.addPeerFromAnswer("p", 7, new SdpDescription("answer", OFFER), remote);
        // The shadow records the remote answer type and its candidates on peer p.
        assertEquals("answer", nativeOf(sdk).peer("p").remoteType);
        assertEquals(text(remote), text(nativeOf(sdk).peer("p").remoteCandidates));
    }

    @Test
    public void pendingOperationRules() throws Exception {
        MediaSDK sdk = make(false);
        SdpDescription notAnOffer = new SdpDescription("answer", OFFER);
        // A description whose type is not offer is refused at once with CreateAnswerError.
        assertThrows(CreateAnswerError.class,
                () -> sdk.createAnswerForPeer("p", 7, notAnOffer, NONE, true, mCallback));
        sdk.onSessionCreated("p", "answer", OFFER);
        // After onSessionCreated for p, the same call fails with CreatePeerConnectionError
        // instead, though the description is still not an offer.
        assertThrows(CreatePeerConnectionError.class,
                () -> sdk.createAnswerForPeer("p", 7, notAnOffer, NONE, true, mCallback));

        // A pranswer gives the callback no result; only after 6 seconds of looper time does the
        // timeout message arrive.
        sdk.onSessionCreated("p", "pranswer", OFFER);
        assertTrue(mResults.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[No ANSWER for peer: p in time]", mResults.toString());

        // An offer with an empty sdp fails with RemoteDescriptionError for the new peer q.
        assertThrows(RemoteDescriptionError.class,
                () -> sdk.createAnswerForPeer("q", 7, new SdpDescription("offer", ""), NONE, true, mCallback));
    }
}
