/*
 * Gets OAuth access tokens with the client-credentials grant, using an API key and secret, for the
 * parent token provider. The constructor registers a refresh callback with the parent. It then
 * builds an OkHttp client with injected network interceptors, optional certificate pinning, a
 * custom TLS socket factory and hostname verifier, and a User-Agent header, and wraps it in a
 * Retrofit IOAuth endpoint. When the parent requests a token, the callback sends an asynchronous
 * request and reports either the access token or an error to the given TokenCallback.
 */
package com.calvofen.sdk.authent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.sdk.authent.endpoints.IOAuth;
import com.calvofen.sdk.authent.exceptions.AuthentExceptionListener;
import com.calvofen.sdk.authent.exceptions.InvalidKeySecretPairException;
import com.calvofen.sdk.authent.exceptions.OAuthAnswerException;
import com.calvofen.sdk.authent.injector.InterceptorInjectionFactory;
import com.calvofen.sdk.authent.injector.SSLSocketInjectionFactory;
import com.calvofen.sdk.authent.models.TokenResponse;
import com.calvofen.sdk.authent.token.Authentication;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.authent.token.TokenCallback;
import com.calvofen.sdk.authent.user_agent.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class KeySecretThroughOAuthTokenResponseProvider extends OAuthTokenResponseProvider {
    private Retrofit retrofit;

    private IOAuth oauth;

    private String appId, secret;

    public KeySecretThroughOAuthTokenResponseProvider(String key, String secret, String useragent, String baseUrl, AuthentExceptionListener listener) {
        super(useragent, listener);
        // The callback field is already set here, because field initializers run before the
        // constructor body. It reads oauth, appId and secret only when invoked, and those are
        // assigned later in this constructor.
        setOAuth(null, refreshTokenCallback);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Injected interceptors are added before the User-Agent interceptor, so OkHttp runs them
        // first on each network request.
        for (Interceptor interceptor : InterceptorInjectionFactory.instance.interceptors()) {
            builder.addNetworkInterceptor(interceptor);
        }

        CertificatePinner pinner = SSLSocketInjectionFactory.createPinner();
        SSLSocketInjectionFactory.SSLSocketAndX509Holder holderSocket = SSLSocketInjectionFactory.create();

        if (null != pinner) {
            builder.certificatePinner(pinner);
        }

        // The TLS socket factory is installed only when both the factory and its trust manager are
        // present. The hostname verifier is applied on its own.
        if (null != holderSocket) {
            if (null != holderSocket.sslSocketFactory() &&
                    null != holderSocket.trustManager()) {
                builder.sslSocketFactory(holderSocket.sslSocketFactory(), holderSocket.trustManager());
            }
            if (null != holderSocket.hostNameVerifier()) {
                builder.hostnameVerifier(holderSocket.hostNameVerifier());
            }
        }

        //set a custom UserAgent interceptor
        builder.connectionPool(new ConnectionPool(5, 45, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .pingInterval(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(new UserAgentInterceptor(useragent));

        // Unknown JSON fields in the token response are ignored, so extra server fields do not
        // fail deserialization.
        ObjectMapper mapper = new ObjectMapper()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        OkHttpClient client = builder.build();
        JacksonConverterFactory factory = JacksonConverterFactory.create(mapper);

        retrofit = new Retrofit.Builder()
                .addConverterFactory(factory)
                .baseUrl(baseUrl)
                .client(client)
                .build();

        oauth = retrofit.create(IOAuth.class);

        this.appId = key;
        this.secret = secret;
    }

    /**
     * Runs on each token request from the parent. The boolean refresh flag is not used, so every
     * request makes a fresh client_credentials call.
     */
    private RefreshTokenCallback refreshTokenCallback = new RefreshTokenCallback() {
        @Override
        public void onRequired(boolean refresh, TokenCallback tokenCallback) {
            log("onRequired: refreshing...");
            // The key and secret are sent as an HTTP Basic authorization header.
            Call<TokenResponse> call = oauth.getToken(Authentication.basicAuthHeaderValue(appId, secret), "client_credentials");
            call.enqueue(new Callback<TokenResponse>() {
                @Override
                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                    try {
                        // Any status outside 200–299 is reported as a bad key pair, whatever its
                        // actual cause.
                        if (response.code() < 200 || response.code() > 299) {
                            throw new InvalidKeySecretPairException("Please check your keys");
                        }
                        TokenResponse body = response.body();
                        if (null == body)
                            throw new OAuthAnswerException("Invalid body answer, content is null");

                        if (null == body.access_token)
                            throw new InvalidKeySecretPairException("No access token obtained, please check");

                        log("onResponse: expires in " + body.expires_in);
                        tokenCallback.ok(body.access_token);
                    } catch (Exception e) {
                        tokenCallback.error(e);
                    }
                }

                @Override
                public void onFailure(Call<TokenResponse> call, Throwable t) {
                    // Transport failures, such as no connection or a timeout, go straight to the
                    // error path.
                    tokenCallback.error(t);
                }
            });
        }
    };
}
