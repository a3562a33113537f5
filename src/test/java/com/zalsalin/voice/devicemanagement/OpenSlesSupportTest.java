/*
 * Tests OpenSlesSupport under Robolectric, with ShadowOpenSlesSupport standing in for its native
 * callbacks. Each test drives the shadow AudioManager or the support object, then reads what
 * reached the native side through the shadow. It waits with await where delivery is asynchronous.
 * setUp makes a fresh support for each test and tearDown destroys it, so
 * noLogReachesNativeAfterDestroy, which destroys it itself, has destroy called twice.
 */
package com.zalsalin.voice.devicemanagement;

import static android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
import static android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET;
import static android.media.AudioManager.STREAM_VOICE_CALL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.provider.Settings;

import com.zalsalin.voice.devicemanagement.mode.AudioMode;

import host.voice.ShadowOpenSlesSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenSlesSupportTest {

    /**
     * The id comes from the AudioMode enum, so the test and the code under test use the same
     * number.
     */
    private static final int IN_COMMUNICATION = AudioMode.IN_COMMUNICATION.getId();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);
    private OpenSlesSupport support;
    private ShadowOpenSlesSupport engine;

    @Before
    public void setUp() throws Exception {
        support = new OpenSlesSupport(app, 1L);
        // The shadow bound to this support instance records every native callback that the tests
        // read below.
        engine = Shadow.extract(support);
    }

    @After
    public void tearDown() {
        support.destroy();
    }

    // The builder gives every device id 0 (and devices with equal ids are equal): set a distinct one.
    private static AudioDeviceInfo device(int type, int id) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(ReflectionHelpers.getField(device, "mPort"), "mHandle"), "mId", id);
        return device;
    }

    @Test
    public void devicesAreListedWatchedAndRouted() throws Exception {
        AudioDeviceInfo speaker = device(TYPE_BUILTIN_SPEAKER, 1);
        AudioDeviceInfo headset = device(TYPE_WIRED_HEADSET, 2);
        // The false flag adds the speaker without notifying device callbacks; the headset is added
        // later with true, which is what pushes a changed list to the native side.
        shadowOf(am).addOutputDevice(speaker, false);
        // Both devices are offered for communication up front, so routing to the headset can
        // succeed once it also becomes an output.
        shadowOf(am).setAvailableCommunicationDevices(List.of(speaker, headset));
        support.start();

        var devices = support.getAudioDevices();
        // Only the speaker is an output yet, so the list has one entry even though two
        // communication devices are available.
        assertEquals(1, devices.length);
        assertEquals(1, devices[0].getId());
        assertEquals(TYPE_BUILTIN_SPEAKER, devices[0].getType());

        shadowOf(am).addOutputDevice(headset, true);
        // The new list reaches the shadow asynchronously, so the test waits up to 5 seconds for
        // the two-entry list.
        assertTrue(engine.await(e -> null != e.getDevices() && 2 == e.getDevices().length, 5000));
        assertEquals(2, engine.getDevices()[1].getId());

        // Id 2 is the headset set up above; id 9 matches no device, so that route is expected to
        // be refused.
        assertTrue(support.setAudioRoute(2));
        assertEquals(headset, am.getCommunicationDevice());
        assertFalse(support.setAudioRoute(9));
    }

    @Test
    public void modeChangeReachesNative() throws Exception {
        assertTrue(support.setMode(IN_COMMUNICATION));
        assertTrue(engine.await(e -> null != e.getModeId(), 5000));
        assertEquals(IN_COMMUNICATION, (int) engine.getModeId());
        assertEquals(IN_COMMUNICATION, support.getMode());
        assertFalse(support.setMode(42));
    }

    @Test
    public void watchedVolumeReachesNativeUntilUnwatched() throws Exception {
        // max is a float so that 3 / max below is float division; if max were 5, for example, the
        // expected volume would be 0.6.
        float max = am.getStreamMaxVolume(STREAM_VOICE_CALL);
        // Volume changes reach the native side only for a stream with at least one registered
        // observer, so this watch comes before the change.
        support.incAudioStreamVolumeObserverCount(STREAM_VOICE_CALL);
        setVoiceVolume(3);
        assertTrue(engine.await(e -> null != e.getVolume(), 5000));
        assertEquals(STREAM_VOICE_CALL, (int) engine.getStreamType());
        // A delta of 0 demands exactly the index divided by the stream maximum.
        assertEquals(3 / max, engine.getVolume(), 0f);

        support.decAudioStreamVolumeObserverCount(STREAM_VOICE_CALL);
        setVoiceVolume(5);
        // One executor thread: once the mode arrives, any volume queued before it has too.
        support.setMode(IN_COMMUNICATION);
        assertTrue(engine.await(e -> null != e.getModeId(), 5000));
        // Still the earlier value, so the change to 5 made after unwatching never reached the
        // native side.
        assertEquals(3 / max, engine.getVolume(), 0f);
    }

    // As the platform does: the stream's volume, then its entry in Settings.System.
    private void setVoiceVolume(int index) {
        am.setStreamVolume(STREAM_VOICE_CALL, index, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.VOLUME_VOICE, index);
    }

    @Test
    public void missingDeclaredPermissionsAreListed() {
        // Grants every permission that the support reports missing, so the next call is expected
        // to find none.
        shadowOf(app).grantPermissions(support.hasAllDeclaredPermissions());
        assertEquals(0, support.hasAllDeclaredPermissions().length);
        assertTrue(support.hasRecordPermission());

        // With record-audio denied again, it is expected to be the only missing permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, support.hasAllDeclaredPermissions());
        assertFalse(support.hasRecordPermission());
    }

    @Test
    public void dumpHoldsPrefixAndEachDevice() {
        shadowOf(am).addOutputDevice(device(TYPE_BUILTIN_SPEAKER, 1), false);
        shadowOf(am).addOutputDevice(device(TYPE_WIRED_HEADSET, 2), false);
        // Every dump line must start with the prefix, and each device must appear on its own line
        // as prefix, indent and its toString.
        String dump = support.dump("> ", "\t");
        for (String line : dump.split("\n")) {
            assertTrue(line, line.startsWith("> "));
        }
        for (var device : support.getAudioDevices()) {
            assertTrue(dump.contains("> \t" + device + "\n"));
        }
    }

    @Test
    public void noLogReachesNativeAfterDestroy() {
        // -1 is not a mode id, and setting it is expected to log a line containing "(-1)".
        support.setMode(-1);
        int lines = engine.getLogs().size();
        assertTrue(engine.getLogs().get(lines - 1).contains("(-1)"));

        support.destroy();
        lines = engine.getLogs().size();
        // After destroy, the same call must add no log line, so the log count stays unchanged.
        support.setMode(-1);
        assertEquals(lines, engine.getLogs().size());
    }
}
