/*
 * Declares the Retrofit login call, a form-encoded POST whose JSON reply is converted into a
 * Login.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.login.Login;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/users/";

    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("login")
    Call<Login> index(@Field("company_code") String companyCode, @Field("username") String username, @Field("password") String password, @Field("object_id") String objectId, @Field("os") int os, @Field("app_version") String appVersion);
}
