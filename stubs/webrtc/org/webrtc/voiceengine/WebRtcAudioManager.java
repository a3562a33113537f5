// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc.voiceengine;

/**
 * The audio settings of the native voice engine.
 */
public class WebRtcAudioManager {

    private static boolean sStereoOutput = false;
    private static boolean sBlacklistDeviceForOpenSLESUsage = false;

    public static synchronized void setStereoOutput(boolean enable) {
        sStereoOutput = enable;
    }

    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        sBlacklistDeviceForOpenSLESUsage = enable;
    }
}
