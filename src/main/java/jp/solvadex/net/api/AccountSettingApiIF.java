/*
 * Declares the Retrofit contract that posts account settings as a multipart form to BASE_URL plus
 * saveAndroid, with the JSON reply parsed into AccountSetting.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.accountSetting.AccountSetting;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountSettingApiIF {

    String BASE_URL = "https://app-backend.example/api/accountSettings/";

    /**
     * Each RequestBody goes out under its quoted part name; the file part has no name here, so the
     * MultipartBody.Part passed in must carry its own form-data name.
     */
    @Multipart
    @Headers({"Accept: application/json"})
    @POST("saveAndroid")
    Call<AccountSetting> index(
            @Part("key") RequestBody key,
            @Part("user_id") RequestBody user_id,
            @Part MultipartBody.Part file,
            @Part("color1") RequestBody color1,
            @Part("color2") RequestBody color2,
            @Part("os") RequestBody os,
            @Part("app_version") RequestBody app_version
    );
}
