/*
 * Fetches the platform AudioManager once from the context and answers Bluetooth SCO questions,
 * either by asking the AudioManager directly or by reading the last sticky SCO state broadcast.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;

public class OsAudioManagerHelper {

    private final Context mContext;
    private final AudioManager mAudioManager;

    public OsAudioManagerHelper(Context context, NLog log) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The platform AudioManager the managers work through.
     */
    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public boolean isBluetoothScoOn() {
        return mAudioManager.isBluetoothScoOn();
    }

    public boolean isBluetoothScoAvailableOffCall() {
        return mAudioManager.isBluetoothScoAvailableOffCall();
    }

    /**
     * Whether the last SCO audio state the platform broadcast (a sticky broadcast) is connected.
     */
    public boolean isBluetoothScoStarted() {
        // Registering a null receiver only returns the current sticky intent and subscribes to
        // nothing, so there is nothing to unregister; null means no SCO state has been broadcast
        // yet.
        Intent state = mContext.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        // A missing extra counts as disconnected, so only an explicit SCO_AUDIO_STATE_CONNECTED
        // yields true, while CONNECTING or ERROR give false.
        return null != state && AudioManager.SCO_AUDIO_STATE_CONNECTED
                == state.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
    }
}
