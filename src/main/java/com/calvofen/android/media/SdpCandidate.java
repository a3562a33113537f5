package com.calvofen.android.media;

/**
 * An ICE candidate: its media id, the index of its m-line and its SDP line.
 */
public class SdpCandidate {

    public final String sdpMid;
    /**
     * Counts m-lines from 0; the first m-line of an offer is 0.
     */
    public final int sdpMLineIndex;
    public final String sdp;

    public SdpCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
