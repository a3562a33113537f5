package com.calvofen.sdk.media.peer;

import android.os.Handler;
import android.os.Looper;

import com.calvofen.android.media.errors.MediaEngineException;

import java.util.Objects;

/**
 * An operation of a type (answer, candidates) that a peer waits for; the first matching native
 * callback unlocks it, or its timeout fails it.
 */
public class PendingPeerOperation {

    private final Type mType;
    private final String mPeerId;
    /**
     * Timeouts run on the main looper, whatever thread waitOperation is called on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in tryUnlock cancels exactly the timeout posted.
     */
    private final Runnable mTimeout = this::onTimeout;
    private PendingPeerCallback mCallback;
    private boolean mDone = false;

    public PendingPeerOperation(Type type, String peerId) {
        mType = type;
        mPeerId = peerId;
    }

    /**
     * The callback that hears how the operation ends.
     */
    public void setListener(PendingPeerCallback callback) {
        // An end reached before a listener is set is not reported later.
        mCallback = callback;
    }

    /**
     * Returns at once; the callback fails if nothing unlocks the operation within timeoutMs.
     */
    public void waitOperation(long timeoutMs) {
        // A second call posts a second timeout; removeCallbacks drops both, and finish() keeps
        // either from reporting twice.
        mHandler.postDelayed(mTimeout, timeoutMs);
    }

    /**
     * Unlocks the operation if it is still pending and of this type and peer, handing the
     * description to the callback.
     *
     * @return true when this call unlocked it
     */
    public boolean tryUnlock(Type type, String peerId, SdpDescription sdp) {
        // finish() is checked last, so an operation of another type or peer stays pending.
        if (mType != type || !mPeerId.equals(peerId) || !finish()) {
            return false;
        }
        // After finish(): a timeout already running loses in finish() and reports nothing.
        mHandler.removeCallbacks(mTimeout);
        if (null != mCallback) {
            mCallback.onSuccess(sdp);
        }
        return true;
    }

    private void onTimeout() {
        // After tryUnlock has won, finish() is false, so no error follows a success.
        if (finish() && null != mCallback) {
            mCallback.onError(new MediaEngineException(String.format("No %s for peer: %s in time", mType.name(), mPeerId)));
        }
    }

    /**
     * Marks the operation done; true only for the first call.
     */
    private synchronized boolean finish() {
        if (mDone) {
            return false;
        }
        mDone = true;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PendingPeerOperation)) {
            return false;
        }
        PendingPeerOperation other = (PendingPeerOperation) o;
        // The callback and done state are ignored: two operations of one type and peer are equal.
        return mType == other.mType && Objects.equals(mPeerId, other.mPeerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mPeerId);
    }

    @Override
    public String toString() {
        return "PendingPeerOperation{" + mType + ", " + mPeerId + (mDone ? ", done}" : "}");
    }
}
