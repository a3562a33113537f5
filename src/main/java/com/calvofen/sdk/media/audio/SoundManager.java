package com.calvofen.sdk.media.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.calvofen.audio2.devices.MediaDevice;
import com.calvofen.audio2.devices.description.ConnectionState;
import com.calvofen.audio2.devices.description.DeviceType;
import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.utils.Map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The platform's output devices, and the route of the call audio between them.
 */
@RequiresApi(Build.VERSION_CODES.S)
public class SoundManager {

    private static final String TAG = "SoundManager";

    private final AudioManager mAudioManager;
    private final List<DeviceType> mFiltered;
    /**
     * The list answered by the last devices() call, which alone replaces it; currentRoute() and
     * connect() read it, so it is empty until devices() first runs.
     */
    private List<MediaDevice> mDevices = new ArrayList<>();

    /**
     * @param filtered the device types to leave out of automatic routing
     */
    public SoundManager(Context context, DeviceType... filtered) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Wraps the varargs array; with no types given, nothing is filtered.
        mFiltered = Arrays.asList(filtered);
    }

    /**
     * The output devices that the platform lists now, plus a device it no longer lists while the
     * SDK still routes to it; a device seen before keeps its state.
     */
    public List<MediaDevice> devices() {
        List<MediaDevice> devices = new ArrayList<>();
        for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            DeviceType type = typeOf(info.getType());
            // Output types that typeOf does not map are left out of the list entirely.
            if (null == type) continue;

            // Matched by platform id, so a device keeps its MediaDevice, and its connection state,
            // across calls.
            MediaDevice device = Map.find(mDevices, known -> known.info().getId() == info.getId());
            devices.add(null != device ? device : new MediaDevice(mAudioManager, info, type));
        }

        // A route that the platform stops listing stays listed until it is disconnected, so
        // currentRoute() still finds it.
        for (MediaDevice known : mDevices)
            if (!devices.contains(known) && !ConnectionState.DISCONNECTED.equals(known.connectionState()))
                devices.add(known);

        // A device gone from the platform list and marked disconnected is dropped here for good.
        mDevices = devices;
        // A copy, so callers cannot change the list that currentRoute() reads.
        return new ArrayList<>(devices);
    }

    /**
     * False only for a device of a type that this manager was told to leave out.
     */
    public boolean isNotFiltered(MediaDevice device) {
        return !mFiltered.contains(device.deviceType());
    }

    /**
     * The device that the call audio is routed to, or null.
     */
    @Nullable
    public MediaDevice currentRoute() {
        // Null before devices() first runs, since mDevices starts empty.
        return Map.find(mDevices, device -> ConnectionState.CONNECTED.equals(device.connectionState()));
    }

    /**
     * Routes the call audio to the device; resolves true when the platform took it, the device
     * then being the current route.
     */
    public Promise<Boolean> connect(MediaDevice device) {
        return new Promise<>((Solver<Boolean> solver) -> {
            // Read before the state change below; the device itself only counts as previous when
            // it was already connected.
            MediaDevice previous = currentRoute();
            // Put back when the platform refuses the device.
            ConnectionState before = device.connectionState();
            device.setConnectionState(ConnectionState.CONNECTING);

            boolean taken = mAudioManager.setCommunicationDevice(device.info());
            Log.d(TAG, "connect " + device + " taken ? " + taken);

            if (taken) {
                // Only a different device is dropped; reconnecting the current route keeps it
                // connected.
                if (null != previous && previous != device)
                    previous.setConnectionState(ConnectionState.DISCONNECTED);
                device.setConnectionState(ConnectionState.CONNECTED);
            } else {
                device.setConnectionState(before);
            }
            solver.resolve(taken);
        });
    }

    /**
     * Gives the call audio back to the platform's default route.
     */
    public Promise<Boolean> disconnect(MediaDevice device) {
        return new Promise<>((Solver<Boolean> solver) -> {
            device.setConnectionState(ConnectionState.DISCONNECTING);

            // Clears whatever communication device is set; the device passed in is only marked.
            mAudioManager.clearCommunicationDevice();

            device.setConnectionState(ConnectionState.DISCONNECTED);
            // Always true: clearCommunicationDevice answers nothing to check.
            solver.resolve(true);
        });
    }

    @Nullable
    private static DeviceType typeOf(int type) {
        switch (type) {
            // The earpiece counts as INTERNAL_SPEAKER, the type SensorsService asks proximity for.
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return DeviceType.INTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return DeviceType.EXTERNAL_SPEAKER;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return DeviceType.WIRED_HEADSET;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return DeviceType.BLUETOOTH;
            // A2DP gets its own type, apart from SCO's BLUETOOTH.
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return DeviceType.NORMAL_MEDIA;
            // Other output types give null, and devices() skips them.
            default:
                return null;
        }
    }
}
