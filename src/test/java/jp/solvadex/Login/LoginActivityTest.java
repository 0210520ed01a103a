/*
 * Exercises the login screen end to end against a backend server that setUp starts before each
 * test. submit fills in the company code, user id and a given password and taps login. loginDialog
 * builds on submit: it waits for a dialog newer than the one showing before the tap and requires
 * the progress overlay to be hidden again. The tests cover the storage permission request at
 * start, the session saved by a login, the error paths, answers that arrive after a form was left,
 * the password reminder and the privacy policy page.
 */
package jp.solvadex.Login;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nifcloud.mbaas.core.NCMBInstallation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.App;
import jp.solvadex.AppDriver;
import jp.solvadex.Login.part.LoginFragment;
import jp.solvadex.Login.part.ReminderSentFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.net.AppApi;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, logging in, the password reminder and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Replaced by setUp for each test; tests change its tables, maintenance text and minimum
     * version.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    private static void submit(LoginActivity login, String password) {
        AppDriver.type(login, R.id.company_code, AppDriver.COMPANY);
        AppDriver.type(login, R.id.login_id, AppDriver.USER);
        AppDriver.type(login, R.id.password, password);
        // Only the password varies, and the company and user always come from AppDriver's
        // constants.
        AppDriver.click(login.findViewById(R.id.login_button));
    }

    private static int overlay(LoginActivity login) {
        // Gives the progress overlay's visibility, which the tests require to be GONE once an
        // answer has been handled.
        return login.findViewById(R.id.frame_layout_progress_bar).getVisibility();
    }

    /** Logs in and returns the texts of the dialog it brings up; the overlay must be gone. */
    private static List<String> loginDialog(LoginActivity login) {
        // Compared by identity so that a dialog left from an earlier login in the same test does
        // not count as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        submit(login, AppDriver.PASSWORD);
        AppDriver.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before);
        assertEquals(View.GONE, overlay(login));
        return AppDriver.dialogTexts();
    }

    @Test
    public void startShowsTheFormAndAsksForStorage() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        // App's context must be the Robolectric application once the activity has started.
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());
        assertNotNull(AppApi.getCookieManager());
        assertTrue(AppDriver.texts(login.getWindow().getDecorView())
                .containsAll(Arrays.asList("ログイン", "パスワードをお忘れの方", "プライバシーポリシー")));
        assertEquals(View.VISIBLE, login.findViewById(R.id.company_code).getVisibility());

        // No rationale due: the toast comes first, the request 2.5 s later; a refusal has its toast.
        assertEquals(login.getString(R.string.permission_conf_before), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getLastRequestedPermission());
        // Advancing the main looper by 2500 ms releases the delayed request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The denial is passed straight to the activity's callback, as the system would pass a
        // refusal.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.permission_conf_after), ShadowToast.getTextOfLatestToast());

        // A rationale due: the request goes out at once, without the toast.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Clearing the earlier toasts lets the count below see only the second launch.
        ShadowToast.reset();
        LoginActivity again = AppDriver.launch(LoginActivity.class, null);
        assertNotNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void loginSavesTheSessionAndOpensTheMainScreen() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        submit(login, AppDriver.PASSWORD);
        // peek waits without consuming the intent, which the next line then reads with get.
        AppDriver.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(View.GONE, overlay(login));

        // The first row of api_keys is the key the server issued for this login.
        JsonObject issued = server.table("api_keys").get(0);
        SharedPreferences prefs = login.getSharedPreferences("LoginData", 0);
        assertEquals(issued.get("key").getAsString(), prefs.getString("key", null));
        // The stored cookie begins with SID=, the issued value and a semicolon, so attributes
        // follow the pair.
        assertTrue(prefs.getString("cookie", "").startsWith("SID=" + issued.get("cookie").getAsString() + ";"));
        assertEquals(1, prefs.getInt("userId", 0));
        assertEquals(prefs.getString("key", null), MyApp.getKey());
        assertEquals(prefs.getString("cookie", null), MyApp.getCookie());
        // MyApp's getters must return the same values that were saved to the LoginData
        // preferences.
        assertEquals(1, MyApp.getUserId());
        // The installation MyApp registered went with the login.
        String objectId = NCMBInstallation.getCurrentInstallation().getObjectId();
        assertNotNull(objectId);
        // The login sent the installation's object id, and the server recorded it on the first
        // user row.
        assertEquals(objectId, server.table("users").get(0).get("object_id").getAsString());

        // With no installation for this device's token, the login goes without one.
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        installation.setDeviceToken("another device");
        installation.saveInBackground(null);
        LoginActivity again = AppDriver.launch(LoginActivity.class, null);
        submit(again, AppDriver.PASSWORD);
        // Reaching the main screen is the only check: a missing installation must not block the
        // login.
        AppDriver.waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void failedLoginsStayOnTheForm() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        View error = login.findViewById(R.id.error);
        submit(login, "wrong-password");
        // A wrong password keeps the user on the form and makes the error text visible.
        AppDriver.waitFor("the error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, overlay(login));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A minimum version above the app's own makes the login answer with the update dialog.
        server.setMinAppVersion("9.0.0");
        assertEquals(Arrays.asList(login.getString(R.string.update_message), "OK"), loginDialog(login));
        // Restoring 1.0.0 makes the maintenance check, not the version check, produce the next
        // dialog.
        server.setMinAppVersion("1.0.0");
        server.setMaintenance("ただいま点検中です");
        assertEquals(Arrays.asList("ただいま点検中です", "OK"), loginDialog(login));
        server.stop();
        // With the server stopped the connection fails, and a 500 answer below gives the same
        // communication error dialog.
        assertEquals("通信エラー", loginDialog(login).get(0));
        AppDriver.answer("users/login", 500);
        assertEquals("通信エラー", loginDialog(login).get(0));
        // None of the failed logins started the main screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void answersForALeftFormAreDropped() {
        // While logging in, the app goes to the background and back: the resumed activity puts up a new form.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        server.setMaintenance("ただいま点検中です");
        // The login answer is held so that the pause and resume happen before it arrives.
        CountDownLatch held = AppDriver.hold("users/login");
        submit(login, AppDriver.PASSWORD);
        controller.pause().resume();
        held.countDown();
        AppDriver.settle();
        // An empty dialog list shows that the maintenance answer for the left form was dropped.
        assertTrue(AppDriver.dialogTexts().isEmpty());

        // The reminder form is left for the login form before its answer comes.
        server.setMinAppVersion("9.0.0");
        // The raised minimum version means the reminder answer, if the screen handled it, would
        // bring up a dialog that the check below would see.
        held = AppDriver.hold("pass-reminders/getReminderResult");
        AppDriver.click(login.findViewById(R.id.password_reminder_button));
        AppDriver.click(login.findViewById(R.id.sendButton));
        AppDriver.click(login.findViewById(R.id.loginBackBtn));
        held.countDown();
        AppDriver.settle();
        // The back tap returned to the login form, and the late answer did not move the screen
        // elsewhere.
        assertTrue(content(login) instanceof LoginFragment);
        assertTrue(AppDriver.dialogTexts().isEmpty());
    }

    @Test
    public void reminderIsSentAndLeadsBackToTheForm() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        AppDriver.click(login.findViewById(R.id.password_reminder_button));
        TextView error = login.findViewById(R.id.reminder_error);
        // An unregistered address keeps the reminder form open, shows the server's message under
        // it and records no reminder.
        AppDriver.type(login, R.id.email, "nobody@mail.example");
        AppDriver.click(login.findViewById(R.id.sendButton));
        AppDriver.waitFor("the server's message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("登録されていないメールアドレスです", error.getText().toString());
        assertTrue(server.table("reminders").isEmpty());

        AppDriver.type(login, R.id.email, "user@mail.example");
        AppDriver.click(login.findViewById(R.id.sendButton));
        AppDriver.waitFor("the sent screen", () -> content(login) instanceof ReminderSentFragment);
        // A registered address adds exactly one row to reminders.
        assertEquals(1, server.table("reminders").size());
        AppDriver.click(login.findViewById(R.id.loginBackBtn));
        assertTrue(content(login) instanceof LoginFragment);

        // A 500 answer to the reminder request shows the communication error dialog instead of the
        // inline message.
        AppDriver.answer("pass-reminders/getReminderResult", 500);
        AppDriver.click(login.findViewById(R.id.password_reminder_button));
        AppDriver.click(login.findViewById(R.id.sendButton));
        AppDriver.waitFor("the error dialog", () -> !AppDriver.dialogTexts().isEmpty());
        assertEquals("通信エラー", AppDriver.dialogTexts().get(0));
    }

    @Test
    public void privacyPolicyOpensWithoutTheSessionCookie() {
        LoginActivity first = AppDriver.launch(LoginActivity.class, null);
        // A first login stores a session cookie, so the check below has a session that must be
        // left out.
        submit(first, AppDriver.PASSWORD);
        AppDriver.waitFor("the main screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        assertNotNull(MyApp.getCookie());
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        AppDriver.click(login.findViewById(R.id.privacy_policy_button));
        WebViewActivity web = AppDriver.follow(login, WebViewActivity.class);
        String url = "https://portal.example/privacy.html";
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(url, web.getIntent().getStringExtra(WebViewActivity.URL));
        // The cookie manager holds nothing for the policy address, so the session is not sent with
        // that page.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    private static Object content(LoginActivity login) {
        // Gives whichever fragment fills the content container; the tests check it by type.
        return login.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }
}
