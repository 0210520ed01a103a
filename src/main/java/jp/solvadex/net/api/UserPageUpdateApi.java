/*
 * Posts the app key, seven profile values held in static fields, an OS code and a version string
 * to the update path, then logs the reply. asyncExec builds a UserPageUpdateApiIF proxy through
 * AppApi with this class's lenient Gson factory and base URL. It passes the fields in the order
 * the interface declares and enqueues the call. The anonymous Callback only logs: headers and
 * status for a 2xx answer, code and error body for an HTTP error, or the failure message.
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

public class UserPageUpdateApi {
    public static final String TAG = "UserPageUpdateApi";

    private static final int OS = 2;

    /**
     * Each of these static values becomes one form field. Retrofit leaves a field out of the body
     * when its value is null instead of sending it empty.
     */
    private static String birthYear;
    private static String birthMonth;
    private static String birthDay;
    private static String gender;
    private static String joinYear;
    private static String joinMonth;
    private static String memo;


    /**
     * Same lenient Gson setup as the other request classes, so loosely formed JSON in an update
     * reply still converts to UserPage.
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
        UserPageUpdateApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(UserPageUpdateApiIF.class);
        // Argument order must match the interface: birth year, month, day, gender, join year, join
        // month, memo. All are Strings, so swapping two still compiles but sends each value under
        // the wrong name.
        Call<UserPage> call =
                api.index(key, birthYear, birthMonth, birthDay, gender, joinYear, joinMonth, memo,
                        OS, "1.0.4");
        // enqueue does not wait. asyncExec returns, and writes its closing log line, before the
        // reply arrives.
        call.enqueue(new Callback<UserPage>() {
            @Override
            public void onResponse(Call<UserPage> call, Response<UserPage> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");
                // Only codes 200 to 299 count as success, and only then is the body read as a
                // UserPage.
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
                        // Reading the error body consumes it. An IOException here is logged at
                        // error level and the callback still finishes.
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
        return UserPageUpdateApiIF.BASE_URL;
    }
}
