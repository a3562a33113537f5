/*
 * Checks that ConferencePowerLock takes a wake lock and one Wi-Fi lock on acquire and gives both
 * back on release, read through Robolectric's power and Wi-Fi shadows.
 */
package com.calvofen.sdk.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class ConferencePowerLockTest {

    @Test
    public void holdsBothLocksUntilReleased() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowWifiManager wifi = shadowOf(context.getSystemService(WifiManager.class));
        ConferencePowerLock lock = new ConferencePowerLock(context);

        lock.acquire(false);
        // Read after acquire because the shadow keeps only the most recently created wake lock.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals(1, wifi.getActiveLockCount());

        lock.release();
        assertFalse(wakeLock.isHeld());
        assertEquals(0, wifi.getActiveLockCount());
    }
}
