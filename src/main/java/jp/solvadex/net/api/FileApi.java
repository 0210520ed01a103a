/*
 * Requests the files inside one personal folder with a form-encoded POST and logs what comes back.
 * asyncExec reads the auth key, creates a FileApiIF proxy over AppApi's Retrofit with a lenient
 * Gson converter, and enqueues the call without waiting. The folder that is sent comes from a
 * static field rather than a parameter. The only results are log lines: the status on 2xx, the
 * headers, code and error body otherwise, and the throwable message on failure.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.file.FileIndex;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 個人ファイルフォルダ内ファイル取得用API
 */

public class FileApi {
    public static final String TAG = "FileApi";
    private static final int OS = 2;

    /**
     * Static and shared by every caller; with its initial value, the request carries folder_id=2.
     */
    private static Integer folderId = 2;

    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec() {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();

        FileApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(FileApiIF.class);

        // The boxed folderId is written as text; if it were null, Retrofit would leave folder_id
        // out of the body.
        Call<FileIndex> call = api.index(key, folderId, OS, "1.0.4");
        call.enqueue(new Callback<FileIndex>() {
            @Override
            public void onResponse(Call<FileIndex> call, Response<FileIndex> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                    // レスポンスのボディを取得
                    FileIndex body = response.body();
                    // getStatus is the only part of the FileIndex that is logged; the file list
                    // itself is not kept.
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
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<FileIndex> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return FileApiIF.BASE_URL;
    }
}
