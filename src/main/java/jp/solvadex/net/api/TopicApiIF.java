/*
 * Retrofit contract for topics: a form-encoded POST of key, OS code and app version to
 * topics/index, with the JSON reply mapped to Topic.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.topic.Topic;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TopicApiIF {
    String BASE_URL = "https://app.example/api/topics/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<Topic> index(
            @Field("key") String key,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
