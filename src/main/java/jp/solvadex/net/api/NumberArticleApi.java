/*
 * Fetches articles by posting the key held by MyApp, the numberId field, the os code and the app
 * version as a form to the articles index endpoint. asyncExec builds the Retrofit client, queues
 * the call and returns before the reply. The callbacks only log: headers and the Tops status on an
 * HTTP success, the response, code and error body otherwise, and the message when no response
 * arrives.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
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

public class NumberArticleApi {
    public static final String TAG = "NumberArticleApi";

    /**
     * Sent as number_id on each call; being static, any change to it applies to all later
     * requests.
     */
    private static Integer numberId = 3;

    /**
     * Sent as the os form field.
     */
    private static final int OS = 2;

    /**
     * A new lenient Gson converter is built per request.
     */
    private static Converter.Factory getConverterFactory() {
        // 厳密でない形式のJSONも解析できるようにする
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");
        // Read once here, so the queued request keeps this key even if MyApp's changes later.
        String key = MyApp.getKey();

        NumberArticleApiIF numberArticleApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(NumberArticleApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<Tops> call = numberArticleApiIF.index(key, numberId, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<Tops>() {
            // 正常終了時
            @Override
            public void onResponse(Call<Tops> call, Response<Tops> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Codes 200 to 299 count as success; other codes reach the else branch, network
                // errors reach onFailure.
                if ( response.isSuccessful() ) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    Tops tops = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + tops.getStatus());
                } else {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".onResponse():headers=" + response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response=" + response.toString());

                    int code = response.code();
                    AppLog.d(TAG + ".onResponse():error:code=" + code);

                    try {
                        // string() consumes the error body, so it can be read only once; a failed
                        // read is logged below.
                        String errorBody = response.errorBody().string();
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + errorBody);
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }

                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            // 通信失敗時
            @Override
            public void onFailure(Call<Tops> call, Throwable throwable) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                // A throwable with no message logs as the word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()

        // Logged right after queueing, so it usually comes before the callback lines.
        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * The trailing slash lets Retrofit place the relative index path under the articles base URL.
     */
    private static String getBaseUrl() {
        return NumberArticleApiIF.BASE_URL;
    }
}
