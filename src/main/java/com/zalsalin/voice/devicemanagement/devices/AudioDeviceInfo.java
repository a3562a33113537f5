package com.zalsalin.voice.devicemanagement.devices;

/**
 * One audio device as the native side gets it: the platform's device id and type
 * (android.media.AudioDeviceInfo.TYPE_...) and its product name.
 */
public class AudioDeviceInfo {

    /**
     * The platform id, as android.media.AudioDeviceInfo.getId answers it; setAudioRoute takes it
     * back.
     */
    private final int mId;
    private final int mType;
    private final String mName;

    public AudioDeviceInfo(int id, int type, String name) {
        this.mId = id;
        this.mType = type;
        this.mName = name;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "AudioDeviceInfo{id=" + mId + ", type=" + mType + ", name=" + mName + "}";
    }
}
