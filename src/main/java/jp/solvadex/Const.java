/*
 * Shares the carriage-return and line-feed pair as one line-break constant.
 */
package jp.solvadex;

public class Const {
    public static final String CRLF = "\r\n";
}
