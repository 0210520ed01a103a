/*
 * Checks a Retrofit converter factory that wraps Gson's: the converter it gives for Login turns an
 * empty response body into null, parses a JSON object into a Login, and still lets Gson's syntax
 * error through for JSON of the wrong shape.
 */
package jp.solvadex.net;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;

import jp.solvadex.model.login.Login;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EmptyJsonWrapperGsonConverterFactoryTest {
    /**
     * The Retrofit instance is there only because responseBodyConverter takes one, and
     * Retrofit.Builder refuses to build without a base URL.
     */
    private final Converter<ResponseBody, ?> converter = new EmptyJsonWrapperGsonConverterFactory(GsonConverterFactory.create())
            .responseBodyConverter(Login.class, new Annotation[0], new Retrofit.Builder().baseUrl("http://localhost/").build());

    private static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.parse("application/json"), json);
    }

    @Test
    public void emptyBodyGivesNullAndJsonIsParsed() throws Exception {
        // The same converter serves both cases, so an empty body is handled without losing normal
        // parsing.
        assertNull(converter.convert(body("")));
        assertEquals("k1", ((Login) converter.convert(body("{\"status\":\"200\",\"key\":\"k1\",\"user_id\":3}"))).getKey());
    }

    @Test(expected = JsonSyntaxException.class)
    public void badJsonStillFails() throws Exception {
        // A JSON array where an object is expected is not treated like an empty body, so Gson's
        // JsonSyntaxException reaches the caller.
        converter.convert(body("[\"200\"]"));
    }
}
