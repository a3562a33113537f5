/*
 * Feeds LocalStatsParticipantInfo audio samples 500 ms apart on the paused clock and checks the
 * state changes it posts on the default EventBus as previous>current. Rising packet counts keep
 * DEFAULT, one repeated count gives FLUCTUATING, and after several repeats a rise posts
 * FLUCTUATING>DISCONNECTED and then DISCONNECTED>DEFAULT.
 */
package com.calvofen.sdk.services.localstats;

import static org.junit.Assert.assertEquals;

import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStreamStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

// Instrumented, the package's System.currentTimeMillis() reads the paused (test) clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calvofen.sdk.services.localstats")
public class LocalStatsParticipantInfoTest {

    private final LocalStatsParticipantInfo mInfo = new LocalStatsParticipantInfo("user");
    /**
     * EventBus delivers on the posting thread by default, so the entries are in place as soon as
     * feed returns.
     */
    private final List<String> mChanges = new ArrayList<>();

    @Subscribe
    public void onChange(LocalStatsUserChangeEvent event) {
        mChanges.add(event.previous + ">" + event.current);
    }

    /**
     * Registration happens inside the test, so each test unregisters here.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** One audio sample per count, 500 ms apart. */
    private void feed(long... counts) {
        for (long count : counts) {
            RTCInboundRTPStreamStats stat = new RTCInboundRTPStreamStats();
            stat.mediaType = "audio";
            stat.packetsReceived = count;
            mInfo.addFromLocalStats(new LocalStats(List.of(stat)));
            // Moves the paused clock after each sample, so the next one is stamped 500 ms later.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        }
    }

    @Test
    public void postsTheStateAsCountsMoveStallAndMoveAgain() {
        EventBus.getDefault().register(this);
        // A lone first sample reads as disconnected; the next, moving, brings DEFAULT back.
        feed(0, 10, 20, 30, 40, 50);
        assertEquals(List.of("DEFAULT>DISCONNECTED", "DISCONNECTED>DEFAULT"), mChanges);
        mChanges.clear();
        feed(50);
        assertEquals(List.of("DEFAULT>FLUCTUATING"), mChanges);
        // Three more samples at 50 add no new change.
        feed(50, 50, 50);
        assertEquals(1, mChanges.size());
        // One more 50, then a rise to 60: the state passes through DISCONNECTED and back to
        // DEFAULT.
        feed(50, 60);
        assertEquals(List.of("DEFAULT>FLUCTUATING", "FLUCTUATING>DISCONNECTED", "DISCONNECTED>DEFAULT"), mChanges);
    }
}
