/*
 * Sends a form-encoded POST with the app key, a user id, an OS code and a version string, then
 * logs the reply. asyncExec drives the whole flow. It builds a UserPageApiIF proxy from AppApi's
 * Retrofit, using the lenient Gson factory from getConverterFactory and the URL from getBaseUrl,
 * and then enqueues the call. The reply is handled only in the anonymous Callback. On a 2xx answer
 * it logs the headers and the status. Otherwise it logs the code and the error body. Nothing is
 * returned or stored for other code.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.userPage.UserPage;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserPageApi {
    public static final String TAG = "UserPageApi";

    private static final int OS = 2;

    // user_id指定
    private static int userId = 11;


    /**
     * Lenient Gson accepts JSON that strict parsing rejects, such as unquoted names or
     * single-quoted strings, so small format slips in a reply still convert to UserPage. A new
     * factory is created on every call.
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
        UserPageApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(UserPageApiIF.class);
        AppLog.d(TAG + ".asyncExec():" + userId);
        Call<UserPage> call =
                api.index(key, userId, OS, "1.0.4");
        // enqueue returns at once and the request runs in the background, so the closing log line
        // of asyncExec is normally written before any callback log.
        call.enqueue(new Callback<UserPage>() {
            @Override
            public void onResponse(Call<UserPage> call, Response<UserPage> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");
                // isSuccessful is true only for HTTP codes 200 to 299. A 404, for example, takes
                // the else branch and logs its code and error body.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }
                    UserPage body = response.body();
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
                        // string() reads the error body stream to its end. A read failure is
                        // caught so it is logged rather than thrown out of the callback.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            @Override
            public void onFailure(Call<UserPage> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        });
        AppLog.d(TAG + ".asyncExec():}");
    }

    private static String getBaseUrl() {
        return UserPageApiIF.BASE_URL;
    }
}
