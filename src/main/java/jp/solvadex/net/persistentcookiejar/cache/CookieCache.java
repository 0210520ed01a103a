/*
 * Iterable cookie collection that can take cookies in bulk or be emptied.
 */
package jp.solvadex.net.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);
    void clear();
}
