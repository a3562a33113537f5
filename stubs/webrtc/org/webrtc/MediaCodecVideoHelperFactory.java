// Stand-in for the WebRTC build that the SDK was written against (see README): only the members
// that the SDK calls. This one does its real work on the host: it lists the platform's codecs.
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;

public class MediaCodecVideoHelperFactory {

    /**
     * The platform's video codecs, encoders and decoders, as MediaCodecList lists them.
     */
    public static ArrayList<MediaCodecInfo> getCodecs() {
        ArrayList<MediaCodecInfo> codecs = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith("video/")) {
                    codecs.add(info);
                    break;
                }
            }
        }
        return codecs;
    }
}
