/*
 * Declares the multipart POST to BASE_URL plus add that creates a family member. It sends the app
 * key, image, name, relation, gender, birth date parts, OS code and version, and parses the JSON
 * reply into Family.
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

public interface FamilyAddApiIF {

    String BASE_URL = "https://app-backend.example/api/families/";

    /**
     * Named parts take their form name from the annotation; the image part has none, so the
     * MultipartBody.Part must carry its own form-data name.
     */
    @Multipart
    @Headers({"Accept: application/json"})
    @POST("add")
    Call<Family> index(
            @Part("key") RequestBody key,
            @Part MultipartBody.Part user_image,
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
