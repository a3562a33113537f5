package com.calvofen.sdk.media.sensors;

/**
 * A lock held while a conference runs.
 */
public interface ConferenceLock {

    /**
     * Whether this lock turns the screen off when something is near the proximity sensor.
     */
    boolean isProximity();

    /**
     * Holds the lock; proximity asks for the proximity screen lock as well.
     */
    void acquire(boolean proximity);

    /**
     * Lets the lock go.
     */
    void release();
}
