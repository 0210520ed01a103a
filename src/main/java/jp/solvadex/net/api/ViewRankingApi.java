/*
 * Requests ranking data by posting the app key, a ranking_flag value, an OS code and a version
 * string, then logs the reply parsed as Ranking. asyncExec builds the ViewRankingApiIF proxy via
 * AppApi with the lenient Gson factory and getBaseUrl, logs the flag it is about to send, and
 * enqueues the call. The anonymous Callback logs headers and status on success, code and error
 * body on an HTTP error, or the message of a failure. No result leaves this class.
 */
package jp.solvadex.net.api;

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

public class ViewRankingApi {
    public static final String TAG = "ViewRankingApi";

    private static final int OS = 2;

    // sent as ranking_flag
    private static Integer position = 0;


    /**
     * Lenient Gson tolerates loosely formed JSON, so such replies still convert to Ranking. A
     * fresh factory is made per call.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(
                new GsonBuilder()
                        .setLenient()
                        .create()
        );
    }

    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");
        String key = MyApp.getKey();
        ViewRankingApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(ViewRankingApiIF.class);
        // Logged before the call is built, so the flag actually sent appears in the log next to
        // the request.
        AppLog.d(TAG + ".asyncExec():" + position);
        Call<Ranking> call =
                api.index(key, position, OS, "1.0.4");
        // enqueue returns immediately, so asyncExec's closing log line usually comes before the
        // callback's lines.
        call.enqueue(new Callback<Ranking>() {
            @Override
            public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");
                // Only codes 200 to 299 reach this branch and have their body read as Ranking.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }
                    Ranking body = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + body.getStatus());
                } else {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".onResponse():headers=" + response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response=" + response.toString());
                    AppLog.d(TAG + ".onResponse():error:code=" + response.code());
                    try {
                        // Reading the error body consumes its stream. A read failure is logged at
                        // error level instead of escaping the callback.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            @Override
            public void onFailure(Call<Ranking> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        });
        AppLog.d(TAG + ".asyncExec():}");
    }

    private static String getBaseUrl() {
        return ViewRankingApiIF.BASE_URL;
    }
}
