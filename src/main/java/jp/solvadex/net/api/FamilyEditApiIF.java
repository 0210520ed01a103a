/*
 * Declares the multipart POST that edits a family entry: Retrofit sends each RequestBody under its
 * quoted part name, while the unnamed MultipartBody.Part for the image carries its own headers.
 * Every value, including os and app_version, must arrive already wrapped in a RequestBody.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.userPage.Family;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 家族編集API
 */

public interface FamilyEditApiIF {

    /**
     * The trailing slash lets the relative path editAndroid resolve beneath this base.
     */
    String BASE_URL = "https://app.example/api/families/";

    /**
     * 家族編集API
     */
    @Headers("Accept: application/json")
    @Multipart // ファイルアップロードの場合
    @POST("editAndroid")
    Call<Family> index (
            @Part("key") RequestBody key,
            @Part("id") RequestBody id,
            @Part MultipartBody.Part userImage,
            @Part("name") RequestBody name,
            @Part("relation") RequestBody relation,
            @Part("gender") RequestBody gender,
            @Part("birth_year") RequestBody birth_year,
            @Part("birth_month") RequestBody birth_month,
            @Part("birth_day") RequestBody birth_day,
            @Part("os") RequestBody os,
            @Part("app_version") RequestBody app_version
    );

}
