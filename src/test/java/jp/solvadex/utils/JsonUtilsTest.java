/*
 * Checks JsonUtils' Jackson mapping: snake_case keys map to camelCase fields and back, keys with
 * no field are ignored, generic lists are read through a TypeReference, and null input is refused
 * with InvalidParameterException.
 */
package jp.solvadex.utils;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;

import java.security.InvalidParameterException;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsonUtilsTest {
    public static class Staff {
        public String staffName;
        public int departmentId;
    }

    @Test
    public void convertsSnakeCaseBothWaysAndSkipsUnknownKeys() throws Exception {
        Staff staff = JsonUtils.toObject("{\"staff_name\":\"佐藤\",\"department_id\":3,\"extra\":1}", Staff.class);
        assertEquals("佐藤", staff.staffName);
        assertEquals(3, staff.departmentId);
        // Only the two fields come back, in declaration order, with the non-ASCII name unescaped;
        // extra is gone because Staff has no field for it.
        assertEquals("{\"staff_name\":\"佐藤\",\"department_id\":3}", JsonUtils.toString(staff));

        // The anonymous TypeReference subclass keeps List<Staff> at runtime, so the elements
        // become Staff objects rather than maps.
        List<Staff> list = JsonUtils.toObject("[{\"staff_name\":\"a\"},{\"staff_name\":\"b\"}]", new TypeReference<List<Staff>>() {});
        assertEquals("b", list.get(1).staffName);
    }

    @Test(expected = InvalidParameterException.class)
    public void nullInputIsRefused() throws Exception {
        JsonUtils.toObject(null, Staff.class);
    }
}
