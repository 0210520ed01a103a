/*
 * Sends one asynchronous form POST for questionnaire data and only writes the outcome to the log.
 * asyncExec reads the session key, gets a Retrofit instance for the questionnaire base URL with a
 * lenient Gson converter, builds the call through QuestionnaireUserPageApiIF and enqueues it. The
 * anonymous Callback then logs headers and status on a 2xx reply, code and error body on any other
 * reply, and the failure message when no usable reply arrives. Nothing is returned or stored, so
 * callers never see the result.
 */
package jp.solvadex.net.api;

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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuestionnaireUserPageApi {
    public static final String TAG = "QuestionnaireUserPageApi";

    private static final int OS = 2;

    /**
     * Static and not final, so every later call sends whatever value it holds at that moment as
     * the my_page_flag form field.
     */
    private static int myPageFlag = 1;

    private static String getBaseUrl() {
        return QuestionnaireUserPageApiIF.BASE_URL;
    }

    /**
     * setLenient lets Gson accept JSON that strict parsing would reject; a new factory is built on
     * each call.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .create());
    }

    /**
     * Returns as soon as the call is enqueued, so the closing log line normally appears before
     * either callback runs.
     */
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        // Read on every call, so a key changed between calls is used by the next request.
        String key = MyApp.getKey();
        Retrofit retrofit = AppApi.getRetrofit(
                getBaseUrl(),
                getConverterFactory()
        );
        QuestionnaireUserPageApiIF service = retrofit.create(QuestionnaireUserPageApiIF.class);
        Call<Questionnaire> call = service.index(
                key,
                myPageFlag,
                OS,
                "1.0.4"
        );
        call.enqueue(new Callback<Questionnaire>() {
            @Override
            public void onResponse(Call<Questionnaire> call, Response<Questionnaire> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // isSuccessful holds for HTTP codes 200 to 299; a 404 or 500 takes the else branch
                // instead.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    // Only the status is logged; the rest of the parsed Questionnaire is dropped
                    // when the callback returns.
                    Questionnaire body = response.body();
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
                        // string() reads the whole error body and can throw IOException, which is
                        // caught so the closing log line still runs.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }

                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            // Runs when no HTTP response is obtained, such as no network or a timeout, or when the
            // reply cannot be converted.
            @Override
            public void onFailure(Call<Questionnaire> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                AppLog.d(TAG + ".asyncExec().onFailure():}");

            }
        });

        AppLog.d(TAG + ".asyncExec():}");
    }

}
