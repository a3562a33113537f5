package com.zalsalin.voice.devicemanagement;

import android.util.Log;

/**
 * Hands every log line, with its android.util.Log level, to one listener.
 */
public class NLog {

    public interface Listener {
        void onLog(int level, String tag, String message);
    }

    private final Listener mListener;

    public NLog(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Logs at Log.INFO.
     */
    public void i(String tag, String message) {
        // Every level goes to the one listener; only android.util.Log's level constants are used.
        mListener.onLog(Log.INFO, tag, message);
    }

    /**
     * Logs at Log.WARN.
     */
    public void w(String tag, String message) {
        mListener.onLog(Log.WARN, tag, message);
    }
}
