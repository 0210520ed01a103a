/*
 * Retrofit contract for the reminder lookup: a form-encoded POST to getReminderResult whose JSON
 * reply Gson maps to Reminder.
 */
package jp.solvadex.net.api;

import jp.solvadex.model.Reminder;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ReminderApiIF {
    /**
     * The trailing slash makes Retrofit append getReminderResult to this path instead of replacing
     * its last segment.
     */
    String BASE_URL = "https://app.example/api/pass-reminders/";

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("getReminderResult")
    Call<Reminder> index(
            @Field("email") String email,
            @Field("os") int os,
            @Field("app_version") String app_version
    );
}
