/*
 * Submits a password change by posting the key held by MyApp, the user id, and the old, new and
 * confirmation passwords held in static fields. The os code and the app version go with them as a
 * form to the passwords save endpoint. asyncExec builds the Retrofit client, queues the call and
 * returns before the reply. The callbacks only log: headers and body status on an HTTP success,
 * the response, code and error body otherwise, and the message when no response arrives.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.accountSetting.PasswordChange;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class PasswordChangeApi {
    public static final String TAG = "PasswordChangeApi";

    /**
     * Read when asyncExec builds the call; as an int it is always sent, as 0 if never assigned.
     */
    private static int userId;
    /**
     * These three are read when the call is built; Retrofit leaves a null String out of the form.
     */
    private static String passwordOld;
    private static String passwordNew;
    private static String passwordConf;

    /**
     * Autoboxed, since the interface declares os as an Integer.
     */
    private static final int OS = 2;

    /**
     * A new lenient Gson converter is built for each request.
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
        // Read once here, so a queued request keeps this key.
        String key = MyApp.getKey();

        PasswordChangeApiIF passwordChangeApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(PasswordChangeApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<PasswordChange> call = passwordChangeApiIF.index(key, userId, passwordOld, passwordNew, passwordConf, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<PasswordChange>() {
            // 正常終了時
            @Override
            public void onResponse(Call<PasswordChange> call, Response<PasswordChange> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // Codes 200 to 299 count as success; other codes take the else branch, network
                // errors go to onFailure.
                if ( response.isSuccessful() ) {
                    int headersSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headersSize);
                    if (headersSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers=" + response.headers().toString());
                    }

                    PasswordChange passwordChange = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + passwordChange.getStatus());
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
            public void onFailure(Call<PasswordChange> call, Throwable throwable) {
                AppLog.d(TAG + ".asyncExec().onFailure():{");

                // A throwable with no message logs as the word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()

        // Logged right after queueing, so it usually appears before the callback lines.
        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * The trailing slash lets Retrofit resolve the relative save path under the passwords base
     * URL.
     */
    private static String getBaseUrl() {
        return PasswordChangeApiIF.BASE_URL;
    }
}
