/*
 * Robolectric tests of the profile form and the family add and edit forms, each opened by a button
 * on my page's profile tab and run against a BackendServer started per test instance.
 * openProfileTab logs in, reaches my page, and clicks the given button. saveAndFind clicks save,
 * waits for the tab to come back, checks the first dialog text and waits until the tab's views
 * show a given text. selected reads the Pair values of spinners, so spinner positions can be
 * checked as their labels. The qualifier gives every test a 400 by 1600 dp window.
 */
package jp.solvadex.Main.UserPage.profile;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.Main.UserPage.UserPageFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.model.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile form and the family forms, opened from my page's profile tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileFormsTest {
    /**
     * A new test instance per method gives each test a freshly seeded server.
     */
    private final BackendServer server = AppDriver.startServer();
    private NavigationActivity main;

    @After
    public void settle() {
        AppDriver.settle();
    }

    private void openProfileTab(String user, String password, String shown, int button) {
        main = AppDriver.myPage(user, password, shown);
        AppDriver.click(main.findViewById(button));
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Spinner spinner(int id) {
        return main.findViewById(id);
    }

    private List<Object> selected(int... spinners) {
        List<Object> labels = new ArrayList<>();
        // Each spinner item is a Pair whose value is the label shown, so a list of labels
        // describes what each spinner has chosen.
        for (int id : spinners) labels.add(((Pair) spinner(id).getSelectedItem()).getValue());
        return labels;
    }

    /** Saves, checks the dialog and waits for the text on the profile tab. */
    private void saveAndFind(String dialog, String shown) {
        AppDriver.click(main.findViewById(R.id.buttonSave));
        // The profile tab is back in the content container only after the save has been answered,
        // so the dialog is checked after this wait.
        AppDriver.waitFor("the profile tab", () -> screen() instanceof UserPageFragment);
        assertEquals(dialog, AppDriver.dialogTexts().get(0));
        // The tab reloads its data, so the wait lasts until the saved text appears among its
        // views.
        AppDriver.waitFor(shown, () -> AppDriver.texts(screen().getView()).contains(shown));
    }

    @Test
    public void profileOpensOnStoredValuesAndSavedOnesShowOnTheTabAndInMyApp() {
        openProfileTab(AppDriver.USER, AppDriver.PASSWORD, "1990年4月12日", R.id.profile_edit_button);
        // The form opens with the stored birth date, gender and join date, not with the spinners'
        // first items.
        assertEquals(Arrays.asList("1990年", "4月", "12日", "男性", "2015年", "4月"), selected(R.id.spinnerBirthYear,
                R.id.spinnerBirthMonth, R.id.spinnerBirthDay, R.id.spinnerGender, R.id.spinnerJoinYear, R.id.spinnerJoinMonth));
        assertEquals("よろしくお願いします", text(R.id.editViewMemo));

        // Position 20 is day 20, since position 0 is the unset choice (see the refusal test).
        // Gender position 2 is stored as 1, and join month position 10 is month 10.
        spinner(R.id.spinnerBirthDay).setSelection(20);
        spinner(R.id.spinnerGender).setSelection(2);
        spinner(R.id.spinnerJoinMonth).setSelection(10);
        AppDriver.type(main, R.id.editViewMemo, "趣味は登山です");
        saveAndFind("保存しました", "1990年4月20日");
        assertEquals(Arrays.asList("女性", "2015年10月", "趣味は登山です"), Arrays.asList(text(R.id.gender_data), text(R.id.join_data), text(R.id.memo_data)));
        // MyApp's cached profile follows the save: day 20, gender code 1 for position 2, join
        // month 10 and the new memo.
        assertEquals(Arrays.asList(20, 1, 10, "趣味は登山です"), Arrays.asList(MyApp.getBirthDay(), MyApp.getGender(), MyApp.getJoinMonth(), MyApp.getMemo()));
    }

    @Test
    public void profileFormOfTheNextUserHoldsHisOwnMemo() {
        openProfileTab(AppDriver.USER, AppDriver.PASSWORD, "よろしくお願いします", R.id.profile_edit_button);
        // The first user's pending work runs out before the second login.
        AppDriver.settle();
        openProfileTab("hanako.suzuki", "hanako-pass", "1992年6月1日", R.id.profile_edit_button);
        assertEquals("", text(R.id.editViewMemo));
    }

    @Test
    public void profileFieldsTheServerRefusesShowItsMessageUnderThem() {
        openProfileTab(AppDriver.USER, AppDriver.PASSWORD, "1990年4月12日", R.id.profile_edit_button);
        // Position 0 leaves the day unset while the month is still set, which the server refuses
        // with the birth date message.
        spinner(R.id.spinnerBirthDay).setSelection(0);
        // 201 characters, one over the 200-character limit the server's message states.
        char[] memo = new char[201];
        Arrays.fill(memo, 'あ');
        AppDriver.type(main, R.id.editViewMemo, new String(memo));
        AppDriver.click(main.findViewById(R.id.buttonSave));
        AppDriver.waitFor("the errors", () -> main.findViewById(R.id.memoError).getVisibility() == View.VISIBLE);
        assertEquals("エラーが発生しました。入力内容を確認してください。", AppDriver.dialogTexts().get(0));
        // Only the refused fields show errors; the join error stays hidden.
        assertEquals(Arrays.asList("誕生日は月と日を両方選択してください", "200文字以内で入力してください", View.GONE),
                Arrays.asList(text(R.id.birthError), text(R.id.memoError), main.findViewById(R.id.joinError).getVisibility()));
        GradientDrawable border = (GradientDrawable) main.findViewById(R.id.editViewMemo).getBackground();
        // The refused memo field's border stroke turns the red colour resource.
        assertEquals(main.getResources().getColor(R.color.colorRed), shadowOf(border).getStrokeColor());
        // The refused save leaves the stored day at 12.
        assertEquals(12, server.table("users").get(0).get("birth_day").getAsInt());
    }

    /** Each form: a save answered after back changes nothing; an HTTP error hides the overlay and shows the error. */
    @Test
    public void savesAnsweredAfterBackDoNothingAndHttpErrorsShowTheError() {
        main = AppDriver.myPage(AppDriver.USER, AppDriver.PASSWORD, "佐藤 花子");
        // Each row pairs the button that opens a form with the server path its save calls.
        Object[][] forms = {{R.id.profile_edit_button, "user-pages/update"}, {R.id.family_add_button, "families/add"}, {R.id.family_edit_button, "families/editAndroid"}};
        for (Object[] form : forms) {
            // The answer to this path is held until the latch is counted down, so back leaves the
            // form while its save is pending.
            CountDownLatch answer = AppDriver.hold((String) form[1]);
            AppDriver.click(main.findViewById((Integer) form[0]));
            AppDriver.click(main.findViewById(R.id.buttonSave));
            main.onBackPressed();
            AppDriver.idle();
            answer.countDown();
            AppDriver.settle();
            // After the late answer the tab must still be shown with the user's name on it.
            AppDriver.waitFor("the profile tab", () -> screen() instanceof UserPageFragment && AppDriver.texts(screen().getView()).contains("佐藤 花子"));

            // The next call to this path is answered with HTTP 500; the form is opened again to
            // trigger it.
            AppDriver.answer((String) form[1], 500);
            AppDriver.click(main.findViewById((Integer) form[0]));
            AppDriver.click(main.findViewById(R.id.buttonSave));
            AppDriver.waitFor("the overlay to hide", () -> main.findViewById(R.id.frameLayoutLoading).getVisibility() == View.GONE);
            assertEquals(Arrays.asList("通信エラー", "通信に失敗しました。通信環境を確認してください。", "OK"), AppDriver.dialogTexts());
            // The error dialog is closed before back, so back leaves the form and does not just
            // close the dialog.
            ShadowDialog.getLatestDialog().dismiss();
            main.onBackPressed();
            AppDriver.waitFor("the profile tab", () -> screen() instanceof UserPageFragment && AppDriver.texts(screen().getView()).contains("佐藤 花子"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addedFamilyMemberWithCroppedPhotoIsListed() throws Exception {
        openProfileTab(AppDriver.USER, AppDriver.PASSWORD, "佐藤 花子", R.id.family_add_button);
        // Saving the empty form first shows the name error before anything is filled in.
        AppDriver.click(main.findViewById(R.id.buttonSave));
        AppDriver.waitFor("the name error", () -> main.findViewById(R.id.nameError).getVisibility() == View.VISIBLE);
        assertEquals("名前を入力してください", text(R.id.nameError));

        AppDriver.pickPhoto(main, main.findViewById(R.id.imageButton), 40, 20);
        assertTrue(main.findViewById(R.id.imageButton).getBackground() instanceof BitmapDrawable);
        AppDriver.type(main, R.id.editViewName, "佐藤 三郎");
        // Relation position 2 is stored as 1 and gender position 1 as 0. Birth year position 5 is
        // stored as the current year minus 4, so the year list counts down from the current year
        // at position 1. Month 3 and day 4 are stored as chosen.
        spinner(R.id.spinnerRelation).setSelection(2);
        spinner(R.id.spinnerGender).setSelection(1);
        spinner(R.id.spinnerBirthYear).setSelection(5);
        spinner(R.id.spinnerBirthMonth).setSelection(3);
        spinner(R.id.spinnerBirthDay).setSelection(4);
        saveAndFind("家族情報を保存しました", "佐藤 三郎");

        // Index 5 is the sixth family row, the one just added, and its photo is stored as 6.png
        // after that row.
        JsonObject added = server.table("families").get(5);
        assertEquals(Arrays.asList(1, 1, 0, Calendar.getInstance().get(Calendar.YEAR) - 4, 3, 4), Arrays.asList(added.get("user_id").getAsInt(),
                added.get("relation").getAsInt(), added.get("gender").getAsInt(), added.get("birth_year").getAsInt(),
                added.get("birth_month").getAsInt(), added.get("birth_day").getAsInt()));
        assertEquals("6.png", added.get("img_name").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void familyEditOpensFilledAndSendsTheChanges() throws Exception {
        openProfileTab("misaki.tanaka", "misaki-pass", "田中 翔", R.id.family_edit_button);
        // The edit form opens filled with the member's stored name and choices.
        assertEquals("田中 翔", text(R.id.editViewName));
        assertEquals(Arrays.asList("子", "男性", "2020年", "5月", "5日"), selected(R.id.spinnerRelation, R.id.spinnerGender,
                R.id.spinnerBirthYear, R.id.spinnerBirthMonth, R.id.spinnerBirthDay));

        AppDriver.pickPhoto(main, main.findViewById(R.id.imageButton), 30, 30);
        AppDriver.type(main, R.id.editViewName, "田中 翔太");
        // Position 6 is day 6, as the stored birth_day then shows.
        spinner(R.id.spinnerBirthDay).setSelection(6);
        saveAndFind("家族情報を保存しました", "田中 翔太");
        // Index 4 is the edited member; its new photo is stored as 5.png.
        JsonObject member = server.table("families").get(4);
        assertEquals(Arrays.asList(6, "5.png"), Arrays.asList(member.get("birth_day").getAsInt(), member.get("img_name").getAsString()));
    }
}
