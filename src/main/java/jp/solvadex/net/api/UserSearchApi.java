/*
 * Posts a search form to the user-searches index path, filled from static fields holding a name, a
 * department id, a birth month, and a join year and month, then logs the result parsed as
 * UserSearch. asyncExec builds the UserSearchApiIF proxy through AppApi with this class's lenient
 * Gson factory and base URL. It then enqueues the call, so the reply is handled in the anonymous
 * Callback. The callback only writes to the log and hands nothing back to callers.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.userSearch.UserSearch;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSearchApi {
    public static final String TAG = "UserSearchApi";

    private static final int OS = 2;

    /**
     * These preset values are sent with every search as they stand. Retrofit omits only null
     * values, so the empty strings still appear in the form as fields with no value.
     */
    private static String staffname = "佐藤";
    private static String departmentId = "";
    private static String birthMonth = "";
    private static String joinYear = "";
    private static String joinMonth = "";


    /**
     * Lenient Gson lets slightly malformed JSON, such as unquoted names, still convert into
     * UserSearch. A new factory is built per call.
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
        UserSearchApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(UserSearchApiIF.class);
        // After the key, the arguments follow the interface order: staffname, department_id,
        // birth_month, join_year, join_month. All are Strings, so a swapped pair compiles but
        // sends each value under the other's name.
        Call<UserSearch> call =
                api.index(key, staffname, departmentId, birthMonth, joinYear, joinMonth,
                        OS, "1.0.4");
        // The call runs in the background, and asyncExec returns before either callback method
        // runs.
        call.enqueue(new Callback<UserSearch>() {
            @Override
            public void onResponse(Call<UserSearch> call, Response<UserSearch> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");
                // Codes 200 to 299 land here. A 500, for example, goes to the else branch and logs
                // its code and error body.
                if (response.isSuccessful()) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }
                    UserSearch body = response.body();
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
                        // The error body stream can be read only once. An IOException while
                        // reading it is caught and logged at error level.
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}");
            }

            @Override
            public void onFailure(Call<UserSearch> call, Throwable t) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        });
        AppLog.d(TAG + ".asyncExec():}");
    }

    private static String getBaseUrl() {
        return UserSearchApiIF.BASE_URL;
    }
}
