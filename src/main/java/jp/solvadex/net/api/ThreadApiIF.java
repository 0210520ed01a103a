/*
 * Retrofit contract for the thread list: a form POST of key, OS code and app version to
 * threads/index, parsed into the model's Thread type.
 */
package jp.solvadex.net.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ThreadApiIF {
    String BASE_URL = "https://app.example/api/threads/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<jp.solvadex.model.thread.Thread> index(
            @Field("key") String key,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
