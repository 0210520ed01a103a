/*
 * Robolectric tests of the account settings tab on my page: the profile colours and photo form,
 * and the password form, against a BackendServer that each test instance starts for itself. open
 * logs in, reaches my page and calls tap, which clicks row 0 (colours and photo) or row 1
 * (password) of the settings list. save clicks the save button and waits until the overlay hides
 * and the server's users row holds the expected color1. background reads the form's preview or,
 * after going back, my page's header, which share one view id. The @After step lets pending work
 * run out so it does not reach the next test.
 */
package jp.solvadex.Main.UserPage.accountSetting;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.Main.UserPage.UserPageFragment;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile image and colours, and the password, from my page's account settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server and its
     * own seeded tables.
     */
    private final BackendServer server = AppDriver.startServer();
    private NavigationActivity main;

    @After
    public void settle() {
        AppDriver.settle();
    }

    /** Logs in, opens my page and taps that row of its account settings tab. */
    private void open(String user, String password, int row) {
        main = AppDriver.myPage(user, password, "パスワードの変更");
        tap(row);
    }

    /** Taps that row of my page's account settings tab. */
    private void tap(int row) {
        // get() throws if the page holds no settings list, which fails the test there and not at a
        // later click.
        Fragment tab = screen().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof AccountSettingListFragment).findFirst().get();
        // The row'th child exists only when the child count is above row, so row 1 waits for at
        // least two rows to be laid out.
        AppDriver.waitFor("the account settings", () -> tab.getView() != null && ((ViewGroup) tab.getView()).getChildCount() > row);
        // The click goes to the row's inner linear_layout, the view the row listens on, not to the
        // row itself.
        AppDriver.click(((ViewGroup) tab.getView()).getChildAt(row).findViewById(R.id.linear_layout));
    }

    /**
     * The fragment now in the content container, which changes as forms are pushed and popped.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private void save(String color1) {
        AppDriver.click(main.findViewById(R.id.buttonSave));
        // User ids start at 1 and the table list at 0, so user id 3 is at index 2. The row object
        // is fetched once and then polled, so the wait relies on the server changing that object.
        JsonObject me = server.table("users").get(MyApp.getUserId() - 1);
        // Both conditions must hold: the overlay hiding only shows that an answer came back, while
        // color1 shows that the write happened.
        AppDriver.waitFor("the save", () -> main.findViewById(R.id.frameLayoutLoading).getVisibility() == View.GONE
                && color1.equals(me.get("color1").getAsString()));
        assertEquals("保存しました", AppDriver.dialogTexts().get(0));
    }

    /** The preview background, or after back=true my page's header background. */
    private Drawable background(boolean back) {
        // Going back pops the form, and idle runs the queued UI work. With back false the next
        // assertion passes at once.
        if (back) main.onBackPressed();
        AppDriver.idle();
        assertTrue(!back || screen() instanceof UserPageFragment);
        return main.findViewById(R.id.profile_background).getBackground();
    }

    private static List<Integer> colors(Drawable gradient) {
        // A solid colour has a ColorDrawable, so this cast fails for one-colour backgrounds. Only
        // the first two gradient stops are compared.
        int[] colors = ((GradientDrawable) gradient).getColors();
        return Arrays.asList(colors[0], colors[1]);
    }

    /**
     * Fills of the one-colour and gradation mode buttons; the chosen mode is filled blue and the
     * other white.
     */
    private List<Integer> modeFills() {
        return Arrays.asList(((GradientDrawable) main.findViewById(R.id.one_color_button).getBackground()).getColor().getDefaultColor(),
                ((GradientDrawable) main.findViewById(R.id.gradation_button).getBackground()).getColor().getDefaultColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientAndNewPhotoShowOnMyPage() throws Exception {
        // Image request paths are recorded from here on, so the header's photo load can be checked
        // at the end.
        List<String> images = AppDriver.routeImages();
        open("jiro.sato", "jiro-pass", 0);
        // This user has one stored colour and no color2, so the preview starts as a solid green
        // ColorDrawable.
        assertEquals(0xff4caf50, ((ColorDrawable) background(false)).getColor());
        assertEquals(Arrays.asList(0xff2d81dd, 0xffffffff), modeFills());
        // Switching to gradation swaps the two fills, so the mode buttons show which mode is
        // active.
        AppDriver.click(main.findViewById(R.id.gradation_button));
        assertEquals(Arrays.asList(0xffffffff, 0xff2d81dd), modeFills());
        // In gradation mode one colour button gives two stops, a dark and a light green, and save
        // checks the dark one as color1.
        AppDriver.click(main.findViewById(R.id.buttonGreen));
        assertEquals(Arrays.asList(0xff43a047, 0xffa5d6a7), colors(background(false)));
        AppDriver.pickPhoto(main, main.findViewById(R.id.user_icon), 30, 50);
        assertTrue(main.findViewById(R.id.user_icon).getBackground() instanceof BitmapDrawable);
        save("#43a047");

        // Index 2 is this user's row (id 3). The uploaded image is stored as 3.png, named from
        // that id.
        JsonObject me = server.table("users").get(2);
        assertEquals(Arrays.asList("#a5d6a7", "3.png"), Arrays.asList(me.get("color2").getAsString(), me.get("img_name").getAsString()));
        // MyApp's cached colours change with the save, and my page's header reads them after back.
        assertEquals(Arrays.asList("#43a047", "#a5d6a7"), Arrays.asList(MyApp.getUserColor1(), MyApp.getUserColor2()));
        assertEquals(Arrays.asList(0xff43a047, 0xffa5d6a7), colors(background(true)));
        // The header fetches the new photo by user id 3 with the session key, so the request path
        // carries both.
        AppDriver.waitFor("my page's photo", () -> images.contains("/api/accountSettings/data?key=" + MyApp.getKey() + "&id=3"));
    }

    @Test
    public void untouchedDefaultKeepsItsLookAndOneColourDropsColor2() {
        // The default user starts with two stored colours, shown as a cyan-to-blue gradient.
        open(AppDriver.USER, AppDriver.PASSWORD, 0);
        assertEquals(Arrays.asList(0xff19e5dc, 0xff2d81dd), colors(background(false)));
        // Saving without touching anything keeps both colours; color2 stays the stored blue.
        save("#19e5dc");
        assertEquals("#2d81dd", server.table("users").get(0).get("color2").getAsString());

        // Picking red in one-colour mode stores JSON null for color2 and clears MyApp's copy, so
        // my page falls back to a solid colour.
        AppDriver.click(main.findViewById(R.id.buttonRed));
        save("#e53935");
        assertTrue(server.table("users").get(0).get("color2").isJsonNull());
        assertNull(MyApp.getUserColor2());
        assertEquals(0xffe53935, ((ColorDrawable) background(true)).getColor());
    }

    /** Saves answered after back change nothing on my page; an HTTP error hides the overlay and shows the error. */
    @Test
    public void answersAfterBackDoNothingAndAnHttpErrorShowsTheError() {
        // Row 1 opens the password form, so the first pass holds the password save. Each pass ends
        // with tap(0), which opens the colours form for the next pass and for the error case after
        // the loop.
        open(AppDriver.USER, AppDriver.PASSWORD, 1);
        for (String path : new String[]{"passwords/save", "accountSettings/saveAndroid"}) {
            // The server keeps this path's answer until the latch is counted down, so back is
            // pressed while the save is still pending.
            CountDownLatch answer = AppDriver.hold(path);
            AppDriver.click(main.findViewById(R.id.buttonSave));
            main.onBackPressed();
            AppDriver.idle();
            answer.countDown();
            AppDriver.settle();
            // The late answer must not push a screen or show anything over my page.
            assertTrue(screen() instanceof UserPageFragment);
            tap(0);
        }

        // The next call to this path is answered with HTTP 500.
        AppDriver.answer("accountSettings/saveAndroid", 500);
        AppDriver.click(main.findViewById(R.id.buttonSave));
        AppDriver.waitFor("the overlay to hide", () -> main.findViewById(R.id.frameLayoutLoading).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("通信エラー", "通信に失敗しました。通信環境を確認してください。", "OK"), AppDriver.dialogTexts());
    }

    /**
     * Returns the first dialog text, then each field's error text, or null when that error view is
     * hidden, and closes the dialog with OK.
     */
    private List<String> changePassword(String old, String password, String confirmation) {
        AppDriver.type(main, R.id.password_old, old);
        AppDriver.type(main, R.id.password_new, password);
        AppDriver.type(main, R.id.password_conf, confirmation);
        AppDriver.click(main.findViewById(R.id.buttonSave));
        // The answer's dialog has an OK button, so that text shows the answer has arrived.
        AppDriver.waitFor("the answer", () -> AppDriver.dialogTexts().contains("OK"));
        // The sublist is copied so the error texts added below do not write into the dialog list.
        List<String> shown = new ArrayList<>(AppDriver.dialogTexts().subList(0, 1));
        for (int id : new int[]{R.id.password_old_error, R.id.password_new_error, R.id.password_conf_error}) {
            TextView error = main.findViewById(id);
            shown.add(error.getVisibility() == View.VISIBLE ? error.getText().toString() : null);
        }
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        return shown;
    }

    @Test
    public void passwordErrorsShowUnderTheFieldsAndTheNextLoginNeedsTheNewPassword() {
        open("jiro.sato", "jiro-pass", 1);
        assertTrue(screen() instanceof PasswordChangeFragment);
        // Wrong old password and a confirmation that differs: errors show under the old and
        // confirmation fields, and none under the new one.
        assertEquals(Arrays.asList("エラーが発生しました。入力内容を確認してください。", "現在のパスワードが違います", null, "新しいパスワードと一致しません"),
                changePassword("jiro-wrong", "sato-2024", "sato-2025"));
        assertEquals(Arrays.asList("パスワードを変更しました", null, null, null), changePassword("jiro-pass", "sato-2024", "sato-2024"));

        // A fresh login screen started with no intent, where the company code and login id are
        // typed once for both attempts.
        LoginActivity login = AppDriver.launch(LoginActivity.class, null);
        AppDriver.type(login, R.id.company_code, AppDriver.COMPANY);
        AppDriver.type(login, R.id.login_id, "jiro.sato");
        // The old password is tried first and must fail; the new one then starts the main screen.
        for (String password : new String[]{"jiro-pass", "sato-2024"}) {
            AppDriver.type(login, R.id.password, password);
            AppDriver.click(login.findViewById(R.id.login_button));
            AppDriver.settle();
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.error).getVisibility());
        assertEquals(NavigationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
