package jp.solvadex.net.api;

import jp.solvadex.model.userPage.Family;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 家族削除API
 */

public interface FamilyDeleteApiIF {

    /**
     * Retrofit rejects a base URL without the trailing slash. The relative path delete is appended
     * after it, giving families/delete.
     */
    String BASE_URL = "https://app.example/api/families/";

    /**
     * 家族削除API
     * @param key String 認証キー
     * @param id int 家族の添字ID
     * @param os int OS値
     * @param app_version String APP値
     * @return call<Family>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("delete")
    Call<Family> index (
            @Field("key") String key,
            @Field("id") int id,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
