package com.calvofen.sdk.authent.injector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;

/**
 * Optional certificate pinning and SSL socket for the OAuth client; nothing is pinned or replaced
 * unless a caller sets pinner or holder.
 */
public class SSLSocketInjectionFactory {
    /**
     * Static and mutable, one per process; null leaves pinning off.
     */
    public static CertificatePinner pinner;

    public static SSLSocketAndX509Holder holder;

    /**
     * The pinner to use, or null for none.
     */
    public static CertificatePinner createPinner() {
        return pinner;
    }

    /**
     * The SSL socket factory, trust manager and host name verifier to use, or null for the defaults.
     */
    public static SSLSocketAndX509Holder create() {
        return holder;
    }

    /**
     * The socket factory, trust manager and verifier come from one holder, so they are set or left
     * together.
     */
    public interface SSLSocketAndX509Holder {
        SSLSocketFactory sslSocketFactory();

        X509TrustManager trustManager();

        HostnameVerifier hostNameVerifier();
    }
}
