/*
 * Asks the server for the board favorites ranking with a form-encoded POST and logs the reply.
 * asyncExec takes the auth key from MyApp, builds a FavoriteRankingApiIF proxy with a lenient
 * converter, and enqueues the call so it returns at once. A 2xx reply is parsed into Ranking and
 * only its status is logged; a non-2xx reply has its headers, code and error body logged;
 * transport or parse errors reach onFailure.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.ranking.Ranking;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 掲示板のお気に入りランキング用API
 */

public class FavoriteRankingApi {
    public static final String TAG = "FavoriteRankingApi";
    private static final int OS = 2;

    /**
     * Shared static value sent as ranking_flag; while it stays 0, every request carries
     * ranking_flag=0.
     */
    private static Integer position = 0;

    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();

        FavoriteRankingApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(FavoriteRankingApiIF.class);

        // Retrofit resolves the relative index path after the base URL's trailing slash, so the
        // request goes to the ranking path followed by index.
        Call<Ranking> call = api.index(key, position, OS, "1.0.4");
        call.enqueue(new Callback<Ranking>() {
            @Override
            public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                    // レスポンスのボディを取得
                    Ranking body = response.body();
                    // body() holds the converted Ranking only for a 2xx reply; getStatus is the
                    // sole value read from it.
                    AppLog.d(TAG + ".onResponse():status=" + body.getStatus());

                } else {
                    // 失敗した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".onResponse():headers="+response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response="+response.toString());
                    AppLog.d(TAG + ".onResponse():error:code="+response.code());
                    try {
                        // errorBody is the raw, undecoded reply; string() reads it fully and may
                        // throw IOException if the stream fails, which is then logged at error
                        // level.
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<Ranking> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return FavoriteRankingApiIF.BASE_URL;
    }
}
