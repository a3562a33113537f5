package com.calvofen.sdk.authent.injector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Interceptors that go into the OAuth client; none unless a caller adds some to interceptors().
 */
public class InterceptorInjectionFactory {
    public static final InterceptorInjectionFactory instance = new InterceptorInjectionFactory();

    private final List<Interceptor> mInterceptors = new ArrayList<>();

    /**
     * The interceptors to add to the client (the live list).
     */
    public List<Interceptor> interceptors() {
        // The list itself, not a copy, and unsynchronized: an addition here is seen by every later
        // reader.
        return mInterceptors;
    }
}
