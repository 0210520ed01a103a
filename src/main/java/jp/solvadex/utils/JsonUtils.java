package jp.solvadex.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;
import java.security.InvalidParameterException;

public class JsonUtils {
    public static final String TAG = JsonUtils.class.getSimpleName();
    public static final String ERR_PARAM = "jsonString is null.";

    /**
     * One mapper is shared by all calls. Each call reconfigures it, so a setting made in one
     * method also affects later calls of the others.
     */
    static ObjectMapper mapper = new ObjectMapper();

    public static String toString(Object obj) throws IOException {
        // With snake_case naming, a field userName is written as "user_name".
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        return mapper.writeValueAsString(obj);
    }

    /**
     * Method of jsonString to specify the class that you want to convert to the object
     * @param jsonString : json
     * @param clazz : target class
     * @throws IOException
     */
    public static <T> T toObject(String jsonString, Class<T> clazz) throws IOException {
        // Null input throws an unchecked InvalidParameterException, not IOException. Callers
        // catching only IOException will not catch it.
        if(jsonString == null) throw new InvalidParameterException(ERR_PARAM);

        // configure deserialization features
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

        // Unknown JSON keys are skipped, so extra keys in the input do not cause an error.
        return mapper.readValue(jsonString, clazz);
    }

    /**
     * ジェネリック型用のメソッド.
     * Jsonからオブジェクトへの変換. method to convert from json to object
     * @param jsonString : json
     * @param valueTypeRef : target type
     * @throws IOException
     */
    public static <T> T toObject(String jsonString, TypeReference<T> valueTypeRef) throws IOException {
        // The TypeReference keeps generic element types, e.g. List<Foo>, which a Class argument
        // cannot.
        if(jsonString == null) throw new InvalidParameterException(ERR_PARAM);

        // configure deserialization features
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

        return mapper.readValue(jsonString, valueTypeRef);
    }
}
