/*
 * Requests the thread list with one asynchronous form POST and only logs the outcome. asyncExec
 * reads the session key, gets a Retrofit instance for the threads base URL with a lenient Gson
 * converter, and enqueues the call from ThreadApiIF with key, OS code and app version. The
 * callback logs headers and status on a 2xx reply, code and error body on any other reply, and the
 * failure message when no reply arrives. The caller gets nothing back.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ThreadApi {
    public static final String TAG = "ThreadApi";

    private static final int OS = 2;

    private static String getBaseUrl() {
        return ThreadApiIF.BASE_URL;
    }

    /**
     * Lenient mode lets Gson parse JSON that strict mode rejects; a fresh factory is made per
     * call.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .create());
    }

    /**
     * Returns immediately after enqueueing, before any response is handled.
     */
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();
        Retrofit retrofit = AppApi.getRetrofit(
                getBaseUrl(),
                getConverterFactory()
        );
        ThreadApiIF service = retrofit.create(ThreadApiIF.class);
        // The model type is written in full because java.lang.Thread is visible without an import,
        // so the bare name Thread would mean that class.
        Call<jp.solvadex.model.thread.Thread> call = service.index(
                key,
                OS,
                "1.0.4"
        );
        call.enqueue(new Callback<jp.solvadex.model.thread.Thread>() {
            @Override
            public void onResponse(Call<jp.solvadex.model.thread.Thread> call, Response<jp.solvadex.model.thread.Thread> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Success means a code from 200 to 299; anything else is logged as an error.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    jp.solvadex.model.thread.Thread body = response.body();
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
                        // string() consumes the error body and may throw IOException, caught so
                        // the closing log line is still written.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }

                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            // Runs when the request gets no HTTP response or its body cannot be converted.
            @Override
            public void onFailure(Call<jp.solvadex.model.thread.Thread> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                AppLog.d(TAG + ".asyncExec().onFailure():}");

            }
        });

        AppLog.d(TAG + ".asyncExec():}");
    }

}
