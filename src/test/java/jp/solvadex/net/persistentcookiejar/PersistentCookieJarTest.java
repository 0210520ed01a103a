/*
 * Exercises the cookie jar that AppApi.newCookieManager builds. Cookies with an expiry that one
 * jar saves show up in jars from later calls, so they are kept in storage the jars share, while
 * session cookies stay in the jar that got them. A cookie saved again under the same name replaces
 * the stored one. clearSession drops only session cookies. Saving an already expired cookie
 * removes the stored one, and clear empties the shared storage. The second test first overwrites
 * whatever SID the first left in storage.
 */
package jp.solvadex.net.persistentcookiejar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solvadex.net.AppApi;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {
    private static final HttpUrl URL = HttpUrl.parse("https://app.example/api/users/login");
    /**
     * One day in milliseconds (86,400,000), the unit Cookie.Builder.expiresAt takes.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * With a null expiry expiresAt is never set, so OkHttp builds a session cookie (persistent()
     * is false).
     */
    private static Cookie cookie(String name, String value, Long expiresAt) {
        Cookie.Builder builder = new Cookie.Builder().name(name).value(value).hostOnlyDomain("app.example").path("/");
        if (expiresAt != null) builder.expiresAt(expiresAt);
        return builder.build();
    }

    /**
     * Turns the cookies the jar would send to URL into sorted name=value strings, so assertions
     * don't depend on the jar's order.
     */
    private static List<String> sent(ClearableCookieJar jar) {
        List<String> pairs = new ArrayList<>();
        for (Cookie cookie : jar.loadForRequest(URL)) pairs.add(cookie.name() + "=" + cookie.value());
        pairs.sort(null);
        return pairs;
    }

    @Test
    public void persistentCookiesOutliveTheJarAndANewerOneReplacesTheOlder() {
        long later = System.currentTimeMillis() + DAY;
        // This jar is dropped at once, and only what it persisted can reach the next jar, so TMP,
        // a session cookie, is expected to vanish.
        AppApi.newCookieManager().saveFromResponse(URL, Arrays.asList(cookie("SID", "a", later), cookie("TMP", "s", null)));

        ClearableCookieJar reloaded = AppApi.newCookieManager();
        assertEquals(Arrays.asList("SID=a"), sent(reloaded));

        reloaded.saveFromResponse(URL, Arrays.asList(cookie("SID", "b", later)));
        assertEquals(Arrays.asList("SID=b"), sent(reloaded));
        // A third jar also sees b, so the replacement reached storage and not only the jar's
        // memory.
        assertEquals(Arrays.asList("SID=b"), sent(AppApi.newCookieManager()));
    }

    @Test
    public void clearSessionKeepsPersistentCookiesAndExpiredOnesAreDropped() {
        ClearableCookieJar jar = AppApi.newCookieManager();
        long now = System.currentTimeMillis();
        // OLD expires one second from now: still live when read straight away, and later used to
        // show deletion by a past expiry.
        jar.saveFromResponse(URL, Arrays.asList(cookie("SID", "a", now + DAY), cookie("TMP", "s", null), cookie("OLD", "x", now + 1000)));
        assertEquals(Arrays.asList("OLD=x", "SID=a", "TMP=s"), sent(jar));

        jar.clearSession();
        assertEquals(Arrays.asList("OLD=x", "SID=a"), sent(jar));

        // Saving the same name with an expiry in the past removes OLD from this jar and from
        // storage, as a fresh jar shows.
        jar.saveFromResponse(URL, Arrays.asList(cookie("OLD", "x", now - 1000)));
        assertEquals(Arrays.asList("SID=a"), sent(jar));
        assertEquals(Arrays.asList("SID=a"), sent(AppApi.newCookieManager()));

        // After clear a fresh jar loads nothing, so clear also empties the shared storage.
        jar.clear();
        assertEquals(new ArrayList<String>(), sent(AppApi.newCookieManager()));
    }
}
