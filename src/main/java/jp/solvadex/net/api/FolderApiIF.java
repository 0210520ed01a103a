package jp.solvadex.net.api;

import jp.solvadex.model.folder.Folder;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 個人ファイルフォルダ取得用API
 */

public interface FolderApiIF {

    /**
     * Must end with a slash for Retrofit. The relative path index is appended, giving
     * folders/index.
     */
    String BASE_URL = "https://app.example/api/folders/";

    /**
     * 個人ファイルフォルダ取得用API
     * @param key String 認証キー
     * @param os int OS値
     * @param app_version String APP値
     * @return call<Folder>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("index")
    Call<Folder> index (
            @Field("key") String key,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
