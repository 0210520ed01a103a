package jp.solvadex.net.api;

import jp.solvadex.model.ranking.Ranking;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 掲示板のお気に入りランキング用API
 */

public interface FavoriteRankingApiIF {

    /**
     * Ends with a slash as Retrofit requires, so the path index resolves to
     * getArticleFavoriteRanking/index. A null ranking_flag would be left out of the form body.
     */
    String BASE_URL = "https://app.example/api/rankings/getArticleFavoriteRanking/";

    /**
     * 掲示板のお気に入りランキング用API
     * @param key String 認証キー
     * @param position Integer ランキングフラグ
     * @param os int OS値
     * @param app_version String APP値
     * @return call<Ranking>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("index")
    Call<Ranking> index (
            @Field("key") String key,
            @Field("ranking_flag") Integer position,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
