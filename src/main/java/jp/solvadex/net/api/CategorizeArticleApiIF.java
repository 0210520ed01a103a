/*
 * Declares the form-encoded POST to BASE_URL plus index that lists articles for a category_id,
 * sending the app key, OS code and version, with the JSON reply parsed into Tops.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.top.Tops;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CategorizeArticleApiIF {

    String BASE_URL = "https://app-backend.example/api/articles/";

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("index")
    Call<Tops> index(
            @Field("key") String key,
            @Field("category_id") Integer category_id,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
