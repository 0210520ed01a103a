/*
 * Drives WebViewActivity on its own, launched with a URL extra. The tests check how its
 * WebViewClient routes links, that a recreated activity reloads its own URL, and how its
 * WebChromeClient answers script confirms through an AlertDialog. They also check how a download
 * shows a toast and then asks for the storage permission. Before each test MyApp gets a session
 * cookie and the CookieManager is emptied, so no cookie carries over from an earlier test.
 */
package jp.solvadex.WebView;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.solvadex.AppDriver;
import jp.solvadex.MyApp;
import jp.solvadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The page every test opens; the link tests compare other URLs on the same host with it.
     */
    private static final String PAGE = "https://portal.example/questionnaires/answer/3?app=2";

    @Before
    public void session() {
        // Given in Set-Cookie form, with attributes after the name and value.
        MyApp.setCookie("SID=s1; Path=/; HttpOnly");
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static WebViewActivity open(String url) {
        // The activity reads the address to load from the WebViewActivity.URL extra.
        return AppDriver.launch(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL, url));
    }

    /**
     * Taps a button of the newest dialog, then idles so the click's work has run before the test
     * asserts. The cast throws if the newest dialog is not a support AlertDialog.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle();
    }

    @Test
    public void urlRules() {
        WebViewActivity page = open(PAGE);
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pair is a URL and the dialog text it should bring up: the board list after a thread
        // is created, and the page shown after one is deleted.
        String[][] dialogs = {{"https://portal.example/boards?app=2&user_id=1&department_id=1", "スレッドを作成しました"},
                {"https://portal.example/boards/delete-complete?app=2", "スレッドを削除しました"}};
        for (String[] d : dialogs) {
            assertTrue(client.shouldOverrideUrlLoading(web, d[0]));
            AppDriver.idle();
            // Only the first dialog text is compared, and the check runs after idling so the
            // dialog is already showing.
            assertEquals(d[1], AppDriver.dialogTexts().get(0));
        }
        // False leaves a detail page on the same host to load in this WebView, and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.example/boards/detail/3?app=2"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // A link to another host is claimed and handed to ACTION_VIEW with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.outside.example/news"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.outside.example/news", outside.getDataString());
        // A link that no installed app opens does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The link is still claimed (true), but no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "unknown-app://open"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aRebuiltPageShowsItsOwnUrlAfterAnotherPageOpenedAndALeftPageAsksNothing() {
        // The first page is kept in a controller so it can be recreated after a second
        // WebViewActivity has opened.
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL, PAGE)).setup();
        open("https://portal.example/boards/detail/3?app=2");
        first.recreate();
        WebView web = first.get().findViewById(R.id.webView);
        // The rebuilt first page must load PAGE, not the detail URL of the activity opened after
        // it.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // Leaving before the storage permission is asked for asks nothing.
        shadowOf(web).getDownloadListener().onDownloadStart("https://portal.example/files/download/4", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1024);
        // The test has no assertion after this: it passes as long as the delayed work after the
        // download throws nothing once the activity is destroyed.
        first.pause().stop().destroy();
        // 2500 ms covers the delay between the toast and the permission request, the same wait
        // used in scriptConfirmAndDownloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    @Test
    public void scriptConfirmAndDownloads() {
        WebViewActivity page = open(PAGE);
        WebView web = page.findViewById(R.id.webView);
        // A one-element array lets the JsResult callback record the answer from inside the lambda.
        boolean[] confirmed = {false};
        // True means the chrome client shows its own dialog for the script's question.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, PAGE, "予約投稿しますか？", new JsResult(r -> confirmed[0] = r.getResult())));
        assertTrue(AppDriver.dialogTexts().contains("予約投稿しますか？"));
        button(Dialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        // A confirmed question also reloads the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        JsResult declined = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, PAGE, "削除しますか？", declined);
        button(Dialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(declined).wasCancelled());
        // Still 1: a declined question cancels the result and does not reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The back key or a tap outside cancels the dialog, and so the script's question.
        JsResult closed = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, PAGE, "削除しますか？", closed);
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle();
        assertTrue(shadowOf(closed).wasCancelled());

        // A download first shows the file_access_conf toast and asks for the permission only after
        // a delay.
        String file = "https://portal.example/files/download/4";
        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 1024);
        assertEquals(page.getString(R.string.file_access_conf), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by calling the activity's result callback directly with the
        // request code it asked with.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(page.getString(R.string.file_access_OK), ShadowToast.getTextOfLatestToast());
    }
}
