/*
 * Declares the Retrofit endpoint for the user-pages index: a form-encoded POST that asks for JSON,
 * sends four form fields, and has its reply converted into UserPage by the converter the caller
 * supplies.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.userPage.UserPage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserPageApiIF {
    String BASE_URL = "https://erm.example/api/user-pages/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<UserPage> index(@Field("key") String key,
                         @Field("id") int user_id,
                         @Field("os") int os,
                         @Field("app_version") String app_version);
}
