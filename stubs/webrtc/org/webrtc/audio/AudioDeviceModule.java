// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc.audio;

/**
 * The audio device layer that the native engine records and plays through.
 */
public interface AudioDeviceModule {

    /**
     * The pointer to the native module, handed to the native engine.
     */
    long getNativeAudioDeviceModulePointer();

    /**
     * Frees the native module; its pointer is 0 from then on.
     */
    void release();
}
