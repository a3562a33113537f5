/*
 * Lists the device's video-capable media codecs from the WebRTC helper as simple name,
 * encoder-flag and MIME records, or gives null when that is not possible.
 */
package com.calvofen.sdk.services.telemetry.codec;

import android.media.MediaCodecInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import org.webrtc.MediaCodecVideoHelperFactory;

@SuppressWarnings("WeakerAccess")
public class Codec {

    public String name;
    public boolean encoder;
    public String mime;

    public Codec(String name, boolean isEncoder, List<String> capabilities) {
        this.name = name;
        this.encoder = isEncoder;
        // mime is the first entry of capabilities, or null when the list is empty or null.
        this.mime = Opt.of(capabilities).then(strings -> strings.size() > 0 ? strings.get(0) : null).orNull();
    }

    /**
     * Returns null below API 16 or when anything throws. Null capabilities for a supported type
     * are dropped, and MIME types are read only from API 21, so on older releases every mime is
     * null.
     */
    @Nullable
    public static List<Codec> list() {
        try {
            List<MediaCodecInfo> codecs = MediaCodecVideoHelperFactory.getCodecs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return Map.map(codecs, codec -> {
                    List<MediaCodecInfo.CodecCapabilities> capabilities = Map.filter(Map.map(codec.getSupportedTypes(), codec::getCapabilitiesForType), capability -> capability != null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        return new Codec(codec.getName(), codec.isEncoder(), Map.map(capabilities, cap -> cap.getMimeType()));
                    } else {
                        return new Codec(codec.getName(), codec.isEncoder(), null);
                    }
                });
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}
