package com.calvofen.sdk.services;

import androidx.annotation.Nullable;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.media.audio.SoundManager;

import java.util.List;

/**
 * The audio devices of the conference, over a sound manager.
 */
public class AudioService {

    private final SoundManager mSoundManager;

    public AudioService(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    /**
     * Resolves the sound manager's devices as they are now.
     */
    public Promise<List<MediaDevice>> enumerateDevices() {
        // devices() runs inside the solver, so each promise lists afresh and refreshes the list
        // that currentRoute() reads.
        return new Promise<>((Solver<List<MediaDevice>> solver) -> solver.resolve(mSoundManager.devices()));
    }

    /**
     * The device that the call audio is routed to, or null.
     */
    @Nullable
    public MediaDevice currentRoute() {
        // Reads the last enumeration's list; null before any has run.
        return mSoundManager.currentRoute();
    }
}
