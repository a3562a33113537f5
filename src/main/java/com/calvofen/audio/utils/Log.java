package com.calvofen.audio.utils;

/**
 * Debug logging of the audio code, to android.util.Log.
 */
public class Log {

    /**
     * Tag and message go on to android.util.Log unchanged.
     */
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
