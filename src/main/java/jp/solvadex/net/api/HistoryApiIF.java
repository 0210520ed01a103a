package jp.solvadex.net.api;

import jp.solvadex.model.history.History;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 訪問履歴API
 */

public interface HistoryApiIF {

    /**
     * Retrofit needs this trailing slash. The path index is appended, giving histories/index.
     */
    String BASE_URL = "https://app.example/api/histories/";

    /**
     * 訪問履歴API
     * @param key String 認証キー
     * @param os int OS値
     * @param app_version String APP値
     * @return call<History>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("index")
    Call<History> index (
            @Field("key") String key,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
