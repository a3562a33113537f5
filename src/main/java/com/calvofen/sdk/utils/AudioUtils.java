/*
 * Chooses and connects an audio output route for a live conference.
 * checkDevicesToConnectOnConference enumerates devices asynchronously and passes tryConnectFirst a
 * hint device of the requested speaker type. tryConnectFirst reads current connection states and
 * disconnects the active device when no conference is live. Otherwise it prefers Bluetooth, then a
 * wired headset, then an external or internal speaker, and afterwards tells the sensors service
 * the route. ofType supplies each candidate list.
 */
package com.calvofen.sdk.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.media.audio.SoundManager;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SensorsService;

import java.util.ArrayList;
import java.util.List;

public class AudioUtils {

    public static String TAG = "AudioUtils";

    /**
     * Keeps devices of the given type that the sound manager does not filter out and whose
     * platform connection state, not the SDK connection state, is CONNECTED.
     */
    public static List<MediaDevice> ofType(@NonNull SoundManager soundManager, List<MediaDevice> devices, DeviceType deviceType) {
        List<MediaDevice> accepted = new ArrayList<>();

        for (MediaDevice device : devices)
            if (deviceType.equals(device.deviceType()))
                if (soundManager.isNotFiltered(device))
                    if (ConnectionState.CONNECTED.equals(device.platformConnectionState()))
                        accepted.add(device);

        return accepted;
    }

