package com.calvofen.sdk.utils;

import android.content.Context;

/**
 * Gives the server URLs and messages of the SDK's environment; a set region selects the regional
 * servers.
 */
public abstract class AbstractCalvofenEnvironmentHolder {

    private final Context context;

    /**
     * Protected so subclasses build the regional URLs from it; null until setRegion is called.
     */
    protected String region;

    public AbstractCalvofenEnvironmentHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the region put into the regional URLs; null or empty gives the default ones.
     */
    public void setRegion(String region) {
        // Stored as given; the URL getters decide what null or empty means.
        this.region = region;
    }

    public abstract String getServerUrl();

    public abstract String getTelemetryServerUrl();

    public abstract String getSocketUrl();

    public abstract String getSocketUrlSuffixOnly();

    public abstract String getRegisterErrorMessage();

    public abstract String getManifestUrl();

    public abstract String getVersionName();
}
