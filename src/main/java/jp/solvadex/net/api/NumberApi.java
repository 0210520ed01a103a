/*
 * Requests the number data by posting the key held by MyApp, the os code and the app version as a
 * form to the numbers index endpoint. asyncExec builds the Retrofit client, queues the call and
 * returns before any reply. The callbacks only log: headers and body status on an HTTP success,
 * the response, code and error body otherwise, and the message when the request fails without a
 * response.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.number.Number;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class NumberApi {
    public static final String TAG = "NumberApi";

    /**
     * Sent as the os form field on every request.
     */
    private static final int OS = 2;

    /**
     * Each request gets its own lenient Gson converter.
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
        // Read once when the call is built; the callbacks do not use it.
        final String key = MyApp.getKey();

        NumberApiIF numberApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(NumberApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<Number> call = numberApiIF.index(key, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<Number>() {
            // 正常終了時
            @Override
            public void onResponse(Call<Number> call, Response<Number> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Success means codes 200 to 299; other codes take the else branch, and network
                // errors go to onFailure instead.
                if ( response.isSuccessful() ) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    // Number here is the app's model class from the import above, not
                    // java.lang.Number.
                    Number number = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + number.getStatus());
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
                        // read is logged in the catch.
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
            public void onFailure(Call<Number> call, Throwable throwable) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                // A throwable with no message logs as the word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()

        // Logged right after queueing, so it usually precedes the callback output.
        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * The trailing slash lets Retrofit resolve the relative index path under the numbers base URL.
     */
    private static String getBaseUrl() {
        return NumberApiIF.BASE_URL;
    }
}
