/*
 * Declares the Retrofit endpoint for updating a user page: a form-encoded POST to update under the
 * user-pages base URL that asks for JSON and expects a UserPage back.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.userPage.UserPage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserPageUpdateApiIF {
    String BASE_URL = "https://erm.example/api/user-pages/";

    /**
     * Although the method is named index, it posts to update. Here os is a boxed Integer, so the
     * caller's int constant is autoboxed, and a null would drop the os field from the form.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("update")
    Call<UserPage> index(@Field("key") String key,
                         @Field("birth_year") String birth_year,
                         @Field("birth_month") String birth_month,
                         @Field("birth_day") String birth_day,
                         @Field("gender") String gender,
                         @Field("join_year") String join_year,
                         @Field("join_month") String join_month,
                         @Field("memo") String memo,
                         @Field("os") Integer os,
                         @Field("app_version") String app_version);
}
