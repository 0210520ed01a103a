/*
 * Declares the form-encoded POST that lists articles for a number_id and converts the JSON reply
 * into Tops.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.top.Tops;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NumberArticleApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/articles/";

    /**
     * number_id is an Integer, so Retrofit omits the field if null is passed.
     */
    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("index")
    Call<Tops> index(@Field("key") String key, @Field("number_id") Integer number_id, @Field("os") int os, @Field("app_version") String appVersion);
}
