/*
 * Sends a user's inquiry text to the server with a form-encoded POST and logs the outcome.
 * asyncExec takes the text as a parameter, reads the auth key, builds an InquiryApiIF proxy with a
 * lenient Gson converter, logs the text, and enqueues the call so that it returns before any
 * reply. onResponse logs the Inquiry status on 2xx, or the headers, code and error body otherwise;
 * onFailure logs transport or conversion errors.
 */
package jp.solvadex.net.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.model.inquiry.Inquiry;
import jp.solvadex.net.AppApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * お問い合わせAPI
 */

public class InquiryApi {
    public static final String TAG = "InquiryApi";
    /**
     * Posted as os=2 with every inquiry.
     */
    private static final int OS = 2;

    /**
     * Shadowed by asyncExec's parameter, which is the text that is sent. A null there would drop
     * the field.
     */
    private static String inquiryText = "";

    /**
     * Lenient parsing affects only the reply; the request itself is form-encoded, not JSON.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    @SuppressWarnings("unused")
    public static void asyncExec(String inquiryText) {
        AppLog.d(TAG + ".asyncExec():{");

        String key = MyApp.getKey();


        // The proxy's index method posts to send, not index, because the interface maps this
        // method to that path.
        InquiryApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(InquiryApiIF.class);

        AppLog.d(TAG + ".asyncExec():" + inquiryText);
        // Form encoding percent-escapes reserved characters, so an & in the text becomes %26 and
        // cannot split the inquiry field.
        Call<Inquiry> call = api.index(key, inquiryText, OS, "1.0.4");
        call.enqueue(new Callback<Inquiry>() {
            @Override
            public void onResponse(Call<Inquiry> call, Response<Inquiry> response) {
                AppLog.d(TAG + ".asyncExec().onResponse():{" );
                if (response.isSuccessful()) {
                    // 成功した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".asyncExec().onResponse():headers_size=" + headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".asyncExec().onResponse():headers="+response.headers().toString());
                    }

                    // レスポンスのボディを取得
                    Inquiry body = response.body();
                    // Only the reply status is logged; the Inquiry body is not handed back to any
                    // caller.
                    AppLog.d(TAG + ".onResponse():status=" + body.getStatus());

                } else {
                    // 失敗した場合
                    int headerSize = response.headers().size();
                    AppLog.d(TAG + ".onResponse():headers_size="+headerSize);
                    if (headerSize > 0) {
                        AppLog.d(TAG + ".onResponse():headers="+response.headers().toString());
                    }
                    AppLog.d(TAG + ".onResponse():error:response="+response.toString());
                    AppLog.d(TAG + ".onResponse():error:code="+response.code());
                    try {
                        // string() drains the error body; an IOException while reading is logged
                        // at error level in place of this debug line.
                        AppLog.d(TAG + ".onResponse():error:errorBody="+response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException="+e.getMessage());
                    }
                }
                AppLog.d(TAG + ".asyncExec().onResponse():}" );
            }

            @Override
            public void onFailure(Call<Inquiry> call, Throwable tx) {
                AppLog.d(TAG + ".asyncExec().onFailure():{" );
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + tx.getMessage());
                AppLog.d(TAG + ".asyncExec().onFailure():}" );
            }
        });
        AppLog.d(TAG + ".asyncExec():}" );
    }

    private static String getBaseUrl() {
        return InquiryApiIF.BASE_URL;
    }
}
