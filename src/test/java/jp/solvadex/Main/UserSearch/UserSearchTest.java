/*
 * Robolectric tests of the staff search tab: the search form, its result list and the staff
 * detail, against a BackendServer. setUp starts the server, records image requests, logs in and
 * waits for the user's name before tapping the staff search tab. choose selects a spinner item by
 * key, rows waits for and reads the results, and open taps a result and waits until the detail
 * shows its department name. The tests walk form, list and detail forward and back, and release
 * held server answers after leaving a screen to check that late answers are handled.
 */
package jp.solvadex.Main.UserSearch;

import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.google.gson.JsonNull;

import backend.BackendServer;
import jp.solvadex.Main.UserSearch.Detail.StaffDetailFragment;
import jp.solvadex.Main.UserSearch.Form.UserSearchFormFragment;
import jp.solvadex.Main.UserSearch.List.UserSearchListFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.PairArrayIntAndStringAdapter;
import jp.solvadex.model.Pair;

import static jp.solvadex.AppDriver.*;
import static org.junit.Assert.*;

/** The staff search form, its results and the staff detail, from the bottom tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class UserSearchTest {
    private BackendServer server;
    private List<String> images;
    private NavigationActivity main;

    @Before
    public void setUp() {
        server = startServer();
        images = routeImages();
        main = login();
        // The user's name arrives from the server after login, so the wait keeps the tab tap from
        // running first.
        waitFor("the user", () -> "佐藤 太郎".equals(MyApp.getStaffName()));
        click(main.findViewById(R.id.navigation_notifications));
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private void choose(int spinner, int key) {
        Spinner s = main.findViewById(spinner);
        // Spinner positions differ from keys, so the adapter maps the key, such as department key
        // 2, to its position.
        s.setSelection(((PairArrayIntAndStringAdapter) s.getAdapter()).getKeyPosition(String.valueOf(key)));
        idle();
    }

    /** The names in the result list, once it has rows. */
    private List<String> rows() {
        assertTrue(content() instanceof UserSearchListFragment);
        ListView list = main.findViewById(R.id.listView);
        // The list fills when the search answer arrives, so this waits for at least one row before
        // reading.
        waitFor("the results", () -> list.getCount() > 0);
        idle();
        return texts(list);
    }

    private View open(int row) {
        ListView list = main.findViewById(R.id.listView);
        // The row index is passed as both position and id, which the list's click handler
        // receives.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        assertTrue(content() instanceof StaffDetailFragment);
        View detail = content().getView();
        // The department name comes from a further server call, so an empty field means the detail
        // is not fully loaded.
        waitFor("the department name", () -> ((TextView) detail.findViewById(R.id.department_data)).length() > 0);
        return detail;
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    @Test
    public void searchByDepartmentShowsRowsAndDetailThenBackStepByStep() {
        Spinner department = main.findViewById(R.id.Department);
        waitFor("the departments", () -> department.getCount() > 1);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < department.getCount(); i++) labels.add(((Pair<?, ?>) department.getItemAtPosition(i)).getValue().toString());
        // Position 0 is the no-filter choice, followed by the departments from the server.
        assertEquals(Arrays.asList("指定なし", "営業部", "総務部", "開発部", "広報部"), labels);
        // Key 2 is the department at position 2 in the labels above.
        choose(R.id.Department, 2);
        click(main.findViewById(R.id.buttonSearch));

        assertEquals(Arrays.asList("鈴木 花子", "伊藤 誠"), rows());
        ListView list = main.findViewById(R.id.listView);
        View hanako = list.getChildAt(0), makoto = list.getChildAt(1);
        // The family icon is visible only for staff with family members; the other row keeps its
        // space as INVISIBLE.
        assertEquals(View.VISIBLE, hanako.findViewById(R.id.ImgFamily).getVisibility());
        assertEquals(View.INVISIBLE, makoto.findViewById(R.id.ImgFamily).getVisibility());
        waitFor("the photos", () -> ((ImageView) hanako.findViewById(R.id.ImgName)).getDrawable() != null
                && ((ImageView) makoto.findViewById(R.id.ImgName)).getDrawable() != null);
        // The first row's photo is requested by its user id. The second row gets a drawable with
        // no request for its id.
        assertTrue(images.contains("/api/accountSettings/data?key=" + MyApp.getKey() + "&id=2"));
        assertFalse(images.contains("/api/accountSettings/data?key=" + MyApp.getKey() + "&id=6"));

        View detail = open(0);
        waitFor("the photo", () -> ((ImageView) detail.findViewById(R.id.user_icon)).getDrawable() != null);
        assertEquals(Arrays.asList("鈴木 花子", "部署", "総務部", "誕生日", "1992年6月1日", "性別", "女性", "入社年月", "2016年4月",
                "家族", "鈴木 一郎", "配偶者", "男性", "9月9日"), texts(detail));
        // The detail's header uses the listed user's own two colours as a gradient.
        assertArrayEquals(new int[]{0xffe91e63, 0xffff9800},
                ((GradientDrawable) detail.findViewById(R.id.profile_background).getBackground()).getColors());

        // The toolbar's navigation button on the detail returns to the same results; back from the
        // results returns to the form.
        click(navButton(main));
        assertEquals(Arrays.asList("鈴木 花子", "伊藤 誠"), rows());
        back();
        assertTrue(content() instanceof UserSearchFormFragment);
        // The form keeps the chosen department when shown again.
        waitFor("the department kept", () -> "総務部".equals(((Pair<?, ?>) ((Spinner) main.findViewById(R.id.Department)).getSelectedItem()).getValue()));
    }

    @Test
    public void eachFieldFiltersExactlyAndDetailBranches() {
        waitFor("the departments", () -> ((Spinner) main.findViewById(R.id.Department)).getCount() > 1);
        // Name, birth month 4 and join year 2010 together narrow the results to one row.
        type(main, R.id.editViewName, "佐藤");
        choose(R.id.spinnerBirthMonth, 4);
        choose(R.id.spinnerJoinYear, 2010);
        click(main.findViewById(R.id.buttonSearch));
        assertEquals(Arrays.asList("佐藤 次郎"), rows());
        View detail = open(0);
        // With no family, the detail lists the message section instead of a family section.
        assertEquals(Arrays.asList("佐藤 次郎", "部署", "開発部", "誕生日", "1985年4月20日", "性別", "男性", "入社年月", "2010年10月",
                "ひとことメッセージ", "開発担当です"), texts(detail));
        // A user with only color1 gets a solid background.
        assertEquals(0xff4caf50, ((ColorDrawable) detail.findViewById(R.id.profile_background).getBackground()).getColor());
        // Two backs: detail to list, then list to form.
        back();
        back();

        type(main, R.id.editViewName, "");
        choose(R.id.spinnerBirthMonth, 0);
        choose(R.id.spinnerJoinYear, 0);
        // A filter that matches no one shows only the empty text in the results.
        choose(R.id.spinnerJoinMonth, 6); // no one joined in June
        click(main.findViewById(R.id.buttonSearch));
        View empty = main.findViewById(R.id.emptyTextView);
        waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("データがありません"), texts(content().getView()));
        back();

        // Join month is reset to 0 (no filter), so birth month 6 alone decides the results.
        choose(R.id.spinnerJoinMonth, 0);
        choose(R.id.spinnerBirthMonth, 6);
        click(main.findViewById(R.id.buttonSearch));
        assertEquals(Arrays.asList("鈴木 花子", "田中 美咲"), rows());
        detail = open(1);
        assertEquals(Arrays.asList("田中 美咲", "部署", "広報部", "誕生日", "6月15日", "性別", "女性", "入社年月", "2019年4月",
                "ひとことメッセージ", "広報誌の編集をしています", "家族", "田中 翔", "子", "男性", "2020年5月5日"), texts(detail));
        // A user without stored colours gets the default cyan-to-blue gradient.
        assertArrayEquals(new int[]{0xff19e5dc, 0xff2d81dd},
                ((GradientDrawable) detail.findViewById(R.id.profile_background).getBackground()).getColors());
    }

    @Test
    public void eachDetailKeepsItsUserAndAnswersAfterLeavingShowNothing() {
        // The row at index 1 (id 2) loses its birth day, so its detail shows only year and month.
        server.table("users").get(1).add("birth_day", JsonNull.INSTANCE);
        waitFor("the departments", () -> ((Spinner) main.findViewById(R.id.Department)).getCount() > 1);
        choose(R.id.Department, 2);
        click(main.findViewById(R.id.buttonSearch));
        assertEquals(Arrays.asList("鈴木 花子", "伊藤 誠"), rows());
        // Two rows tapped at once: back from the second detail shows the first one's user.
        ListView list = main.findViewById(R.id.listView);
        // With no idle between the two clicks, both details are pushed and the later one ends on
        // top.
        list.performItemClick(list.getChildAt(1), 1, 1);
        View detail = open(0);
        assertEquals(Arrays.asList("鈴木 花子", "部署", "総務部", "誕生日", "1992年6月"), texts(detail).subList(0, 5));
        back();
        // Back from the top detail shows the earlier one, which still holds its own user.
        assertTrue(content() instanceof StaffDetailFragment);
        waitFor("the first detail", () -> content().getView() != null && ((TextView) content().getView().findViewById(R.id.department_data)).length() > 0);
        assertEquals(Arrays.asList("伊藤 誠", "部署", "総務部"), texts(content().getView()).subList(0, 3));

        // Answers that come after the user left the detail, the form or the results, or after the state was saved.
        CountDownLatch answer = hold("departments/index");
        back();
        rows();
        list = main.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        back();
        rows();
        // The released answer carries an update-needed status after the user has already left the
        // detail.
        server.setMinAppVersion("9.0.0");
        answer.countDown();
        settle();
        server.setMinAppVersion("1.0.0");
        // Back from the results shows the form, whose departments call is held; the drawer then
        // leaves the tab before the maintenance answer.
        answer = hold("departments/index");
        back();
        drawer(main, "ご意見");
        server.setMaintenance("ただいま点検中です");
        answer.countDown();
        settle();
        server.setMaintenance(null);
        click(main.findViewById(R.id.navigation_notifications));
        // The search is held, back returns to the form, and a maintenance answer then arrives for
        // a list no longer shown.
        answer = hold("user-searches/index");
        click(main.findViewById(R.id.buttonSearch));
        back();
        waitFor("the departments", () -> ((Spinner) main.findViewById(R.id.Department)).getCount() > 1);
        server.setMaintenance("ただいま点検中です");
        answer.countDown();
        settle();
        server.setMaintenance(null);
        answer = hold("user-searches/index");
        click(main.findViewById(R.id.buttonSearch));
        // The last search is answered after the activity has saved its state, where a fragment
        // transaction made with commit() throws, and after the server has stopped.
        new Instrumentation().callActivityOnSaveInstanceState(main, new Bundle());
        server.stop();
        answer.countDown();
        settle();
    }
}
