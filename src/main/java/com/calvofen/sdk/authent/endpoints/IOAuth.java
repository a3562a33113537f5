package com.calvofen.sdk.authent.endpoints;

import com.calvofen.sdk.authent.models.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The OAuth token endpoint.
 */
public interface IOAuth {
    /**
     * Asks a token of the given grant type, authenticated by the Authorization header value.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<TokenResponse> getToken(@Header("Authorization") String authorization, @Field("grant_type") String grantType);
}
