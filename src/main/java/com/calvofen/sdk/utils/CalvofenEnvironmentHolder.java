/*
 * Supplies server, telemetry, socket and manifest addresses, an error message and a version name
 * from string resources. Server and socket addresses switch to region templates when a region is
 * set.
 */
package com.calvofen.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class CalvofenEnvironmentHolder extends AbstractCalvofenEnvironmentHolder {

    public CalvofenEnvironmentHolder(Context context) {
        super(context);
    }

    @Override
    public String getServerUrl() {
        // region is inherited; when it is null or empty the default base URL is used, otherwise
        // region is substituted into the go_base_url format string.
        if (!TextUtils.isEmpty(region)) {
            return getContext().getString(R.string.go_base_url, region);
        }
        return getContext().getString(R.string.base_url);
    }

    @Override
    public String getTelemetryServerUrl() {
        return getContext().getString(R.string.telemetry);
    }

    @Override
    public String getSocketUrl() {
        // Same region rule as getServerUrl, applied to the websocket address.
        if (!TextUtils.isEmpty(region)) {
            return getContext().getString(R.string.go_websocket_url, region);
        }
        return getContext().getString(R.string.websocket_url);
    }

    @Override
    public String getSocketUrlSuffixOnly() {
        return getContext().getString(R.string.websocket_url_suffix);
    }

    @Override
    public String getRegisterErrorMessage() {
        return getContext().getString(R.string.register_conf_error);
    }

    @Override
    public String getManifestUrl() {
        return getContext().getString(R.string.manifestUrl);
    }

    @Override
    public String getVersionName() {
        // Returns a fixed literal rather than a resource lookup.
        return "3.1.4";
    }
}
