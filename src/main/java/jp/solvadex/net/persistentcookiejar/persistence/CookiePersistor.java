/*
 * Storage contract for cookies: load all of them, save or remove given ones, or wipe everything.
 */
package jp.solvadex.net.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/** Cookieを永続化するためのinterface */
public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
