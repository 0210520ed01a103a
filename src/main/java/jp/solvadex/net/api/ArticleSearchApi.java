/*
 * Sends an asynchronous form POST to the article search endpoint and logs what comes back.
 * asyncExec builds a Retrofit service through AppApi with a lenient Gson converter. It fills the
 * request from the static keyword and categoryId, plus the app key, the OS code and a fixed
 * version string, and enqueues it. The callback only logs: headers and status on success, the code
 * and error body on an HTTP error, and the message on failure.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.top.Tops;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class ArticleSearchApi {

    public static final String TAG = "ArticleSearchApi";
    private static final int OS = 2;

    // API: 入力値
    private static String keyword = "";
    private static Integer categoryId;

    /**
     * Lenient parsing lets Gson accept loosely formed JSON that strict mode would reject.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");
        String key = MyApp.getKey();
        ArticleSearchApiIF api =
                AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(ArticleSearchApiIF.class);
        Call<Tops> call = api.index(key,
                                    keyword,
                                    categoryId,
                                    OS,
                                    "1.0.4");
        // enqueue returns at once and runs the request in the background; its outcome reaches only
        // the callback below.
        call.enqueue(new Callback<Tops>() {

            @Override
            public void onResponse(Call<Tops> call, Response<Tops> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");
                if (response.isSuccessful()) {
                    int size = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + size);
                    if (size > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }
                    Tops data = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + data.getStatus());
                } else {
                    int size = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size=" + size);
                    if (size > 0) {
                        AppLog.d(TAG + ".onResponse():headers=" + response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response=" + response.toString());
                    AppLog.d(TAG + ".onResponse():error:code=" + response.code());
                    // string() consumes the one-shot error stream; a read failure is caught and
                    // logged at error level.
                    try {
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            // Runs instead of onResponse when no HTTP response arrived or the reply could not be
            // converted.
            @Override
            public void onFailure(Call<Tops> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        });

        AppLog.d(TAG + ".asyncExec():}");
    }

    private static String getBaseUrl() {
        return ArticleSearchApiIF.BASE_URL;
    }
}
