/*
 * Declares the form-encoded POST to BASE_URL plus index that sends the app key, OS code and
 * version, with the JSON reply parsed into Department.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.department.Department;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DepartmentApiIF {

    String BASE_URL = "https://app-backend.example/api/departments/";

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("index")
    Call<Department> index(
            @Field("key") String key,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
