/*
 * Reads and sets the platform audio mode through the AudioManager from OsAudioManagerHelper, with
 * AudioMode.findById turning its integer ids into AudioMode values. setMode reads the mode before
 * and after its request, so it can report whether the request took and notify observers on the
 * executor only when the mode moved.
 */
package com.zalsalin.voice.devicemanagement.mode;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public class AudioModeManager {

    private static final String TAG = "AudioModeManager";

    public interface Observer {
        void onAudioModeChanged(AudioMode mode);
    }

    private final NLog mLog;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final ScheduledExecutorService mExecutor;
    /**
     * Keyed by a caller's token, so the same token replaces its earlier observer and
     * removeObserver needs only the token.
     */
    private final Map<Object, Observer> mObservers = new ConcurrentHashMap<>();

    public AudioModeManager(NLog log, OsAudioManagerHelper osAudioManagerHelper, ScheduledExecutorService executor) {
        this.mLog = log;
        this.mOsAudioManagerHelper = osAudioManagerHelper;
        this.mExecutor = executor;
    }

    /**
     * The platform's current audio mode.
     */
    public AudioMode getMode() {
        return AudioMode.findById(mOsAudioManagerHelper.getAudioManager().getMode());
    }

    /**
     * Asks the platform for this mode; whether it is now set. A change reaches the observers on
     * the executor.
     */
    public boolean setMode(AudioMode mode) {
        AudioMode previous = getMode();
        mOsAudioManagerHelper.getAudioManager().setMode(mode.getId());
        AudioMode current = getMode();
        if (current != mode) {
            mLog.w(TAG, "Mode " + mode + " not taken, mode is " + current);
        }
        // Notifying follows the before/after difference, not success: a refused request that still
        // moved the mode notifies, and asking for the mode already set does not.
        if (current != previous) {
            // Observers get the value read on the line above, even if the mode changes again
            // before this task runs.
            mExecutor.execute(() -> {
                for (Observer observer : mObservers.values()) {
                    observer.onAudioModeChanged(current);
                }
            });
        }
        return current == mode;
    }

    public void addObserver(Object token, Observer observer) {
        mObservers.put(token, observer);
    }

    public void removeObserver(Object token) {
        mObservers.remove(token);
    }
}
