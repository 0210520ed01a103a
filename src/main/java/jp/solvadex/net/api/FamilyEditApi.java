/*
 * Pairs a lenient Gson converter with the family-edit base URL, and keeps static RequestBody and
 * MultipartBody.Part slots whose types match the parts of FamilyEditApiIF.index.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 家族編集API
 */

public class FamilyEditApi {
    public static final String TAG = "FamilyEditApi";
    private static final int OS = 2;

    /**
     * Each slot is static, so its value is process-wide and shared by every caller.
     */
    private static RequestBody id;
    private static RequestBody name;
    private static RequestBody relation;
    private static RequestBody gender;
    private static RequestBody birthYear;
    private static RequestBody birthMonth;
    private static RequestBody birthDay;
    private static RequestBody joinMonth;

    private static MultipartBody.Part userImage;

    /**
     * Lenient parsing lets a Family reply convert even when its JSON is not strictly valid.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    private static String getBaseUrl() {
        return FamilyEditApiIF.BASE_URL;
    }
}
