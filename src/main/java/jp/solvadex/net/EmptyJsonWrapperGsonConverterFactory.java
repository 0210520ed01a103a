/*
 * Wraps a GsonConverterFactory for Retrofit. Request bodies use the wrapped factory unchanged.
 * Response bodies go through the wrapped converter, except that an EOFException, which Gson raises
 * when the body holds no JSON value, is turned into a null result.
 */
package jp.solvadex.net;

import java.io.EOFException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// 空のJSONを許可する
public class EmptyJsonWrapperGsonConverterFactory extends Converter.Factory {
    private final GsonConverterFactory mGsonConverterFactory;

    public EmptyJsonWrapperGsonConverterFactory(GsonConverterFactory gsonConverterFactory) {
        mGsonConverterFactory = gsonConverterFactory;

    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return mGsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Fetched when Retrofit asks for the converter, not on each response; any exception from
        // convert other than EOFException still reaches the caller.
        final Converter<ResponseBody, ?> gsonConverter = mGsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
        return body -> {
            try {
                return gsonConverter.convert(body);
            } catch (EOFException e) {
                return null;
            }
        };
    }
}
