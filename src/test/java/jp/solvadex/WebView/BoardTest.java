/*
 * Checks the board tab of the main screen against the backend server that AppDriver starts. Each
 * test logs in, waits until MyApp knows the user's department and switches to the dashboard tab.
 * It then drives the WebViewClient of the tab's WebView by hand instead of loading pages. The
 * first test follows a thread link into a WebViewActivity and checks the session cookie and the
 * page title it shows. The second sends a login URL and expects the app to log the user out.
 */
package jp.solvadex.WebView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Kept so a test can read the server's tables, such as the cookie stored in api_keys at login.
     */
    private BackendServer server;

    @Before
    public void startServer() {
        // Runs before each test, so every test has a server to log in against.
        server = AppDriver.startServer();
    }

    /** A tap on a link, as the WebView hands it to shouldOverrideUrlLoading. */
    static WebResourceRequest tap(String url) {
        // Reports a main-frame GET with a user gesture, no headers and no redirect, so the client
        // sees an ordinary tap on a link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebView openBoard(NavigationActivity main) {
        // The board URL carries department_id, so the tab is opened only once MyApp holds
        // department 1. Integer.valueOf(1).equals gives false rather than throwing while the id is
        // still null.
        AppDriver.waitFor("the user's department", () -> Integer.valueOf(1).equals(MyApp.getDepartmentId()));
        AppDriver.click(main.findViewById(R.id.navigation_dashboard));
        // The tab puts a WebViewNavigationFragment into container_content; the cast throws if
        // another fragment is there.
        WebViewNavigationFragment board = (WebViewNavigationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        return board.getView().findViewById(R.id.webView);
    }

    @Test
    public void boardTabShowsTheUsersBoardAndOpensOtherPagesInTheBrowser() {
        NavigationActivity main = AppDriver.login();
        WebView web = openBoard(main);
        // The user's and department's ids, both 1 here, end up as user_id and department_id in the
        // board URL.
        String start = "https://service.example/boards?app=2&user_id=1&department_id=1";
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page start is reported by hand, since nothing is loaded, and the action bar title is
        // checked after it.
        client.onPageStarted(web, start, null);
        assertEquals("掲示板", main.getSupportActionBar().getTitle());

        String thread = "https://service.example/boards/detail/2?app=2&user_id=1&department_id=1";
        // True means the client takes the link over itself, here by starting a WebViewActivity
        // that AppDriver.follow picks up.
        assertTrue(client.shouldOverrideUrlLoading(web, tap(thread)));
        WebViewActivity page = AppDriver.follow(main, WebViewActivity.class);
        WebView pageWeb = page.findViewById(R.id.webView);
        assertEquals(thread, shadowOf(pageWeb).getLastLoadedUrl());
        // The session cookie the server stored at login must be sent to the thread page as
        // SID=<that value>.
        String sid = server.table("api_keys").get(0).get("cookie").getAsString();
        assertEquals("SID=" + sid, CookieManager.getInstance().getCookie(thread));
        shadowOf(pageWeb).getWebViewClient().onPageStarted(pageWeb, thread, null);
        // A WebView whose getTitle returns a fixed title. The expected action bar title keeps only
        // the part before "|", trailing space included: "新しい制度について | Sample Portal" becomes
        // "新しい制度について ".
        shadowOf(pageWeb).getWebViewClient().onPageFinished(new WebView(page) {
            @Override
            public String getTitle() {
                return "新しい制度について | Sample Portal";
            }
        }, thread);
        assertEquals("新しい制度について ", page.getSupportActionBar().getTitle());
    }

    @Test
    public void loginOrLogoutPageLogsTheUserOut() {
        NavigationActivity main = AppDriver.login();
        WebView web = openBoard(main);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The return value is left unchecked; what counts is that LoginActivity starts, the main
        // screen finishes and the stored key is gone.
        client.shouldOverrideUrlLoading(web, tap("https://app.example/login?redirect=%2Fboards"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // getString gives the default null only when LoginData holds no "key" entry.
        assertNull(main.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("key", null));
    }
}
