/*
 * Declares the form-encoded POST that saves a password change and converts the JSON reply into
 * PasswordChange.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.accountSetting.PasswordChange;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PasswordChangeApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/passwords/";

    /**
     * Posts to save. os is an Integer here, so a null would be left out of the form, while the int
     * user_id is always sent.
     */
    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("save")
    Call<PasswordChange> index(@Field("key") String key, @Field("user_id") int user_id, @Field("password_old") String password_old, @Field("password_new") String password_new, @Field("password_conf") String password_conf, @Field("os") Integer os, @Field("app_version") String appVersion);
}
