package com.calvofen.sdk.authent.token;

import okhttp3.Credentials;

public class Authentication {
    /**
     * The value of a Basic Authorization header for the key and secret.
     */
    public static String basicAuthHeaderValue(String key, String secret) {
        // "Basic " then base64 of key:secret; "key" and "secret" give "Basic a2V5OnNlY3JldA==".
        return Credentials.basic(key, secret);
    }
}
