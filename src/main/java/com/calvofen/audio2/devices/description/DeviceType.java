package com.calvofen.audio2.devices.description;

/**
 * The kinds of output device that call audio can be routed to.
 */
public enum DeviceType {
    /**
     * MediaDevice takes its type as given, unchecked against the platform's type.
     */
    INTERNAL_SPEAKER,
    EXTERNAL_SPEAKER,
    WIRED_HEADSET,
    BLUETOOTH,
    NORMAL_MEDIA
}
