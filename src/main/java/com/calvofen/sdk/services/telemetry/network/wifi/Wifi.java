package com.calvofen.sdk.services.telemetry.network.wifi;

import android.net.wifi.WifiInfo;

import androidx.annotation.NonNull;

/**
 * The Wi-Fi connection fields that a report reads, taken from a WifiInfo.
 */
public class Wifi {

    public String ssid;
    public String bssid;
    public int rssi;
    public int linkSpeed;

    public Wifi(@NonNull WifiInfo info) {
        ssid = info.getSSID();
        bssid = info.getBSSID();
        // Rssi in dBm and link speed in Mbps, as WifiInfo gives them.
        rssi = info.getRssi();
        linkSpeed = info.getLinkSpeed();
    }
}
