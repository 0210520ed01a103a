/*
 * Holds the converter setup and base URL lookup for the multipart family-add upload in
 * FamilyAddApiIF, with static slots for a name, relation, gender, birth date parts, join month and
 * image part.
 */
package jp.solvadex.net.api;

import com.google.gson.GsonBuilder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class FamilyAddApi {

    public static final String TAG = "FamilyAddApi";
    private static final int OS = 2;

    // API: 入力値
    private static RequestBody name;
    private static RequestBody relation;
    private static RequestBody gender;
    private static RequestBody birthYear;
    private static RequestBody birthMonth;
    private static RequestBody birthDay;
    private static RequestBody joinMonth;
    private static MultipartBody.Part userImage;

    /**
     * Lenient Gson lets the Family reply convert even when its JSON is loosely formed.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    private static String getBaseUrl() {
        return FamilyAddApiIF.BASE_URL;
    }

}
