package jp.solvadex.net.api;

import jp.solvadex.model.inquiry.Inquiry;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * お問い合わせAPI
 */

public interface InquiryApiIF {

    /**
     * Must end with a slash for Retrofit. The path send is appended, giving inquiries/send, and
     * the inquiry text goes URL-encoded in the form body.
     */
    String BASE_URL = "https://app.example/api/inquiries/";

    /**
     * お問い合わせAPI
     * @param key String 認証キー
     * @param inquiry String お問い合わせ内容
     * @param os int OS値
     * @param app_version String APP値
     * @return call<Inquiry>
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("send")
    Call<Inquiry> index (
            @Field("key") String key,
            @Field("inquiry") String inquiry,
            @Field("os") int os,
            @Field("app_version") String app_version
    );

}
