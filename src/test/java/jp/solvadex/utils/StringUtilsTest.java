/*
 * Pins down StringUtils' edge behaviour: what counts as blank, how splitting treats regex
 * characters and empty separators, and what replacing, converting and formatting give on null or
 * malformed input.
 */
package jp.solvadex.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void blankMeansNullEmptyOrWhitespaceOnly() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t\n"));
        // The no-break space U+00A0 is not treated as blank.
        assertFalse(StringUtils.isBlank("\u00a0"));
        assertTrue(StringUtils.isNotBlank("  bob  "));
        // isNotEmpty only checks length, so a lone space passes although it is blank.
        assertTrue(StringUtils.isNotEmpty(" "));
    }

    @Test
    public void splitEscapesALonePeriodAndSplitsPerCharOnEmpty() {
        // A lone "." is taken literally; read as the regex any-character, it would leave no parts.
        assertArrayEquals(new String[] {"1", "0", "4"}, StringUtils.splitToArray("1.0.4", "."));
        assertArrayEquals(new String[] {"a", "b", "c"}, StringUtils.splitToArray("abc", ""));
        // Trailing empty parts are dropped, and empty input gives null rather than an empty list.
        assertEquals(Arrays.asList("a", "b"), StringUtils.splitToList("a,b,,", ","));
        assertNull(StringUtils.splitToList("", ","));
    }

    @Test
    public void replaceAndConvertFallBackOnBadInput() {
        // Pattern and replacement are literal: "." is not any-character, "$5" is not a group
        // reference and "\\" is not an escape, unlike String.replaceAll.
        assertEquals("1+1=2", StringUtils.replaceAll("1.1=2", ".", "+"));
        assertEquals("price: $5", StringUtils.replaceAll("price: P", "P", "$5"));
        assertEquals("C:\\dir", StringUtils.replaceAll("C:/dir", "/", "\\"));
        // An empty pattern changes nothing; null text gives "" unless the pattern is null too,
        // when the replacement itself comes back.
        assertEquals("abc", StringUtils.replaceAll("abc", "", "x"));
        assertEquals("", StringUtils.replaceAll(null, "a", "x"));
        assertEquals("x", StringUtils.replaceAll(null, null, "x"));
        assertEquals(Integer.valueOf(7), StringUtils.toInteger("+7"));
        // "1.5" is not an integer and gives the default 0; the two-argument form lets the caller
        // pick it, as -1 here.
        assertEquals(Integer.valueOf(0), StringUtils.toInteger("1.5"));
        assertEquals(Integer.valueOf(-1), StringUtils.toInteger(null, -1));
        assertEquals("aXc", StringUtils.replaceAt("abc", 1, "X"));
        // Index 3, one past the end, leaves the text unchanged rather than appending.
        assertEquals("abc", StringUtils.replaceAt("abc", 3, "X"));
        assertTrue(StringUtils.isSame(null, null));
        assertFalse(StringUtils.isSame("a", null));
        // Positive numbers get an explicit plus sign and grouping commas: 1234 gives +1,234.
        assertEquals("+1,234", StringUtils.formatStringWithSign(1234));
        // null maps to "", not to the text "null" that String.valueOf gives.
        assertEquals("", StringUtils.valueOf(null));
    }
}
