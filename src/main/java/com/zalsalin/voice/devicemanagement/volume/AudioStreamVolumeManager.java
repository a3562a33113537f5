package com.zalsalin.voice.devicemanagement.volume;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Tells observers when a watched stream's volume moves, by rereading the watched volumes on each
 * Settings.System change.
 */
public class AudioStreamVolumeManager {

    public interface Observer {
        void onAudioStreamVolumeChanged(AudioStreamVolume audioStreamVolume);
    }

    private final ContentResolver mContentResolver;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final ScheduledExecutorService mExecutor;
    /**
     * Read without the lock, so notifying never waits on it.
     */
    private final Map<Object, Observer> mObservers = new ConcurrentHashMap<>();

    // Per watched stream type: its observer count and the last volume seen.
    private final Map<Integer, Integer> mObserverCounts = new HashMap<>();
    private final Map<Integer, Float> mVolumes = new HashMap<>();

    // The platform stores stream volumes in Settings.System, so each volume change notifies it.
    private final ContentObserver mSettingsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Built with no handler, so onChange may run on a platform thread; the work moves to
            // the executor.
            mExecutor.execute(AudioStreamVolumeManager.this::onSettingsChanged);
        }
    };

    public AudioStreamVolumeManager(NLog log, ContentResolver contentResolver, OsAudioManagerHelper osAudioManagerHelper, ScheduledExecutorService executor) {
        this.mContentResolver = contentResolver;
        this.mOsAudioManagerHelper = osAudioManagerHelper;
        this.mExecutor = executor;
    }

    /**
     * The stream's current volume, from 0 to 1 of its maximum.
     */
    public AudioStreamVolume getAudioStreamVolume(int streamType) {
        AudioManager audioManager = mOsAudioManagerHelper.getAudioManager();
        // The cast keeps the fraction: 5 of a maximum of 15 gives 0.333 rather than 0.
        return new AudioStreamVolume(streamType, (float) audioManager.getStreamVolume(streamType) / audioManager.getStreamMaxVolume(streamType));
    }

    /**
     * Watches the stream's volume; changes reach the observers on the executor.
     */
    public synchronized void incObserverCount(int streamType) {
        // Only the first watched stream of any type registers, so there is at most one
        // registration.
        if (mObserverCounts.isEmpty()) {
            mContentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsObserver);
        }
        // Only the first count for a type seeds its volume; later increments keep the last seen
        // value for comparison.
        if (1 == mObserverCounts.merge(streamType, 1, Integer::sum)) {
            mVolumes.put(streamType, getAudioStreamVolume(streamType).getVolume());
        }
    }

    /**
     * Undoes one incObserverCount of the stream; at zero its volume is no longer watched.
     */
    public synchronized void decObserverCount(int streamType) {
        // Null means the count reached zero and the entry is gone; a type never counted also gives
        // null here.
        if (null == mObserverCounts.computeIfPresent(streamType, (type, count) -> count > 1 ? count - 1 : null)) {
            mVolumes.remove(streamType);
            if (mObserverCounts.isEmpty()) {
                mContentResolver.unregisterContentObserver(mSettingsObserver);
            }
        }
    }

    public void addObserver(Object token, Observer observer) {
        mObservers.put(token, observer);
    }

    public void removeObserver(Object token) {
        mObservers.remove(token);
    }

    /**
     * Stops watching every stream.
     */
    public synchronized void destroy() {
        // With mVolumes empty, a settings change already queued finds nothing to compare and
        // notifies no one.
        mObserverCounts.clear();
        mVolumes.clear();
        mContentResolver.unregisterContentObserver(mSettingsObserver);
    }

    private void onSettingsChanged() {
        List<AudioStreamVolume> changed = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Integer, Float> entry : mVolumes.entrySet()) {
                AudioStreamVolume volume = getAudioStreamVolume(entry.getKey());
                // Exact comparison; any step change in the stream's volume changes the ratio.
                if (volume.getVolume() != entry.getValue()) {
                    entry.setValue(volume.getVolume());
                    changed.add(volume);
                }
            }
        }
        // Observers are told outside the lock: they call back into the owner, which may be in
        // destroy and about to call ours.
        for (AudioStreamVolume volume : changed) {
            for (Observer observer : mObservers.values()) {
                observer.onAudioStreamVolumeChanged(volume);
            }
        }
    }
}
