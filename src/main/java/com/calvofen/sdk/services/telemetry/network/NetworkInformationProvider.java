/*
 * Gives telemetry the current Wi-Fi connection info and the list of mobile carriers, picking the
 * carrier source once, by platform level, at construction.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.calvofen.sdk.services.telemetry.network.carriers.CarrierProvider16;
import com.calvofen.sdk.services.telemetry.network.carriers.CarrierProviderPre16;
import com.calvofen.sdk.services.telemetry.network.wifi.Wifi;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

public class NetworkInformationProvider {

    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private CarrierProvider carrierProvider;

    private NetworkInformationProvider() {
    }

    public NetworkInformationProvider(@NonNull Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // API 22 (LOLLIPOP_MR1) and above use the subscription-based provider; older releases use
        // the pre-22 one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            carrierProvider = new CarrierProvider16(context);
        } else {
            carrierProvider = new CarrierProviderPre16(context);
        }
    }

    public Wifi wifiInfo() {
        // Wraps the Wi-Fi service's connection info in a Wifi through the Opt chain, ending with
        // orNull when no value results.
        return Opt.of(wifiManager).then(WifiManager::getConnectionInfo).then(Wifi::new).orNull();
    }

    @NonNull
    public List<CarrierInfo> carriers() {
        // Delegates to the provider chosen in the constructor.
        return carrierProvider.carriers();
    }
}
