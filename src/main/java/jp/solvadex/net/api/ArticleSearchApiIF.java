/*
 * Declares the form-encoded POST to BASE_URL plus index that searches articles by keyword and
 * category; Retrofit sends each field under its quoted name and parses the JSON reply into Tops.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.top.Tops;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ArticleSearchApiIF {

    String BASE_URL = "https://app-backend.example/api/article-searches/";

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("index")
    Call<Tops> index(
            @Field("key") String key,
            @Field("keyword") String keyword,
            @Field("category_id") Integer category_id,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
