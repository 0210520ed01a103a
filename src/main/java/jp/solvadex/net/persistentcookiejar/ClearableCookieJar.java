/*
 * OkHttp CookieJar with extra clear() and clearSession() calls for emptying it.
 */
package jp.solvadex.net.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clear();
    void clearSession();
}
