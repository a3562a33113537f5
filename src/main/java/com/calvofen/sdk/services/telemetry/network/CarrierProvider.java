package com.calvofen.sdk.services.telemetry.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Lists the device's carriers; subclasses pick the source that their API level offers.
 */
public abstract class CarrierProvider {

    /**
     * Looked up once in the constructor; subclasses read the SIM and carrier data from it.
     */
    protected TelephonyManager telephoneManager;

    public CarrierProvider(@NonNull Context context) {
        telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The carriers currently known to the device.
     */
    @NonNull
    public abstract List<CarrierInfo> carriers();
}
