package com.zalsalin.voice.devicemanagement.mode;

import android.media.AudioManager;

/**
 * The platform's audio modes with their AudioManager ids.
 */
public enum AudioMode {
    NORMAL(AudioManager.MODE_NORMAL),
    RINGTONE(AudioManager.MODE_RINGTONE),
    IN_CALL(AudioManager.MODE_IN_CALL),
    IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION),
    CALL_SCREENING(AudioManager.MODE_CALL_SCREENING),
    CALL_REDIRECT(AudioManager.MODE_CALL_REDIRECT),
    COMMUNICATION_REDIRECT(AudioManager.MODE_COMMUNICATION_REDIRECT);

    /**
     * Each id appears once, so findById's first match is the only one.
     */
    private final int mId;

    AudioMode(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * The mode with this AudioManager id, or null for an unknown id.
     */
    public static AudioMode findById(int id) {
        for (AudioMode mode : values()) {
            // Matched by AudioManager int id, e.g. from getMode(); ids with no constant here, such
            // as MODE_INVALID, give null.
            if (mode.mId == id) {
                return mode;
            }
        }
        return null;
    }
}
