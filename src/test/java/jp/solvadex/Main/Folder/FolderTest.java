/*
 * Checks the shared folder screens against a backend server started in each test: the folder list
 * in the main screen, the file list in its own activity, the web view that opens a file and the
 * download it starts. The list helper waits for a row count and then compares every text in the
 * screen's view, so the rows and any other visible text must all match in order. Two tests release
 * held answers late, one after the user moved on through the drawer and one after the file
 * activity was destroyed.
 */
package jp.solvadex.Main.Folder;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.File.FileActivity;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared folders, a folder's files, and opening and downloading a file. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /** The screen's list, once it holds that many rows and shows them. */
    private static ListView list(Fragment screen, int rows, String... texts) {
        // The list comes from the fragment's own view, which must already exist.
        ListView list = screen.getView().findViewById(R.id.listView);
        AppDriver.waitFor("the list", () -> list.getCount() == rows);
        // Every text in the screen's view is compared, so an extra visible label also fails the
        // check.
        assertEquals(Arrays.asList(texts), AppDriver.texts(screen.getView()));
        return list;
    }

    @Test
    public void folderFilesAndDownload() {
        AppDriver.startServer();
        NavigationActivity main = AppDriver.login();
        AppDriver.idle();
        AppDriver.drawer(main, "共有フォルダ");
        Fragment folders = main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        // Three folders are listed, and tapping the first opens its files.
        list(folders, 3, "就業規則", "各種申請書", "空のフォルダ").performItemClick(null, 0, 0);

        FileActivity files = AppDriver.follow(main, FileActivity.class);
        Fragment fileList = files.getSupportFragmentManager().findFragmentById(R.id.container_content);
        // Position 1 picks the second file.
        list(fileList, 2, "就業規則.pdf", "給与規程.pdf").performItemClick(null, 1, 1);

        // The file opens in the web view at the detail address for that file's id.
        assertEquals("https://app.example/files/detail/2?app=2", shadowOf(files).peekNextStartedActivity().getStringExtra(WebViewActivity.URL));
        WebViewActivity browser = AppDriver.follow(files, WebViewActivity.class);
        ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.webView));
        String url = web.getLastLoadedUrl();
        assertEquals("https://app.example/files/detail/2?app=2", url);
        // The name=value pair before the first semicolon is what both the cookie manager and the
        // download header carry.
        String session = MyApp.getCookie().split(";")[0];
        assertEquals(session, CookieManager.getInstance().getCookie(url));

        // The storage permission asked for at the start was granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The web view's download listener is called directly, as if the page had started a
        // download with this disposition and type.
        web.getDownloadListener().onDownloadStart("https://app.example/files/download/2", "agent",
                "attachment; filename=\"pay.pdf\"", "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request is queued.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The request carries the session pair as its cookie header, followed by the page's user
        // agent.
        assertEquals("https://app.example/files/download/2 [Pair{cookie " + session + "}, Pair{User-Agent agent}]",
                request.getUri() + " " + request.getRequestHeaders());
    }

    @Test
    public void aRebuiltViewShowsTheListAndAnswersAfterLeavingShowNothing() {
        AppDriver.startServer();
        NavigationActivity main = AppDriver.login();
        AppDriver.settle();
        AppDriver.drawer(main, "共有フォルダ");
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment folders = fm.findFragmentById(R.id.container_content);
        list(folders, 3, "就業規則", "各種申請書", "空のフォルダ");
        // Detach then attach rebuilds the folder fragment's view, and the list must fill again.
        fm.beginTransaction().detach(folders).commitNow();
        fm.beginTransaction().attach(folders).commitNow();
        list(folders, 3, "就業規則", "各種申請書", "空のフォルダ").performItemClick(null, 0, 0);
        AppDriver.follow(main, FileActivity.class);

        // The answer, maintenance and then a failure, comes after the user went on to another screen.
        AppDriver.drawer(main, "ご意見");
        AppDriver.answersAfterLeaving(main, "共有フォルダ", "folders/index", "ご意見");
    }

    @Test
    public void anAnswerThatArrivesAfterTheUserLeftTheFilesShowsNothing() {
        BackendServer server = AppDriver.startServer();
        // The file list request is held before the activity is built, so its answer cannot arrive
        // while the screen is alive.
        CountDownLatch files = AppDriver.hold("files/index");
        ActivityController<FileActivity> left = Robolectric.buildActivity(FileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("folderId", 1)).setup();
        left.pause().stop().destroy();
        server.setMaintenance("ただいま点検中です");
        files.countDown();
        // No assertion follows, so the test passes unless handling the late maintenance answer
        // throws.
        AppDriver.settle();
    }
}
