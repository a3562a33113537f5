package com.calvofen.stats;

/**
 * Inbound RTP stream statistics: the stream's media type and its cumulative received counts.
 */
public class RTCInboundRTPStreamStats {

    public String mediaType;
    /**
     * The long fields are zero until something sets them.
     */
    public long packetsReceived;
    public long bytesReceived;
}