    /**
     * deviceHint is read only for its type, which steers which category of device gets connected.
     */
    public static void tryConnectFirst(@NonNull ConferenceService conferenceService, @NonNull SensorsService sensorsService, @NonNull AudioService audioService, @NonNull SoundManager soundManager, List<MediaDevice> devices, @Nullable MediaDevice deviceHint) {
        Promise<Boolean> toLaunch = null;
        MediaDevice current = null;
        boolean hasConnecting = false;
        // Any CONNECTING device sets hasConnecting; current ends as the last CONNECTED device in
        // list order that is not NORMAL_MEDIA.
        for (MediaDevice device : devices) {
            switch (device.connectionState()) {
                case CONNECTING:
                    hasConnecting = true;
                    break;
                case CONNECTED:
                    if (!DeviceType.NORMAL_MEDIA.equals(device.deviceType())) {
                        // don't take normal media into account into the enumeration.
                        current = device;
                    }
                    break;
            }
        }

        // Outside a live conference the connected current device is disconnected and the method
        // returns without updating sensors.
        if (!conferenceService.isLive()) {
            Log.d(TAG, "update of devices without a conference... returning...");

            if (null != current &&
                    !ConnectionState.DISCONNECTING.equals(current.connectionState())) {
                if (ConnectionState.CONNECTED.equals(current.connectionState())) {
                    //cancelling all device if we are not in conference state + make sure
                    //all devices are correctly disconnected
                    soundManager.disconnect(current).then(result -> {
                        // a device has been disconnected
                    }).error(Throwable::printStackTrace);
                }
            }

            return;
        }

        // A device the SDK still marks connected but the platform reports DISCONNECTED counts as
        // no current device.
        if (null != current && ConnectionState.DISCONNECTED.equals(current.platformConnectionState()))
            current = null;

        com.calvofen.audio.utils.Log.d(TAG, "current ? " + current + " hasConnecting ? " + hasConnecting);
        // While any device is mid-connection nothing new is connected and sensors are left
        // untouched.
        if (hasConnecting) {
            com.calvofen.audio.utils.Log.d(TAG, "has connecting in progress");
            return;
        }

        // With no current device the type defaults to INTERNAL_SPEAKER, so Bluetooth and wired
        // candidates are still tried.
        DeviceType currentDeviceType = Opt.of(current).then(MediaDevice::deviceType).or(DeviceType.INTERNAL_SPEAKER);

        List<MediaDevice> acceptedBluetooth = ofType(soundManager, devices, DeviceType.BLUETOOTH);
        List<MediaDevice> acceptedWired = ofType(soundManager, devices, DeviceType.WIRED_HEADSET);
        List<MediaDevice> acceptedExternal = ofType(soundManager, devices, DeviceType.EXTERNAL_SPEAKER);
        List<MediaDevice> acceptedInternal = ofType(soundManager, devices, DeviceType.INTERNAL_SPEAKER);


        boolean deviceHintIsBluetooth = DeviceType.BLUETOOTH.equals(Opt.of(deviceHint).then(MediaDevice::deviceType).orNull());
        boolean deviceHintIsWired = DeviceType.WIRED_HEADSET.equals(Opt.of(deviceHint).then(MediaDevice::deviceType).orNull());
        boolean deviceHintIsInternal = DeviceType.INTERNAL_SPEAKER.equals(Opt.of(deviceHint).then(MediaDevice::deviceType).orNull());

        // A Bluetooth hint leaves toLaunch null here and, through the else-if, also skips the
        // wired branch. Example: no current device, hint INTERNAL_SPEAKER, no Bluetooth and one
        // wired headset; INTERNAL_SPEAKER is not wired and the hint is neither Bluetooth nor
        // wired, so the headset is connected.
        if (!DeviceType.BLUETOOTH.equals(currentDeviceType) && acceptedBluetooth.size() > 0) {
            com.calvofen.audio.utils.Log.d(TAG, "has bluetooth to connect to " + acceptedBluetooth);
            if (!deviceHintIsBluetooth) toLaunch = soundManager.connect(acceptedBluetooth.get(0));

        } else if (!DeviceType.WIRED_HEADSET.equals(currentDeviceType) && acceptedWired.size() > 0 && !deviceHintIsBluetooth && !deviceHintIsWired) {
            toLaunch = soundManager.connect(acceptedWired.get(0));
        }

        // Runs only when nothing was chosen above, a hint exists and no device is current. An
        // external speaker is used unless the hint is internal; otherwise the first internal
        // speaker is used.
        if (null == toLaunch && null != deviceHint) {
            com.calvofen.audio.utils.Log.d(TAG, "connecting to a default device ? ");

            if (null != current) {
                com.calvofen.audio.utils.Log.d(TAG, "have a current device");
                //current access not changed
            } else {
                if (!deviceHintIsInternal && acceptedExternal.size() > 0) {
                    toLaunch = soundManager.connect(acceptedExternal.get(0));

                } else if (acceptedInternal.size() > 0) {
                    toLaunch = soundManager.connect(acceptedInternal.get(0));
                }
            }
        }

        com.calvofen.audio.utils.Log.d(TAG, "connecting to a device ... " + toLaunch);


        // Sensors get soundManager's route once the connect completes, or audioService's route
        // right away when no connect was started.
        if (null != toLaunch)
            toLaunch.then(result -> {
                com.calvofen.audio.utils.Log.d("AudioService", "finished connecting automatically to the device... " + soundManager.currentRoute());
                sensorsService.updateSensors(soundManager.currentRoute());
            }).error(Throwable::printStackTrace);
        else {
            com.calvofen.audio.utils.Log.d("AudioService", "update simply the route " + soundManager.currentRoute());
            sensorsService.updateSensors(audioService.currentRoute());
        }
    }

    /**
     * tryExternal selects the hint type. If no device of that type exists, an internal speaker
     * becomes the hint. With neither present, the method stops without connecting or updating
     * sensors.
     */
    public static void checkDevicesToConnectOnConference(@NonNull ConferenceService conferenceService, @NonNull SensorsService sensorsService, @NonNull AudioService audioService, @NonNull SoundManager soundManager, boolean tryExternal) {
        if (!conferenceService.isLive()) return;

        final DeviceType type;
        if (tryExternal) {
            type = DeviceType.EXTERNAL_SPEAKER;
        } else {
            type = DeviceType.INTERNAL_SPEAKER;
        }

        audioService.enumerateDevices()
                .then((devices) -> {
                    //find the type device and connect it
                    MediaDevice candidate = Map.find(devices, device -> type.equals(device.deviceType()));

                    //let's check if we have found. If not, we will get the first internal speaker
                    if (null == candidate) {
                        candidate = Map.find(devices, device -> DeviceType.INTERNAL_SPEAKER.equals(device.deviceType()));

                        if (null == candidate)
                            return;
                    }

                    tryConnectFirst(conferenceService, sensorsService, audioService, soundManager, devices, candidate);

                })
                .error(Throwable::printStackTrace);
    }
}
