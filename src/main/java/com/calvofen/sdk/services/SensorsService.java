package com.calvofen.sdk.services;

import androidx.annotation.Nullable;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.sdk.media.sensors.ConferenceLock;

/**
 * Keeps the conference lock in step with the audio route.
 */
public class SensorsService {

    private final ConferenceLock mLock;

    public SensorsService(ConferenceLock lock) {
        mLock = lock;
    }

    /**
     * Acquires the lock for a route, with proximity for the internal speaker; releases it when
     * there is no route.
     */
    public void updateSensors(@Nullable MediaDevice route) {
        if (null == route) {
            mLock.release();
        } else {
            // Proximity only for the INTERNAL_SPEAKER route; every other route holds the lock
            // without it.
            mLock.acquire(DeviceType.INTERNAL_SPEAKER.equals(route.deviceType()));
        }
    }
}
