// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc.audio;

/**
 * The recording thread of the audio device module.
 */
public class WebRtcOverrideRecordThread {

    private static boolean sMicrophoneActive = true;

    /**
     * Whether the recording thread reads the microphone.
     */
    public static void activateMicrophone(boolean active) {
        sMicrophoneActive = active;
    }
}
