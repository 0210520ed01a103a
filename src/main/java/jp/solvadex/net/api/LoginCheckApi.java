/*
 * Checks a stored login by posting the key held by MyApp, the os code and the app version as a
 * form to the login check endpoint. asyncExec builds the Retrofit client, queues the call and
 * returns at once, and the callbacks later log what comes back. That is headers and body status on
 * an HTTP success, the response, code and error body otherwise, and the message when no response
 * arrives.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.login.Login;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginCheckApi {
    public static final String TAG = "LoginCheckApi";

    /**
     * Sent as the os form field on every check.
     */
    private static final int OS = 2;

    /**
     * A fresh lenient Gson converter is built for each request.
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
        // The key is read once here, so a later change in MyApp does not alter a request already
        // queued.
        String key = MyApp.getKey();

        LoginCheckApiIF loginCheckApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(LoginCheckApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<Login> call = loginCheckApiIF.index(key, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<Login>() {
            // 正常終了時
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Codes 200 to 299 count as success; any other HTTP code lands in the else branch,
                // while network errors skip onResponse and reach onFailure.
                if ( response.isSuccessful() ) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    Login login = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + login.getStatus());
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
                        // string() consumes the error body, so it can be read only once; a read
                        // error is logged by the catch.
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
            public void onFailure(Call<Login> call, Throwable throwable) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                // A throwable with no message logs as the word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()

        // Logged right after queueing, so it usually appears before the lines of either callback.
        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * The trailing slash on the base URL lets Retrofit append the relative loginCheckAndroid path.
     */
    private static String getBaseUrl() {
        return LoginCheckApiIF.BASE_URL;
    }
}
