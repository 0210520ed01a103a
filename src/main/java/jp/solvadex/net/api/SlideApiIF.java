/*
 * Retrofit contract for the slide request: a form-encoded POST to index under the slides base URL,
 * with the reply parsed into Slide.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.slide.Slide;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SlideApiIF {
    String BASE_URL = "https://app.example/api/slides/";

    /**
     * number_id is an Integer, so a null value is left out of the form.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<Slide> index(
            @Field("key") String key,
            @Field("number_id") Integer number_id,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
