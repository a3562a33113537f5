package com.calvofen.reactnative.utils;

import android.util.Log;

/**
 * Debug-level logs under the single tag "CalvofenLog", formatted as ":: origin // value" so any
 * caller's output can be filtered together.
 */
public class CalvofenLog {
    public static void log(String origin, String value) {
        Log.d("CalvofenLog", ":: " + origin + " // " + value);
    }
}
