package com.calvofen.audio2.devices;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;

/**
 * A platform output device that call audio can be routed to.
 */
public class MediaDevice {

    private final AudioManager mAudioManager;
    private final AudioDeviceInfo mInfo;
    private final DeviceType mDeviceType;
    /**
     * The SDK's own view, DISCONNECTED until setConnectionState; it does not follow the platform
     * by itself.
     */
    private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;

    public MediaDevice(AudioManager audioManager, AudioDeviceInfo info, DeviceType deviceType) {
        mAudioManager = audioManager;
        mInfo = info;
        mDeviceType = deviceType;
    }

    /**
     * The platform's description of this device.
     */
    public AudioDeviceInfo info() {
        return mInfo;
    }

    public DeviceType deviceType() {
        return mDeviceType;
    }

    /**
     * Where the SDK stands in routing call audio to this device.
     */
    public ConnectionState connectionState() {
        return mConnectionState;
    }

    /**
     * Any state is taken, with no check of the move from the previous one.
     */
    public void setConnectionState(ConnectionState connectionState) {
        mConnectionState = connectionState;
    }

    /**
     * CONNECTED while the platform lists this device among its outputs, else DISCONNECTED.
     */
    public ConnectionState platformConnectionState() {
        // Asks the platform on every call and matches by getId(), not by object, so a fresh
        // listing of the same device still counts.
        for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS))
            if (info.getId() == mInfo.getId()) return ConnectionState.CONNECTED;
        return ConnectionState.DISCONNECTED;
    }

    @Override
    public String toString() {
        return mDeviceType + " " + mConnectionState;
    }
}
