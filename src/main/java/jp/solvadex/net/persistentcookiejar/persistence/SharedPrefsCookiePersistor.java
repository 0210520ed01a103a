/*
 * Stores each cookie in a private SharedPreferences file as its origin URL, a newline, and its
 * Set-Cookie text, and rebuilds it by parsing that text against the origin. Keys join origin and
 * name, so saving a cookie with the same scheme, domain, path and name overwrites the earlier
 * entry, and removeAll computes the same key. Writes go through apply(), which updates memory at
 * once and writes to disk in the background.
 */
package jp.solvadex.net.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.solvadex.net.AppApi;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * CookiePersistor over the SharedPreferences file named by AppApi.getCookieFileName(). Each cookie
 * is stored in its Set-Cookie form under a key made of scheme, domain, path and name.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(AppApi.getCookieFileName(), Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : sharedPreferences.getAll().values()) {
            // The string is split at the first newline only: the origin holds none, so the rest is
            // the whole cookie text. Every stored value must be a String in saveAll's form.
            String[] parts = ((String) value).split("\n", 2);
            // Cookie.parse returns null for text it rejects; such entries are skipped but stay
            // stored.
            Cookie cookie = Cookie.parse(HttpUrl.parse(parts[0]), parts[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), origin(cookie) + "\n" + cookie.toString());
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    private static String origin(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
    }

    private static String key(Cookie cookie) {
        return origin(cookie) + "|" + cookie.name();
    }
}
