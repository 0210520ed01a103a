/*
 * Requests topic data with one asynchronous form POST and only logs the result. asyncExec reads
 * the session key, gets a Retrofit instance for the topics base URL with a lenient Gson converter,
 * and enqueues the call from TopicApiIF with key, OS code and app version. The callback logs
 * headers and status on a 2xx reply, code and error body on any other reply, and the failure
 * message when no reply arrives. Nothing is passed back to the caller.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.topic.Topic;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicApi {
    public static final String TAG = "TopicApi";

    private static final int OS = 2;

    private static String getBaseUrl() {
        return TopicApiIF.BASE_URL;
    }

    /**
     * Lenient Gson accepts JSON that strict parsing refuses; one factory is created per request.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .create());
    }

    /**
     * Returns right after enqueueing; the outcome is visible only in the log.
     */
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        // Fetched on each call, so the request always uses the key held at that moment.
        String key = MyApp.getKey();
        Retrofit retrofit = AppApi.getRetrofit(
                getBaseUrl(),
                getConverterFactory()
        );
        TopicApiIF service = retrofit.create(TopicApiIF.class);
        Call<Topic> call = service.index(
                key,
                OS,
                "1.0.4"
        );
        call.enqueue(new Callback<Topic>() {
            @Override
            public void onResponse(Call<Topic> call, Response<Topic> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Codes 200 to 299 pass; any other code is logged with its error body.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    Topic body = response.body();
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
                        // string() consumes the error body and can throw IOException, caught so
                        // the closing log line is still reached.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }

                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            // Runs when no HTTP response is received or the body cannot be converted into a Topic.
            @Override
            public void onFailure(Call<Topic> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                AppLog.d(TAG + ".asyncExec().onFailure():}");

            }
        });

        AppLog.d(TAG + ".asyncExec():}");
    }

}
