/*
 * Sends a form-encoded delete request for one family entry and only logs the outcome. asyncExec
 * reads the stored auth key, builds a FamilyDeleteApiIF proxy through AppApi with a lenient Gson
 * converter, and enqueues the call, returning before any reply arrives. Replies come back in one
 * of two callbacks: onResponse for any HTTP reply, split by status, and onFailure for transport or
 * conversion errors. No result is returned to or stored for callers.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 家族削除API
 */

public class FamilyDeleteApi {
    public static final String TAG = "FamilyDeleteApi";
    /**
     * Goes out as the form field os, so every request carries os=2.
     */
    private static final int OS = 2;

    /**
     * Shadowed by asyncExec's parameter, which is the id that is sent.
     */
    private static int id;

    /**
     * A new lenient Gson is built on each call, so JSON that strict parsing rejects, such as
     * unquoted names, can still become a Family.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec(int id) {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();

        FamilyDeleteApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(FamilyDeleteApiIF.class);

        // The int id is form-encoded as text, e.g. id 7 becomes id=7, sent alongside the fixed os
        // and an app_version of 1.0.4.
        Call<Family> call = api.index(key, id, OS, "1.0.4");
        call.enqueue(new Callback<Family>() {
            @Override
            public void onResponse(Call<Family> call, Response<Family> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                // isSuccessful covers 2xx statuses only; the Family body is never read here, so
                // success is judged by status alone.
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                } else {
                    // 失敗した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".onResponse():headers="+response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response="+response.toString());
                    AppLog.d(TAG + ".onResponse():error:code="+response.code());
                    try {
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<Family> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return FamilyDeleteApiIF.BASE_URL;
    }
}
