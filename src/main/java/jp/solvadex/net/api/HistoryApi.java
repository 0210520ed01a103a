/*
 * Fetches the visit history with a form-encoded POST and writes the outcome to the log. asyncExec
 * pulls the auth key from MyApp, obtains a HistoryApiIF proxy from AppApi with a lenient Gson
 * converter, and enqueues the request; it returns right away. onResponse separates 2xx replies,
 * whose History status is logged, from other codes, whose headers, code and error body are logged;
 * onFailure logs the error message.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.history.History;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 訪問履歴API
 */

public class HistoryApi {
    public static final String TAG = "HistoryApi";
    private static final int OS = 2;

    /**
     * Each asyncExec builds its own Gson and converter factory and hands both to
     * AppApi.getRetrofit along with the history base URL.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();

        // create turns the annotated interface into a proxy whose index method builds a POST to
        // index under the base URL.
        HistoryApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(HistoryApiIF.class);

        Call<History> call = api.index(key, OS, "1.0.4");
        call.enqueue(new Callback<History>() {
            @Override
            public void onResponse(Call<History> call, Response<History> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size="+headerSize);
                    // Header lines are printed only when at least one exists; an empty header set
                    // logs just the size 0.
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                    // レスポンスのボディを取得
                    History body = response.body();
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
                        // The raw body text is logged as it is, so a JSON error payload appears
                        // unparsed.
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<History> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                // getMessage may return null, which string concatenation logs as message=null.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return HistoryApiIF.BASE_URL;
    }
}
