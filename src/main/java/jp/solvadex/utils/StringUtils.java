package jp.solvadex.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvadex.AppLog;
import jp.solvadex.Const;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most helpers here return EMPTY or null on null input instead of throwing.
 */
public class StringUtils {
    public static final String TAG = StringUtils.class.getSimpleName();

    public static final String EMPTY = "";
    public static final int INDEX_NOT_FOUND = -1;
    public static final String ESCAPE_SEQ = "\\";
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String CRLF = Const.CRLF;
    public static final String SPACE = " ";
    public static final String NULL = "null";

    // ----------------------------------------------------------------------
    // _strings
    // ----------------------------------------------------------------------

    // ------
    // _判定系
    // ------
    /**
     * Checks if a CharSequence is empty ("") or null.
     *
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     *
     * It does not trim the CharSequence.
     * That functionality is available in isBlank().
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(CharSequence cs) {
        return (cs == null) || (cs.length() == 0);
    }

    /**
     * Checks if a CharSequence is not empty ("") and not null.
     *
     * StringUtils.isNotEmpty(null)      = false
     * StringUtils.isNotEmpty("")        = false
     * StringUtils.isNotEmpty(" ")       = true
     * StringUtils.isNotEmpty("bob")     = true
     * StringUtils.isNotEmpty("  bob  ") = true
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is not empty and not null
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Checks if a CharSequence is whitespace, empty ("") or null.
     *
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace
     */
    public static boolean isBlank(CharSequence cs) {
        if(isEmpty(cs)) return true;

        // 空白文字しかない場合も空とみなす
        for (int i = 0; i < cs.length(); i++) {
            // Character.isWhitespace counts tabs and line breaks but not the non-breaking space
            // U+00A0, so such a string is not blank.
            if (Character.isWhitespace(cs.charAt(i)) == false) return false;
        }
        return true;
    }

    /**
     * <p>Checks if a CharSequence is not empty (""), not null and not whitespace only.</p>
     *
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param cs  the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is
     *  not empty and not null and not whitespace
     */
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    // ------
    // _変換系
    // ------
    public static List<String> splitToList(String s, @NotNull String regex){
        String[] array = splitToArray(s, regex);
        // Null or empty input gives null, not an empty list. The list is fixed-size, so add and
        // remove throw.
        return array != null ? Arrays.asList(array) : null;
    }

    public static String[] splitToArray(String s, @NotNull String regex){
        String[] result = null;

        // Null or empty s yields null.
        if(isNotEmpty(s)) {
            // ピリオド処理
            if(isSame(regex,".")){
                // Only a lone "." is escaped. Other separators are still regex, e.g. "|" matches
                // the empty string, so "a|b" splits into "a", "|", "b".
                regex = "\\.";
            }

            // 一文字ずつ
            if(isSame(regex,EMPTY)){
                // An empty separator gives one string per char, e.g. "abc" becomes "a", "b", "c".
                int len = s.length();
                result = new String[len];
                for (int i=0; i< len; i++) {
                    result[i] = String.valueOf(s.charAt(i));
                }
            }else{ // 通常のsplitを実行
                // String.split drops trailing empty parts: "a,b,," split on "," gives "a", "b".
                result = s.split(regex);
            }
        }
        return result;
    }

    /**
     * Replaces all occurrences of substring.
     * <br/>text is null or empty -> return afterText if text equals beforeText, otherwise empty
     * <br/>beforeText is null or empty -> return text (not replace)
     * <br/>afterText is null  -> return text (not replace)
     * @param text
     * @param beforeText
     * @param afterText
     */
    public static String replaceAll(String text, String beforeText, @Nullable String afterText){
        String result = text;
        if(isNotEmpty(text)){
            if(isNotEmpty(beforeText) && afterText != null) {
                // Pattern.quote and Matcher.quoteReplacement make both texts literal, so a "$" or
                // "\" in afterText is inserted as it is.
                result = text.replaceAll(Pattern.quote(beforeText), Matcher.quoteReplacement(afterText));
            }
        }else{
            // text is null or empty
            result = isSame(text, beforeText) ? afterText : EMPTY;
        }
        return result;
    }

    public static String valueOf(Object o){
        try {
            // The catch also covers exceptions thrown by the object's own toString.
            return o != null ? String.valueOf(o) : EMPTY;
        }catch (Exception e){
            AppLog.e(TAG + e.toString());
            return EMPTY;
        }
    }

    public static String toString(CharSequence cs){
        return isNotEmpty(cs) ? valueOf(cs) : EMPTY;
    }

    public static Integer toInteger(String s, Integer def) {
        try {
            // Null, blank, "1.5", " 5" or values outside the int range return def and log an
            // error. A leading "+" is accepted.
            return Integer.parseInt(s);
        } catch (Exception e) {
            AppLog.e(TAG + e.toString());
            return def;
        }
    }

    public static Integer toInteger(String s) {
        // Failure returns 0, so "0" and "abc" give the same result.
        return toInteger(s, 0);
    }

    public static boolean isSame(String a, String b){
        // Null-safe equality: two nulls are equal, and one null is never equal to a string.
        return (a == null && b ==null) ? true : (((a == null) ? false : (b == null) ? false : a.equals(b)));
    }

    /**
     * 数値をカンマ区切りにして,プラスかマイナスの符号も追加してStringを生成.
     * 渡された値がnullの場合はブランク。
     * ex)+1,234,567,890 or -1,234,567,890
     * @param num
     */
    public static String formatStringWithSign(Integer num){
        String returnText = EMPTY;
        if(num != null) {
            DecimalFormat df = new DecimalFormat();
            // 1234567 gives "+1,234,567", -1234 gives "-1,234" and 0 gives "+0". The separator
            // symbol follows the default locale.
            df.applyPattern("+###,###,###,###;-###,###,###,###");
            returnText = df.format(num);
        }
        return returnText;
    }

    /**
     * 数値をデフォルトロケールの通貨表記にしてStringを生成.
     * 渡された値がnullの場合はブランク。
     * @param num
     */
    public static String formatStringWithCurrency(Integer num){
        String returnText = EMPTY;
        // The currency follows the default locale, not always yen.
        if(num != null) returnText = NumberFormat.getCurrencyInstance().format(num);
        return returnText;
    }

    // ------
    // _その他
    // ------
    public static <T> ArrayList<T> toArrayList(T[] array){
        ArrayList<T> arrayList;
        if(array != null){
            // Copies into a mutable ArrayList. A null array gives null.
            arrayList = new ArrayList<T>(Arrays.asList(array));
        }else{
            arrayList = null;
        }
        return arrayList;
    }

    public static String replaceAt(String str, int index, CharSequence replacement){
        String result = str;
        // Null or empty str is returned unchanged.
        if(isNotEmpty(str)) {
            // 文字列を一文字ずつ分割
            int length = str.length();
            String[] splittedArray = new String[length + 1];
            for(int i=0; i<length; i++){
                splittedArray[i] = String.valueOf(str.charAt(i));
            }

            // 文字指定
            if(index >= 0 && index < length) splittedArray[index] = replacement.toString();

            // 文字列再生成
            String replaceStr = EMPTY;
            for(int i=0; i<length; i++){
                replaceStr += splittedArray[i];
            }
            result = replaceStr;
        }
        return result;
    }


}
