/*
 * Keeps the CPU awake and Wi-Fi in high-performance mode while a conference runs, using a partial
 * wake lock and a Wi-Fi lock created once per instance. Acquire and release check isHeld, so
 * repeated calls do not stack.
 */
package com.calvofen.sdk.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.calvofen.sdk.media.sensors.ConferenceLock;

public class ConferencePowerLock implements ConferenceLock {
    private final static String TAG = "ConferencePowerLock";
    private PowerManager.WakeLock mPartialWakeLock;
    private WifiManager.WifiLock mWifiLock;

    public ConferencePowerLock(Context service) {
        final PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        // The Wi-Fi service is taken from the application context rather than from the given
        // context.
        final WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // If creation throws, the error is only logged and the lock stays null, so acquire and
        // release skip it.
        try {
            if (pm != null) {
                mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }

            if (wm != null) {
                mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to create required WakeLock");
        }
    }

    @Override
    public boolean isProximity() {
        // Proximity is not supported, so the proximity argument to acquire is ignored.
        return false;
    }

    @Override
    public void acquire(boolean proximity) {
        if (mPartialWakeLock != null && !mPartialWakeLock.isHeld()) {
            // The timeout is 3 × 60 × 60 × 1000 = 10,800,000 ms, or three hours. After that the
            // system drops the lock even if release is never called.
            mPartialWakeLock.acquire(3 * 60 * 60 * 1000);
        }

        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    @Override
    public void release() {
        if (mPartialWakeLock != null && mPartialWakeLock.isHeld()) {
            mPartialWakeLock.release();
        }

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
