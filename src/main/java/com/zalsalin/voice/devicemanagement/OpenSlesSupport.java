/*
 * Bridges a native audio layer to Android audio state: the constructor builds OS helpers and three
 * managers that share one scheduled executor and one NLog, whose output is sent to native code
 * through onLog. Each manager reports changes to an observer registered under mToken, and those
 * callbacks forward the new state to the native methods at the end. Native code queries devices,
 * mode, volume and permissions through the public methods, and start and stop switch device
 * observation on and off. destroy unregisters the observers, tears the managers down and shuts
 * down the executor, then sets mDestroyed so that log forwarding stops.
 */
package com.zalsalin.voice.devicemanagement;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import com.zalsalin.voice.devicemanagement.common.OsAudioManagerHelper;
import com.zalsalin.voice.devicemanagement.common.OsBluetoothHelper;
import com.zalsalin.voice.devicemanagement.common.OsPermissionHelper;
import com.zalsalin.voice.devicemanagement.common.OsUsbHelper;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;
import com.zalsalin.voice.devicemanagement.devices.AudioDevicesManager;
import com.zalsalin.voice.devicemanagement.mode.AudioMode;
import com.zalsalin.voice.devicemanagement.mode.AudioModeManager;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolume;
import com.zalsalin.voice.devicemanagement.volume.AudioStreamVolumeManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class OpenSlesSupport {

    /**
     * The shared executor gets this core size, so tasks the managers submit to it run one after
     * another rather than concurrently.
     */
    private static final int EXECUTORS_NUMBER_OF_THREADS = 1;

    private static final String TAG = "OpenSlesSupport";

    /**
     * Identity key for every addObserver call; destroy must pass this same object to
     * removeObserver to unregister the callbacks.
     */
    private final Object mToken = new Object();

    private final Context mContext;
    private final long mNativeHandle;
    private final NLog mLog;
    private final OsAudioManagerHelper mOsAudioManagerHelper;
    private final OsBluetoothHelper mOsBluetoothHelper;
    private final ScheduledExecutorService mExecutor;
    private final OsUsbHelper mOsUsbHelper;

    private final AudioDevicesManager mAudioDevicesManager;
    private final AudioModeManager mAudioModeManager;
    private final AudioStreamVolumeManager mAudioStreamVolumeManager;
    private final OsPermissionHelper mOsPermissionHelper;

    /**
     * Read in onLog and written in destroy, both synchronized on this instance; once true, log
     * messages are dropped instead of reaching native code.
     */
    private boolean mDestroyed;

    public OpenSlesSupport(Context context, long nativeHandle) throws Exception {
        this.mContext = Objects.requireNonNull(context);
        this.mNativeHandle = nativeHandle;
        this.mDestroyed = false;
        // The logger is created before anything else, so messages from the helpers and managers
        // during construction already go through onLog to native code.
        this.mLog = new NLog(this::onLog);

        this.mLog.i(TAG, "Creating OpenSlesSupport ...");
        try {
            this.mOsPermissionHelper = new OsPermissionHelper(context);
            this.mExecutor = Executors.newScheduledThreadPool(EXECUTORS_NUMBER_OF_THREADS);

            this.mOsAudioManagerHelper = new OsAudioManagerHelper(context, this.mLog);
            this.mOsBluetoothHelper = new OsBluetoothHelper(context, mLog);
            this.mOsUsbHelper = new OsUsbHelper(context, this.mLog);
            this.mAudioDevicesManager = new AudioDevicesManager(this.mLog, this.mOsAudioManagerHelper, this.mOsBluetoothHelper,this.mOsUsbHelper, this.mExecutor);
            this.mAudioDevicesManager.addObserver(this.mToken, this::onAudioDeviceListChanged);
            this.mAudioModeManager = new AudioModeManager(this.mLog, this.mOsAudioManagerHelper, this.mExecutor);
            this.mAudioModeManager.addObserver(this.mToken, this::onAudioModeChanged);
            this.mAudioStreamVolumeManager = new AudioStreamVolumeManager(this.mLog, context.getContentResolver(), this.mOsAudioManagerHelper, this.mExecutor);
            this.mAudioStreamVolumeManager.addObserver(this.mToken, this::onAudioStreamVolumeChanged);
        } catch (Exception e) {
            destroy();
            throw e;
        }
    }

    /**
     * Only device observation is started here; the mode and volume observers are active from
     * construction onward.
     */
    public void start() {
        mLog.i(TAG, "Start observing");
        this.mAudioDevicesManager.startObserving();
    }

    public void stop() {
        mLog.i(TAG, "Stop observing");
        this.mAudioDevicesManager.stopObserving();
    }

    /**
     * Observers are removed before each manager is destroyed, so teardown cannot call back into
     * native code. The executor is shut down last, after the managers that use it. Holding the
     * lock keeps destroy from interleaving with an onLog call that is already forwarding.
     */
    public synchronized void destroy() {
        mLog.i(TAG, "Destroying...");
        if (this.mAudioDevicesManager != null) {
            this.mAudioDevicesManager.removeObserver(this.mToken);
            this.mAudioDevicesManager.destroy();
        }
        if (this.mAudioModeManager != null) {
            this.mAudioModeManager.removeObserver(this.mToken);
        }
        if (this.mAudioStreamVolumeManager != null) {
            this.mAudioStreamVolumeManager.removeObserver(this.mToken);
            this.mAudioStreamVolumeManager.destroy();
        }
        if (mExecutor != null) {
            this.mExecutor.shutdownNow();
        }

        this.mDestroyed = true;
    }

    public boolean hasRecordPermission() {
        return this.mOsPermissionHelper.hasRecordPermission();
    }

    public String[] hasAllDeclaredPermissions() {
        return this.mOsPermissionHelper.hasAllDeclaredPermissions();
    }

    /**
     * The array is sized exactly to the list, so toArray fills and returns that same array, with
     * no trailing nulls.
     */
    public AudioDeviceInfo[] getAudioDevices() {
        List<AudioDeviceInfo> audioDevices = mAudioDevicesManager.getDevices();
        AudioDeviceInfo[] audioDevicesArray = new AudioDeviceInfo[audioDevices.size()];
        return audioDevices.toArray(audioDevicesArray);
    }

    public boolean setAudioRoute(int deviceIdRoute) {
        return this.mAudioDevicesManager.setAudioRoute(deviceIdRoute);
    }

    /**
     * Returns the numeric id of the current mode, from the same id space that setMode resolves
     * through AudioMode.findById.
     */
    public int getMode() {
        return this.mAudioModeManager.getMode().getId();
    }

    /**
     * An id that findById cannot resolve is logged together with all allowed values, and false is
     * returned without touching the mode manager; otherwise the manager's own result is returned.
     */
    public boolean setMode(int modeId) {
        AudioMode mode = AudioMode.findById(modeId);
        if (mode == null) {
            mLog.w(TAG, "modeId argument is invalid. Undefined value: (" + modeId + "). " +
                    "Allowed values: " + Arrays.toString(AudioMode.values()));
            return false;
        }

        return this.mAudioModeManager.setMode(mode);
    }

    /**
     * Reads the volume field of the manager's AudioStreamVolume record for this stream type.
     */
    public float getAudioStreamVolume(int streamType) {
        return this.mAudioStreamVolumeManager.getAudioStreamVolume(streamType).getVolume();
    }

    /**
     * Forwards to the volume manager's per-stream counter; decAudioStreamVolumeObserverCount is
     * the matching decrement.
     */
    public void incAudioStreamVolumeObserverCount(int streamType) {
        this.mAudioStreamVolumeManager.incObserverCount(streamType);
    }

    public void decAudioStreamVolumeObserverCount(int streamType) {
        this.mAudioStreamVolumeManager.decObserverCount(streamType);
    }

    /**
     * Builds multi-line diagnostic text in which every line starts with prefix and nested entries
     * start with prefix plus indent; for example, prefix "  " and indent "  " put each device four
     * spaces in. The device list is read once at the start, so the text shows a single snapshot.
     * The feature section is left empty when the PackageManager or its feature array is null.
     */
    public String dump(String prefix, String indent) {
        StringBuilder sb = new StringBuilder();

        List<AudioDeviceInfo> devices = this.mAudioDevicesManager.getDevices();
        sb.append(prefix).append("Mode: ").append(this.mAudioModeManager.getMode()).append('\n');
        sb.append(prefix).append("Volume for STREAM_MUSIC: ").append(this.mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_MUSIC).getVolume()).append('\n');
        sb.append(prefix).append("Volume for STREAM_VOICE_CALL: ").append(this.mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_VOICE_CALL).getVolume()).append('\n');
        sb.append(prefix).append("Volume for STREAM_SYSTEM: ").append(this.mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_SYSTEM).getVolume()).append('\n');
        sb.append(prefix).append("Volume for STREAM_RING: ").append(this.mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_RING).getVolume()).append('\n');
        sb.append(prefix).append("Volume for STREAM_ALARM: ").append(this.mAudioStreamVolumeManager.getAudioStreamVolume(AudioManager.STREAM_ALARM).getVolume()).append('\n');
        sb.append(prefix).append("Is Bluetooth Sco On: ").append(this.mOsAudioManagerHelper.isBluetoothScoOn()).append('\n');
        sb.append(prefix).append("Is Bluetooth Sco Available Off Call: ").append(this.mOsAudioManagerHelper.isBluetoothScoAvailableOffCall()).append('\n');
        sb.append(prefix).append("Is Bluetooth Sco Started: ").append(this.mOsAudioManagerHelper.isBluetoothScoStarted()).append('\n');
        sb.append(prefix).append("Is Bluetooth supported: ").append(this.mOsBluetoothHelper.isSupported()).append('\n');
        sb.append(prefix).append("Is Bluetooth enabled: ").append(this.mOsBluetoothHelper.isEnabled()).append('\n');
        sb.append(prefix).append("Devices: ").append('\n');
        sb.append(prefix).append("{").append('\n');
        for (AudioDeviceInfo device : devices) {
            sb.append(prefix + indent).append(device.toString()).append('\n');
        }
        sb.append(prefix).append("}").append('\n');
        sb.append(prefix).append("Device Features: ").append('\n');
        final PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            final FeatureInfo[] deviceFeatures = pm.getSystemAvailableFeatures();
            if (deviceFeatures != null) {
                for (final FeatureInfo feature : deviceFeatures) {
                    sb.append(prefix + indent).append(feature.name).append(": ").append(feature.toString()).append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The list is copied into an array because the native method takes an array, and the log line
     * prints that same array.
     */
    private void onAudioDeviceListChanged(List<AudioDeviceInfo> devices) {
        AudioDeviceInfo[] devicesArray = new AudioDeviceInfo[devices.size()];
        devices.toArray(devicesArray);

        this.mLog.i(TAG, "Call from Java: nativeOnAudioDeviceListChanged(devices=" + Arrays.toString(devicesArray) + ")");
        nativeOnAudioDeviceListChanged(devicesArray);
    }

    /**
     * Only the numeric mode id crosses into native code, matching the ids used by getMode and
     * setMode.
     */
    private void onAudioModeChanged(AudioMode mode) {
        this.mLog.i(TAG, "Call from Java: nativeOnModeChanged(mode=" + mode + ")");
        nativeOnModeChanged(mode.getId());
    }

    /**
     * The volume is passed first and the stream type second, matching the native method's
     * parameter order.
     */
    private void onAudioStreamVolumeChanged(AudioStreamVolume audioStreamVolume) {
        this.mLog.i(TAG, "Call from Java: nativeOnAudioStreamVolumeChanged(" + audioStreamVolume + ")");
        nativeOnAudioStreamVolumeChanged(audioStreamVolume.getVolume(), audioStreamVolume.getStreamType());
    }

    /**
     * Public and synchronized because the NLog created in the constructor calls it. While not
     * destroyed, each message goes to nativeOnLog. If that call throws, the message is written to
     * the Android log with the same tag, plus the exception. After destroy, messages are discarded
     * and reach neither destination.
     */
    public synchronized void onLog(int level, String tag, String message) {
        try {
            if (!this.mDestroyed) {
                nativeOnLog(level, tag, message);
            }
        } catch (Exception exception) {
            Log.e(tag, message, exception);
        }
    }

    // MARK: Callbacks from Java to NDK
    public native void nativeOnAudioDeviceListChanged(AudioDeviceInfo[] audioDevices);

    public native void nativeOnModeChanged(int modeId);

    public native void nativeOnAudioStreamVolumeChanged(float volume, int streamType);

    /**
     * Receives every NLog message while the instance is not destroyed; onLog is its only caller
     * here.
     */
    public native void nativeOnLog(int level, String tag, String message);
}
