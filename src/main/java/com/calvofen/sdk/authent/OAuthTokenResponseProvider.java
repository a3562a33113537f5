package com.calvofen.sdk.authent;

import android.util.Log;

import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenCallback;

/**
 * Holds an access token and hands it to callers; when none is held, or a refresh is asked for,
 * it gets a new one through the RefreshTokenCallback that its subclass gives it.
 */
public abstract class OAuthTokenResponseProvider {
    private static final String TAG = "OAuthTokenResponseProvider";

    private final AuthentExceptionListener mListener;

    /**
     * Null means none held; getToken then asks for a new one.
     */
    private String mAccessToken;

    /**
     * Must be set by setOAuth before getToken asks for a new token; getToken calls it without a
     * null check.
     */
    private RefreshTokenCallback mRefreshTokenCallback;

    /**
     * @param userAgent the User-Agent of the token requests, which the subclass's client sends
     * @param listener  told of every error met while getting a token
     */
    protected OAuthTokenResponseProvider(String userAgent, AuthentExceptionListener listener) {
        mListener = listener;
    }

    /**
     * Sets the token held (null for none) and the callback that gets a new one.
     */
    protected void setOAuth(String accessToken, RefreshTokenCallback refreshTokenCallback) {
        mAccessToken = accessToken;
        mRefreshTokenCallback = refreshTokenCallback;
    }

    /**
     * Answers the token held, or, when none is held or refresh is true, gets a new one, holds it
     * and answers it. An error goes to the callback and to the listener.
     */
    public void getToken(boolean refresh, final TokenCallback callback) {
        // A held token is answered with no check of its expiry; only refresh=true forces a new
        // one.
        if (!refresh && null != mAccessToken) {
            callback.ok(mAccessToken);
            return;
        }
        mRefreshTokenCallback.onRequired(refresh, new TokenCallback() {
            @Override
            public void ok(String token) {
                // Held before the caller hears of it, so a getToken call from inside the callback
                // gets this token.
                mAccessToken = token;
                callback.ok(token);
            }

            @Override
            public void error(Throwable throwable) {
                // The listener hears first, then the caller; the token held before is kept.
                mListener.onError(throwable);
                callback.error(throwable);
            }
        });
    }

    protected void log(String message) {
        Log.d(TAG, message);
    }
}
