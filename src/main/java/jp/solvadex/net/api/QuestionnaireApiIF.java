/*
 * Declares the form-encoded POST to the questionnaires index, converting the JSON reply into
 * Questionnaire.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.questionnaire.Questionnaire;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface QuestionnaireApiIF {
    public static final String BASE_URL = "https://app-backend.example/api/questionnaires/";

    /**
     * Sends key, os and app_version as form fields.
     */
    @Headers("Accept: application/json" )
    @FormUrlEncoded
    @POST("index")
    Call<Questionnaire> index(@Field("key") String key, @Field("os") int os, @Field("app_version") String appVersion);
}
