package com.calvofen.android.media.utils;

/**
 * The media statistics that the native side reports for a peer.
 */
public class MediaStats {

    /**
     * On the Java side this holds only the peer id.
     */
    public final String peerId;

    public MediaStats(String peerId) {
        this.peerId = peerId;
    }
}
