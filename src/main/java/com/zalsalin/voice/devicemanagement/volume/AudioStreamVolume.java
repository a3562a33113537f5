package com.zalsalin.voice.devicemanagement.volume;

/**
 * A stream type (AudioManager.STREAM_...) and its volume, from 0 to 1 of the stream's maximum.
 */
public class AudioStreamVolume {

    private final int mStreamType;
    /**
     * Not checked when built; a value outside 0 to 1 is kept as given.
     */
    private final float mVolume;

    public AudioStreamVolume(int streamType, float volume) {
        this.mStreamType = streamType;
        this.mVolume = volume;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public float getVolume() {
        return mVolume;
    }

    @Override
    public String toString() {
        return "AudioStreamVolume{streamType=" + mStreamType + ", volume=" + mVolume + "}";
    }
}
