package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;

import com.zalsalin.voice.devicemanagement.NLog;

/**
 * Handed to AudioDevicesManager, which lists USB audio devices through AudioManager and so calls
 * nothing of it.
 */
public class OsUsbHelper {

    /**
     * Stores neither argument, so an instance holds no state.
     */
    public OsUsbHelper(Context context, NLog log) {
    }
}
