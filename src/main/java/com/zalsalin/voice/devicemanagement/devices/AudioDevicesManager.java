/*
 * Lists the platform's audio output devices as plain id, type and name records, routes
 * communication audio to one of them by id, and relays device changes to registered observers.
 * startObserving registers a platform AudioDeviceCallback. Each added or removed batch calls
 * onDevicesChanged, which re-reads the whole output list on the executor and hands that same list
 * to every observer. Observers are kept under a token the caller picks, in a concurrent map.
 * stopObserving, which destroy also calls, ends the callbacks but leaves the observers registered.
 */
package com.zalsalin.voice.devicemanagement.devices;

import android.media.AudioDeviceCallback;
import android.media.AudioManager;

import com.zalsalin.voice.devicemanagement.NLog;
import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public class AudioDevicesManager {

    private static final String TAG = "AudioDevicesManager";

    public interface Observer {
        void onAudioDeviceListChanged(List<AudioDeviceInfo> devices);
    }

    private final NLog mLog;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final ScheduledExecutorService mExecutor;
    /**
     * Adding again with the same token replaces the earlier observer; ConcurrentHashMap lets
     * delivery iterate while others add or remove, and it throws NullPointerException for a null
     * token or observer.
     */
    private final Map<Object, Observer> mObservers = new ConcurrentHashMap<>();

    /**
     * The changed devices passed in are ignored, because every change re-reads the full list
     * instead.
     */
    private final AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(android.media.AudioDeviceInfo[] addedDevices) {
            onDevicesChanged();
        }

        @Override
        public void onAudioDevicesRemoved(android.media.AudioDeviceInfo[] removedDevices) {
            onDevicesChanged();
        }
    };

    public AudioDevicesManager(NLog log, OsAudioManagerHelper osAudioManagerHelper, OsBluetoothHelper osBluetoothHelper, OsUsbHelper osUsbHelper, ScheduledExecutorService executor) {
        this.mLog = log;
        this.mOsAudioManagerHelper = osAudioManagerHelper;
        this.mExecutor = executor;
    }

    /**
     * The platform's output devices.
     */
    public List<AudioDeviceInfo> getDevices() {
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (android.media.AudioDeviceInfo device : mOsAudioManagerHelper.getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            devices.add(new AudioDeviceInfo(device.getId(), device.getType(), String.valueOf(device.getProductName())));
        }
        return devices;
    }

    /**
     * Routes communication audio to the device with this id; whether the platform took it.
     */
    public boolean setAudioRoute(int deviceId) {
        AudioManager audioManager = mOsAudioManagerHelper.getAudioManager();
        // Only the devices that the platform offers for communication are searched, so an id that
        // getDevices lists but that is not a communication device yields false.
        for (android.media.AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
            if (device.getId() == deviceId) {
                mLog.i(TAG, "Routing communication audio to device " + deviceId);
                return audioManager.setCommunicationDevice(device);
            }
        }
        mLog.w(TAG, "No communication device with id " + deviceId);
        return false;
    }

    /**
     * Registers for the platform's device changes; each change reaches the observers, on the
     * executor, with the new list.
     */
    public void startObserving() {
        // A null handler delivers the callbacks on the main looper. The platform also reports the
        // devices already connected right after registering, so observers receive an initial list.
        mOsAudioManagerHelper.getAudioManager().registerAudioDeviceCallback(mAudioDeviceCallback, null);
    }

    public void stopObserving() {
        mOsAudioManagerHelper.getAudioManager().unregisterAudioDeviceCallback(mAudioDeviceCallback);
    }

    public void addObserver(Object token, Observer observer) {
        mObservers.put(token, observer);
    }

    public void removeObserver(Object token) {
        mObservers.remove(token);
    }

    public void destroy() {
        stopObserving();
    }

    private void onDevicesChanged() {
        // The list is read once per change on the executor rather than on the callback thread, so
        // every observer of that change gets the same instance; each change queues its own task.
        mExecutor.execute(() -> {
            List<AudioDeviceInfo> devices = getDevices();
            for (Observer observer : mObservers.values()) {
                observer.onAudioDeviceListChanged(devices);
            }
        });
    }
}
