/*
 * Holds the lenient Gson converter setup and the base URL lookup for the account-settings
 * multipart upload in AccountSettingApiIF, with static slots for a user id, two colors and an
 * image part.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountSettingApi {

    public static final String TAG = "AccountSettingApi";
    private static final int OS = 2;

    // API: 入力値
    private static RequestBody userId;
    private static RequestBody color1;
    private static RequestBody color2;
    private static MultipartBody.Part img;

    /**
     * Lenient Gson accepts loosely formed JSON that strict parsing would reject.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    private static String getBaseUrl() {
        return AccountSettingApiIF.BASE_URL;
    }

}
