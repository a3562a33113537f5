/*
 * Exercises how AudioUtils picks an audio route under Robolectric. Each test attaches fake output
 * devices to the shadow AudioManager and builds the SDK's sound, audio, sensor and conference
 * services on the application context. It then calls tryConnectFirst or
 * checkDevicesToConnectOnConference and checks the route SoundManager reports and the platform's
 * communication device. mConference gets a media session in setUp, so routing runs inside a
 * conference unless a test clears that session.
 */
package com.calvofen.sdk.utils;

import static android.media.AudioDeviceInfo.*;
import static com.calvofen.audio2.devices.description.DeviceType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.sdk.media.ConferencePowerLock;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.services.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {
    private AudioManager mAudio;
    private SoundManager mSound;
    private AudioService mAudioService;
    private SensorsService mSensors;
    private final ConferenceService mConference = new ConferenceService();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mAudio = context.getSystemService(AudioManager.class);
        mSound = new SoundManager(context);
        mAudioService = new AudioService(mSound);
        mSensors = new SensorsService(new ConferencePowerLock(context));
        mConference.setMedia(new MediaSDK(context, "session", null, null, true, false, false, null));
    }

    // Attaches output devices, each with its type as platform id.
    private void attach(int... types) {
        List<AudioDeviceInfo> infos = new ArrayList<>();
        for (int type : types) {
            AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
            // Each device's id becomes its type constant, so devices of different types get
            // distinct ids; attaching one type twice would give two devices with the same id.
            ReflectionHelpers.setField(ReflectionHelpers.getField(info.getPort(), "mHandle"), "mId", type);
            infos.add(info);
        }
        // The list is replaced, not extended: a later attach drops earlier devices, which
        // externalElseInternalSpeaker relies on to take the speaker away.
        shadowOf(mAudio).setOutputDevices(infos);
    }

    private MediaDevice of(DeviceType type) {
        // The tests compare this lookup with currentRoute using assertSame, so both must give the
        // very instance SoundManager keeps for that type.
        return Map.find(mSound.devices(), device -> type.equals(device.deviceType()));
    }

    private void tryConnectFirst(MediaDevice hint) {
        AudioUtils.tryConnectFirst(mConference, mSensors, mAudioService, mSound, mSound.devices(), hint);
    }

    @Test
    public void bluetoothFirst() {
        // With a wired headset and Bluetooth both present and no hint, Bluetooth is expected to
        // win, both as the SDK route and as the platform communication device, and a wake lock is
        // expected to be held.
        attach(TYPE_WIRED_HEADSET, TYPE_BLUETOOTH_SCO);
        tryConnectFirst(null);
        assertSame(of(BLUETOOTH), mSound.currentRoute());
        assertSame(of(BLUETOOTH).info(), mAudio.getCommunicationDevice());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bluetoothHintAndCurrentWired() {
        attach(TYPE_WIRED_HEADSET, TYPE_BLUETOOTH_SCO);
        // A Bluetooth hint on its own is expected to route nothing, while a null hint with wired
        // already connected is expected to move the route to Bluetooth.
        tryConnectFirst(of(BLUETOOTH));
        assertNull(mSound.currentRoute());

        mSound.connect(of(WIRED_HEADSET));
        tryConnectFirst(null);
        assertSame(of(BLUETOOTH), mSound.currentRoute());
    }

    @Test
    public void outsideConference() {
        attach(TYPE_WIRED_HEADSET);
        mSound.connect(of(WIRED_HEADSET));
        // With no media session there is no conference, so the call is expected to leave no route
        // at all, not even the wired one connected just above.
        mConference.setMedia(null);
        tryConnectFirst(null);
        assertNull(mSound.currentRoute());
        assertNull(mAudio.getCommunicationDevice());
    }

    @Test
    public void externalElseInternalSpeaker() {
        attach(TYPE_BUILTIN_EARPIECE, TYPE_BUILTIN_SPEAKER);
        AudioUtils.checkDevicesToConnectOnConference(mConference, mSensors, mAudioService, mSound, true);
        assertSame(of(EXTERNAL_SPEAKER), mSound.currentRoute());

        // The route is dropped and only the earpiece stays attached, so the device of type
        // INTERNAL_SPEAKER is the only one left to pick.
        mSound.disconnect(mSound.currentRoute());
        attach(TYPE_BUILTIN_EARPIECE);
        AudioUtils.checkDevicesToConnectOnConference(mConference, mSensors, mAudioService, mSound, true);
        assertSame(of(INTERNAL_SPEAKER), mSound.currentRoute());
    }
}
