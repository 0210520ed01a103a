/*
 * Declares the form-encoded POST to the numbers index, converting the JSON reply into the app's
 * Number model.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.number.Number;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NumberApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/numbers/";

    /**
     * Sends key, os and app_version as form fields.
     */
    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("index")
    Call<Number> index(@Field("key") String key, @Field("os") int os, @Field("app_version") String appVersion);
}
