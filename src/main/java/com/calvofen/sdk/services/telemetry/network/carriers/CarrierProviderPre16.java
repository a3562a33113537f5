/*
 * Reports exactly one carrier, built from the default SIM's TelephonyManager readings, for devices
 * that lack the per-subscription list.
 */
package com.calvofen.sdk.services.telemetry.network.carriers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.CarrierProvider;

import java.util.Collections;
import java.util.List;

/**
 * Before SubscriptionManager: only the default SIM, read from TelephonyManager.
 */
public class CarrierProviderPre16 extends CarrierProvider {

    public CarrierProviderPre16(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public List<CarrierInfo> carriers() {
        // getSimOperator gives the MCC+MNC code, which fills carrierName, while getSimOperatorName
        // fills displayName; the singleton list is immutable and always holds one entry, even when
        // no SIM is present.
        return Collections.singletonList(new CarrierInfo(telephoneManager.getSimOperator(), telephoneManager.getSimCountryIso(), telephoneManager.getSimOperatorName()));
    }
}
