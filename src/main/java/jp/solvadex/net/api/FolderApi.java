/*
 * Fetches the personal folder list with a form-encoded POST that carries only the auth key, os and
 * app version. asyncExec builds a FolderApiIF proxy through AppApi with a lenient Gson converter
 * and enqueues it, so control returns before the server answers. The two callbacks only log:
 * onResponse logs headers and either the Folder status or the error code and body, and onFailure
 * logs the throwable message.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.folder.Folder;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 個人ファイルフォルダ取得用API
 */

public class FolderApi {
    public static final String TAG = "FolderApi";
    private static final int OS = 2;

    /**
     * Lenient Gson accepts relaxed JSON such as single-quoted strings, so some malformed replies
     * still convert instead of going to onFailure.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();

        FolderApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(FolderApiIF.class);

        // Unlike the file request, no folder id is sent; the three arguments fill key, os and
        // app_version in that order.
        Call<Folder> call = api.index(key, OS, "1.0.4");
        call.enqueue(new Callback<Folder>() {
            @Override
            public void onResponse(Call<Folder> call, Response<Folder> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                // Statuses 200 to 299 take this branch; a 404 or a 500 falls to the else branch
                // and is logged there.
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                    // レスポンスのボディを取得
                    Folder body = response.body();
                    AppLog.d(TAG + ".onResponse():status=" + body.getStatus());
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
                        // The error body can be read only once, so here it is consumed solely for
                        // the log.
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<Folder> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return FolderApiIF.BASE_URL;
    }
}
