/*
 * Fetches questionnaire data by posting the key held by MyApp, the os code and the app version as
 * a form to the questionnaires index endpoint. asyncExec builds the Retrofit client, queues the
 * call and returns before the reply. The callbacks only log: headers and body status on an HTTP
 * success, the response, code and error body otherwise, and the message when the request fails
 * without a response.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.questionnaire.Questionnaire;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuestionnaireApi {
    public static final String TAG = "QuestionnaireApi";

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
        // Read once when the call is built, so a queued request keeps this key.
        String key = MyApp.getKey();

        QuestionnaireApiIF questionnaireApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(QuestionnaireApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<Questionnaire> call = questionnaireApiIF.index(key, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<Questionnaire>() {
            // 正常終了時
            @Override
            public void onResponse(Call<Questionnaire> call, Response<Questionnaire> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Codes 200 to 299 count as success; other codes reach the else branch, and
                // network errors reach onFailure instead.
                if ( response.isSuccessful() ) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    Questionnaire questionnaire = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + questionnaire.getStatus());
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
                        // read is logged by the catch.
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
            public void onFailure(Call<Questionnaire> call, Throwable throwable) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                // A throwable with no message logs as the word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()

        // Logged right after queueing, so it usually comes before the callback output.
        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * The trailing slash lets Retrofit resolve the relative index path under the questionnaires
     * base URL.
     */
    private static String getBaseUrl() {
        return QuestionnaireApiIF.BASE_URL;
    }
}
