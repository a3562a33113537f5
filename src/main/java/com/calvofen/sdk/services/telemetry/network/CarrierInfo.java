package com.calvofen.sdk.services.telemetry.network;

import com.calvofen.sdk.utils.Opt;

/**
 * One carrier as a report reads it: its name, its country ISO code and its display name.
 */
public class CarrierInfo {

    public String carrierName;
    public String countryIso;
    public String displayName;

    /**
     * Takes the SubscriptionManager's CharSequences as well as the SIM's Strings; null stays null.
     */
    public CarrierInfo(CharSequence carrierName, CharSequence countryIso, CharSequence displayName) {
        // Opt keeps a null CharSequence null instead of throwing on toString; a String comes
        // through as the same text.
        this.carrierName = Opt.of(carrierName).then(CharSequence::toString).orNull();
        this.countryIso = Opt.of(countryIso).then(CharSequence::toString).orNull();
        this.displayName = Opt.of(displayName).then(CharSequence::toString).orNull();
    }
}
