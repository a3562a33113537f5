package com.calvofen.sdk.media.peer;

import com.calvofen.android.media.SdpCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The local ICE candidates gathered so far, per peer.
 */
public class SdpCandidates {

    private final HashMap<String, List<SdpCandidate>> mCandidates = new HashMap<>();

    /**
     * Adds a candidate gathered for the peer.
     */
    public void add(String peerId, SdpCandidate candidate) {
        // A peer's list is made on its first candidate; candidates keep the order added.
        List<SdpCandidate> candidates = mCandidates.get(peerId);
        if (null == candidates) {
            candidates = new ArrayList<>();
            mCandidates.put(peerId, candidates);
        }
        candidates.add(candidate);
    }

    /**
     * The candidates gathered for the peer, empty for a peer without any.
     */
    public List<SdpCandidate> candidates(String peerId) {
        List<SdpCandidate> candidates = mCandidates.get(peerId);
        // A copy each time: more candidates arriving do not change it, and changing it does not
        // touch the store.
        return null == candidates ? new ArrayList<>() : new ArrayList<>(candidates);
    }
}
