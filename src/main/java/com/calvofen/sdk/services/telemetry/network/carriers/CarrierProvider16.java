/*
 * Builds carrier records on API 22 and later. There is one record per active SIM subscription when
 * the app may read phone state and more than one subscription is active. Otherwise a single record
 * is built from the telephony manager's SIM details.
 */
package com.calvofen.sdk.services.telemetry.network.carriers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.CarrierProvider;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class CarrierProvider16 extends CarrierProvider {

    @NonNull
    private final Context application;
    private SubscriptionManager subscriptionManager;

    public CarrierProvider16(@NonNull Context application) {
        super(application);
        this.application = application;
        this.subscriptionManager = (SubscriptionManager) this.application.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    @NonNull
    @Override
    public List<CarrierInfo> carriers() {
        boolean hasMultiplePhones = false;
        // Without READ_PHONE_STATE the subscription list is never queried, and hasMultiplePhones
        // stays false.
        if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // or(0) makes a missing manager or list count as zero subscriptions.
            int subscriptionCount = Opt.of(subscriptionManager).then(SubscriptionManager::getActiveSubscriptionInfoList).then(List::size).or(0);
            hasMultiplePhones = subscriptionCount > 1;
        }
        // Exactly one subscription also takes the single-record path: two active SIMs give two
        // records, while one SIM gives one record from the telephony manager.
        if (hasMultiplePhones) {
            // The list is queried again here, with an empty list as fallback, so the result
            // reflects this second query.
            return Map.map(Opt.of(subscriptionManager).then(SubscriptionManager::getActiveSubscriptionInfoList).or(new ArrayList<>()), sub -> new CarrierInfo(sub.getCarrierName(), sub.getCountryIso(), sub.getDisplayName()));
        } else {
            // telephoneManager comes from CarrierProvider; SIM operator, country ISO and operator
            // name fill the same argument slots as carrier name, country and display name above.
            return Collections.singletonList(new CarrierInfo(telephoneManager.getSimOperator(), telephoneManager.getSimCountryIso(), telephoneManager.getSimOperatorName()));
        }
    }
}
