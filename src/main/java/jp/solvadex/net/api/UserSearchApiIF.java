/*
 * Declares the Retrofit endpoint for user search: a form-encoded POST to index under the
 * user-searches base URL that asks for JSON. Its eight fields carry the key, five search filters,
 * the OS code and the app version, and the reply converts to UserSearch.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.userSearch.UserSearch;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UserSearchApiIF {
    String BASE_URL = "https://erm.example/api/user-searches/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<UserSearch> index(@Field("key") String key,
                           @Field("staffname") String staffname,
                           @Field("department_id") String department_id,
                           @Field("birth_month") String birth_month,
                           @Field("join_year") String join_year,
                           @Field("join_month") String join_month,
                           @Field("os") int os,
                           @Field("app_version") String app_version);
}
