/*
 * Declares the Retrofit endpoint for the article view ranking: a form-encoded POST to index under
 * the rankings base URL. It sends key, ranking_flag, os and app_version and converts the JSON
 * reply to Ranking.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.ranking.Ranking;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ViewRankingApiIF {
    String BASE_URL = "https://erm.example/api/rankings/getArticleViewRanking/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("index")
    Call<Ranking> index(@Field("key") String key,
                        @Field("ranking_flag") Integer ranking_flag,
                        @Field("os") int os,
                        @Field("app_version") String app_version);
}
