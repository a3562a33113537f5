package com.calvofen.sdk.services.localstats;

/**
 * A counter's value at a time in milliseconds.
 */
public class TimePoint {

    private final long mTime;
    /**
     * Immutable: a point is one reading, never updated.
     */
    private final long mPackets;

    public TimePoint(long time, long packets) {
        mTime = time;
        mPackets = packets;
    }

    public long getTime() {
        return mTime;
    }

    public long getPackets() {
        return mPackets;
    }
}
