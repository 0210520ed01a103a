/*
 * Wraps an OkHttp Cookie so that equality and hashing depend only on its name, domain, path,
 * secure and hostOnly values, ignoring its value and expiry. decorateAll wraps a whole collection,
 * and getCookie returns the wrapped object. Two cookies that differ only in value therefore
 * compare equal, so one can replace the other in hash-based sets or maps.
 */
package jp.solvadex.net.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Cookieを name, domain, path, secure, hostOnly の5項目で識別するためのラッパー。
 */
class IdentifiableCookie {
    private Cookie cookie;

    static List<IdentifiableCookie> decorateAll(Collection<Cookie> cookies) {
        // The list is sized to the input so it never grows, and its order follows the collection's
        // iterator.
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    Cookie getCookie() {
        return cookie;
    }

    /**
     * equals判定は次の5つの項目で判定を行う。
     *   HttpCookie.name,HttpCookie.domain,HttpCookie.path,HttpCookie.secure,HttpCookie.hostOnly。
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof IdentifiableCookie)){
            return false;
        }
        IdentifiableCookie that = (IdentifiableCookie) obj;
        return (that.cookie.name().equals(this.cookie.name())
                && that.cookie.domain().equals(this.cookie.domain())
                && that.cookie.path().equals(this.cookie.path())
                && that.cookie.secure() == this.cookie.secure()
                && that.cookie.hostOnly() == this.cookie.hostOnly()
        );
    }

    /**
     * hashの生成も次の5つの項目で行う。
     *   HttpCookie.name,HttpCookie.domain,HttpCookie.path,HttpCookie.secure,HttpCookie.hostOnly。
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        // A true flag adds 0 and a false flag adds 1; this only has to agree with equals, which
        // compares the same five fields.
        hash = 31 * hash + (cookie.secure()?0:1);
        hash = 31 * hash + (cookie.hostOnly()?0:1);
        return hash;
    }
}
