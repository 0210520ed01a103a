/*
 * Logs a user in by first fetching the device's Firebase instance ID token. It then posts the
 * company code, user name, password, that token, the os code and the app version as a form through
 * Retrofit. asyncExec starts the token lookup, and its success listener stores the token in
 * deviceToken and calls sendRequest, which reads that field while building the call. Replies are
 * only logged: headers and body status on success, response, code and error body otherwise, and
 * the throwable's message when no response arrives.
 */
package jp.solvadex.net.api;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.model.login.Login;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApi {
    public static final String TAG = "LoginApi";

    private static String companyCode;
    private static String username;
    private static String password;
    /**
     * Written by the token listener just before it calls sendRequest, which reads it and sends it
     * as the object_id field.
     */
    private static String deviceToken;

    /**
     * Sent as the os form field of every login request.
     */
    private static final int OS = 2;

    /**
     * Builds a new lenient Gson and converter factory each time sendRequest runs.
     */
    private static Converter.Factory getConverterFactory() {
        // 厳密でない形式のJSONも解析できるようにする
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Returns once the device token is asked for; the request is built and queued when the token
     * arrives, so the closing log line comes before either callback. These parameters shadow the
     * static fields with the same names.
     */
    public static void asyncExec(String companyCode, String username, String password) {
        AppLog.d(TAG + ".asyncExec():{");

        // デバイストークンを取得
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Runs only after the instance ID task succeeds, and writes to the static
                        // field that sendRequest reads when it builds the request.
                        deviceToken = instanceIdResult.getToken();
                        sendRequest(companyCode, username, password);
                    }
                });

        AppLog.d(TAG + ".asyncExec():}");
    }

    /**
     * Creates the Retrofit service for the users base URL and queues the form POST, returning
     * before the server answers.
     */
    private static void sendRequest(String companyCode, String username, String password) {
        LoginApiIF loginApiIF = AppApi.getRetrofit( getBaseUrl(), getConverterFactory() ).create(LoginApiIF.class);

        // リクエストの設定とオブジェクトの生成
        Call<Login> call = loginApiIF.index(companyCode, username, password, deviceToken, OS, "1.0.4");

        // リクエストの非同期実行
        call.enqueue( new Callback<Login>() {
            // 正常終了時
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{");

                // isSuccessful holds for codes 200 to 299; a 401 reply, for example, takes the
                // else branch, while a lost connection goes to onFailure instead.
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
                        // string() reads the whole error body, which can be consumed only once; a
                        // read error is caught and logged below.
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

                // A throwable without a message yields null, which the concatenation logs as the
                // word null.
                String message = throwable.getMessage();
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + message);

                AppLog.d(TAG + ".asyncExec().onFailure():}");
            }
        }); // enqueue()
    }

    /**
     * The base URL ends with a slash, which Retrofit needs to resolve the relative login path
     * beneath it.
     */
    private static String getBaseUrl() {
        return LoginApiIF.BASE_URL;
    }
}
