package jp.solvadex.net.api;

import jp.solvadex.model.file.FileIndex;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 個人ファイルフォルダ内ファイル取得用API
 */

public interface FileApiIF {

    /**
     * Retrofit requires the trailing slash, and index is resolved against it to files/index. Every
     * call posts its fields URL-encoded.
     */
    String BASE_URL = "https://app.example/api/files/";

    /**
     * 個人ファイルフォルダ内ファイル取得用API
     * @param key String 認証キー
     * @param folder_id Integer フォルダの添字ID
     * @param os int OS値
     * @param app_version String APP値
     * @return call<FileIndex>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("index")
    Call<FileIndex> index (
            @Field("key") String key,
            @Field("folder_id") Integer folder_id,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
