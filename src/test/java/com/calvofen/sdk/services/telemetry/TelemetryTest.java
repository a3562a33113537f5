/*
 * Checks telemetry gathered from platform services under Robolectric shadows: the video codec
 * list, the SSID of the current Wi-Fi connection, and the carrier list from
 * NetworkInformationProvider. Carriers are listed per active subscription only when there are
 * several and READ_PHONE_STATE is granted; otherwise the SIM operator and its name are given.
 */
package com.calvofen.sdk.services.telemetry;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.calvofen.sdk.services.telemetry.codec.Codec;
import com.calvofen.sdk.services.telemetry.network.NetworkInformationProvider;
import com.calvofen.sdk.utils.Map;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    /**
     * The Robolectric application; each test configures its shadowed system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a video codec entry with the given name, role and MIME type at 640x480 with no color
     * formats, for ShadowMediaCodecList.
     */
    private static MediaCodecInfo codec(String name, boolean encoder, String mime) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 640, 480)).setColorFormats(new int[0]).build()).build();
    }

    /** "name display" per carrier, with a default SIM and a subscription per name. */
    private List<String> carriers(String... subscriptions) {
        // The SIM values that come back when subscriptions are not listed: operator 00101, named
        // Sim.
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimOperator("00101");
        sim.setSimOperatorName("Sim");
        // Each name n makes a subscription with id from its first char, carrier name n and display
        // name n followed by 1, so "A" comes back as "A A1".
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Map.map(subscriptions, n -> SubscriptionInfoBuilder.newBuilder()
                .setId(n.charAt(0)).setCarrierName(n).setDisplayName(n + 1).buildSubscriptionInfo()));
        return Map.map(new NetworkInformationProvider(app).carriers(), c -> c.carrierName + " " + c.displayName);
    }

    @Test
    public void listsVideoCodecs() {
        ShadowMediaCodecList.addCodec(codec("enc", true, "video/avc"));
        ShadowMediaCodecList.addCodec(codec("dec", false, "video/hevc"));
        // Codecs come back in the order they were added, encoders and decoders alike.
        assertEquals(List.of("enc true video/avc", "dec false video/hevc"),
                Map.map(Codec.list(), c -> c.name + " " + c.encoder + " " + c.mime));
    }

    @Test
    public void wifiInfoOfTheConnectionOrNullWithoutWifi() {
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes()).build());
        // The SSID comes back in double quotes, as WifiInfo returns a UTF-8 SSID.
        assertEquals("\"home\"", new NetworkInformationProvider(app).wifiInfo().ssid);
        // With the Wi-Fi service removed, wifiInfo gives null instead of throwing.
        shadowOf(app).removeSystemService(Context.WIFI_SERVICE);
        assertNull(new NetworkInformationProvider(app).wifiInfo());
    }

    @Test
    public void carriersPerSubscriptionOnlyWhenSeveralAndPermitted() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // A single subscription falls back to the SIM's operator and name.
        assertEquals(List.of("00101 Sim"), carriers("A"));
        assertEquals(List.of("A A1", "B B1"), carriers("A", "B"));
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        // Without READ_PHONE_STATE, two subscriptions also fall back to the SIM values.
        assertEquals(List.of("00101 Sim"), carriers("A", "B"));
    }
}
