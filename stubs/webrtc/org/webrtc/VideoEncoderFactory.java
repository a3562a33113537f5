// Stand-in for the WebRTC build that the SDK was written against (see README), a native media
// engine, renderer and device layer that is not rebuilt here: only the members that the SDK calls.
package org.webrtc;

/**
 * Makes the video encoders of the native engine.
 */
public interface VideoEncoderFactory {
}
