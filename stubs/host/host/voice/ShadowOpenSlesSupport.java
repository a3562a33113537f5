// Stands in for the native voice engine that hosts OpenSlesSupport: a Robolectric shadow of its
// four native callbacks. It keeps what each callback hands it (the last device list, mode, stream
// volume and its stream, and every log line) for the host side to read and wait on.
package host.voice;

import com.zalsalin.voice.devicemanagement.OpenSlesSupport;
import com.zalsalin.voice.devicemanagement.devices.AudioDeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@Implements(OpenSlesSupport.class)
public class ShadowOpenSlesSupport {

    private AudioDeviceInfo[] mDevices;
    private Integer mModeId;
    private Float mVolume;
    private Integer mStreamType;
    private final List<String> mLogs = new ArrayList<>();

    @Implementation
    protected synchronized void nativeOnAudioDeviceListChanged(AudioDeviceInfo[] audioDevices) {
        mDevices = audioDevices;
        notifyAll();
    }

    @Implementation
    protected synchronized void nativeOnModeChanged(int modeId) {
        mModeId = modeId;
        notifyAll();
    }

    @Implementation
    protected synchronized void nativeOnAudioStreamVolumeChanged(float volume, int streamType) {
        mVolume = volume;
        mStreamType = streamType;
        notifyAll();
    }

    @Implementation
    protected synchronized void nativeOnLog(int level, String tag, String message) {
        mLogs.add(level + " " + tag + ": " + message);
        notifyAll();
    }

    /**
     * The last device list handed over, or null before any.
     */
    public synchronized AudioDeviceInfo[] getDevices() {
        return mDevices;
    }

    /**
     * The last mode id handed over, or null before any.
     */
    public synchronized Integer getModeId() {
        return mModeId;
    }

    /**
     * The last stream volume handed over, or null before any.
     */
    public synchronized Float getVolume() {
        return mVolume;
    }

    /**
     * The stream of the last volume handed over, or null before any.
     */
    public synchronized Integer getStreamType() {
        return mStreamType;
    }

    /**
     * Every log line handed over so far, as "level tag: message".
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(mLogs);
    }

    /**
     * Waits until the condition holds over this engine's state, at most timeoutMs; whether it
     * does.
     */
    public synchronized boolean await(Predicate<ShadowOpenSlesSupport> condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.test(this)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
