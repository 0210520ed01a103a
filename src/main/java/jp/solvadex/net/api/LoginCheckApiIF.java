/*
 * Declares the form-encoded POST that checks a login by key and returns a Login parsed from JSON.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.login.Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginCheckApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/users/";

    /**
     * Sends key, os and app_version as form fields under the users base URL.
     */
    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("loginCheckAndroid")
    Call<Login> index(@Field("key") String key, @Field("os") int os, @Field("app_version") String appVersion);
}
