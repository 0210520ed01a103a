/*
 * Robolectric tests of the main screen: what it loads after login (company colours, the user's
 * profile, questionnaire count and prompt), the dialogs shown for update, maintenance and network
 * failure answers, and navigation by drawer, bottom tabs, toolbar and back. Helpers find views by
 * type, pick the current drawer list, and read the content fragment's class name, the toolbar and
 * drawer header backgrounds and the checked tab tint. A BackendServer is started before each test;
 * held builds a second main screen on a test's intent to collect the dialogs its startup calls
 * show.
 */
package jp.solvadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's data, and the navigation around it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * The default gradient colours, used when the company has no main colour.
     */
    private static final int BLUE = Color.parseColor("#2d81dd"), CYAN = Color.parseColor("#19e5dc");
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    /**
     * Depth-first search that includes the root itself, so a root of the type is first in the
     * list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The drawer's list; a rebuilt drawer wraps the one before it, so the current one is last. */
    private static RecyclerView drawerList(Activity main) {
        List<RecyclerView> lists = find(main.getWindow().getDecorView(), RecyclerView.class);
        // Only lists that show the home item are drawer lists; others on the window are dropped.
        lists.removeIf(list -> !AppDriver.texts(list).contains("ホーム"));
        // Lists are collected depth-first and a rebuilt drawer wraps the old one, so the last
        // match is the current drawer.
        return lists.get(lists.size() - 1);
    }

    private static String content(NavigationActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content).getClass().getSimpleName();
    }

    private static boolean searchVisible(NavigationActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.article_search).isVisible();
    }

    /** Draws frames so the drawer's slide runs to its end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 frames of 20 ms advance 800 ms of animation time, drawing each frame so the slide
        // runs on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(bitmap));
        }
    }

    private static int checkedTint(NavigationActivity main) {
        // The tint for the checked state, compared with the main colour; 0 if no state matches.
        return ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getItemIconTintList()
                .getColorForState(new int[]{android.R.attr.state_checked}, 0);
    }

    /** The toolbar's and the drawer header's backgrounds. */
    private static List<Drawable> bars(NavigationActivity main) {
        // The drawer header is the first child of the list's first row.
        View header = ((ViewGroup) drawerList(main).getChildAt(0)).getChildAt(0);
        return Arrays.asList(main.findViewById(R.id.toolbar).getBackground(), header.getBackground());
    }

    private static void assertGradient(int from, int to, NavigationActivity main) {
        for (Drawable bar : bars(main)) assertArrayEquals(new int[]{from, to}, ((GradientDrawable) bar).getColors());
        // Both bars use the gradient, and the checked tab icon takes its first stop.
        assertEquals(from, checkedTint(main));
    }

    private static NavigationActivity loginAndPrompt(String user, String password) {
        NavigationActivity main = AppDriver.login(AppDriver.COMPANY, user, password);
        // The prompt appears only when the user has unanswered questionnaires; its answer button
        // text marks it.
        AppDriver.waitFor("the questionnaire prompt", () -> AppDriver.dialogTexts().contains("回答する"));
        return main;
    }

    @Test
    public void mainScreenLoadsTheCompanyTheUserAndTheQuestionnaires() {
        // Every company gets a sub colour, so the gradient runs from the default blue to that
        // colour.
        for (JsonObject company : server.table("companies")) company.addProperty("sub_color", "#445566");
        NavigationActivity main = loginAndPrompt("jiro.sato", "jiro-pass");
        AppDriver.settle();
        assertEquals("佐藤 次郎", MyApp.getStaffName());
        assertEquals("サンプル株式会社", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertGradient(BLUE, Color.parseColor("#445566"), main);
        // Order: department id, birth year, month, day, gender, join year, join month, image name,
        // color1, color2; nulls are values this user lacks.
        assertEquals(Arrays.asList(3, 1985, 4, 20, 0, 2010, 10, null, "#4caf50", null), Arrays.asList(MyApp.getDepartmentId(),
                MyApp.getBirthYear(), MyApp.getBirthMonth(), MyApp.getBirthDay(), MyApp.getGender(), MyApp.getJoinYear(),
                MyApp.getJoinMonth(), MyApp.getUserImgName(), MyApp.getUserColor1(), MyApp.getUserColor2()));
        // The questionnaire row shows its count of 3 next to the label.
        assertEquals(Arrays.asList("アンケート", "3"), AppDriver.texts(AppDriver.row(drawerList(main), "アンケート")));

        // Answering closes the prompt and shows the questionnaire list.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.answerBtn));
        assertTrue(AppDriver.dialogTexts().isEmpty());
        assertEquals("QuestionnaireListFragment", content(main));
        AppDriver.settle();
    }

    @Test
    public void noPromptWithoutQuestionnairesAndColourFallbacks() {
        // An empty main colour leaves the default gradient even though the company has a sub
        // colour.
        for (JsonObject company : server.table("companies")) company.addProperty("color", "");
        NavigationActivity main = AppDriver.login(AppDriver.COMPANY, "hanako.suzuki", "hanako-pass");
        AppDriver.settle();
        assertTrue(AppDriver.dialogTexts().isEmpty());
        // With no questionnaires the row shows no count and no prompt appears.
        assertEquals(Arrays.asList("アンケート"), AppDriver.texts(AppDriver.row(drawerList(main), "アンケート")));
        // No main colour: the default gradient, even with a sub colour; only a main colour: solid.
        assertGradient(BLUE, CYAN, main);
        MyApp.setColor("#112233");
        MyApp.setSubColor("");
        // A main colour with an empty sub colour makes both bars solid, and the checked tint
        // follows it.
        main.setToolbarColor();
        for (Drawable bar : bars(main)) assertEquals(Color.parseColor("#112233"), ((ColorDrawable) bar).getColor());
        assertEquals(Color.parseColor("#112233"), checkedTint(main));
        AppDriver.settle();
    }

    @Test
    public void statusAnswersOfTheMainScreenShowTheirDialogs() {
        NavigationActivity first = AppDriver.login();
        AppDriver.settle();
        Intent intent = first.getIntent();

        // Each status is set before a new main screen is created on the same intent, so its
        // startup calls all get that status.
        server.setMinAppVersion("9.0.0");
        String update = first.getString(R.string.update_message);
        // All three update dialogs show the update message resource.
        assertEquals(Arrays.asList(update, update, update), messages(held(intent, UpdateDialog.class, 3), UpdateDialog.class));
        server.setMinAppVersion("1.0.0");
        server.setMaintenance("ただいま点検中です");
        // Sorted, so the two dialogs with the server's message come before the one with another
        // message, whatever order they arrived in.
        assertEquals(Arrays.asList("ただいま点検中です", "ただいま点検中です", "メンテナンス中です"),
                messages(held(intent, MaintenanceDialog.class, 3), MaintenanceDialog.class));
        server.setMaintenance(null);
        server.stop();
        // With the server stopped two failures show error dialogs; starting the screen then shows
        // the network error's title.
        ActivityController<NavigationActivity> none = held(intent, ErrNotifyAlertDialog.class, 2);
        none.start().resume().visible();
        assertEquals("通信エラー", AppDriver.dialogTexts().get(0));
        // With no questionnaire answer the drawer stays the one onCreate built; its items work
        // too (home aside: its tabs need the server).
        tapEachDrawerItem(none.get(), 6);
    }

    /**
     * Creates the main screen and holds it there (its home screen would read the same server)
     * until its own three calls have shown their dialogs.
     */
    private static ActivityController<NavigationActivity> held(Intent intent, Class<?> type, int count) {
        // Only create runs, so the screen is not started or resumed while its dialogs are counted.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, intent).create();
        // The wait ends once exactly count dialogs of the type are present.
        AppDriver.waitFor(type.getSimpleName(), () -> messages(controller, type).size() == count);
        return controller;
    }

    /** The messages of the dialogs of the type, sorted. */
    private static List<String> messages(ActivityController<NavigationActivity> controller, Class<?> type) {
        List<String> messages = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // A dialog without arguments adds the text "null", so it still counts.
            if (type.isInstance(f)) messages.add(String.valueOf(f.getArguments() == null ? null : f.getArguments().getString("message")));
        }
        // Sorting makes the comparison independent of the order the answers arrived in.
        Collections.sort(messages);
        return messages;
    }

    @Test
    public void navigation() {
        NavigationActivity main = loginAndPrompt(AppDriver.USER, AppDriver.PASSWORD);
        // The later button closes the prompt and keeps home shown.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.laterBtn));
        assertTrue(AppDriver.dialogTexts().isEmpty());
        assertEquals("TopTabFragment", content(main));
        // All seven drawer items; the last, home, leaves home shown for the tab loop.
        tapEachDrawerItem(main, 7);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // Each tab id is paired with the screen it must show; home comes last so the search checks
        // run on home.
        int[] ids = {R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_user_page, R.id.navigation_home};
        String[] screens = {"WebViewNavigationFragment", "UserSearchFormFragment", "UserPageFragment", "TopTabFragment"};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.click(tabs.findViewById(ids[i]));
            assertEquals(screens[i], content(main));
            AppDriver.settle();
        }

        assertTrue(searchVisible(main));
        // The search item starts the article search activity, recorded by the shadow.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.article_search, 0));
        assertEquals("jp.solvadex.ArticleSearch.ArticleSearchActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppDriver.click(AppDriver.navButton(main));
        frames(main);
        // The drawer list's grandparent is the DrawerLayout holding it.
        DrawerLayout drawer = (DrawerLayout) drawerList(main).getParent().getParent();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back first closes the open drawer; the activity keeps running.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // Settings hide the search item; their licences are pushed, and the up arrow pops them.
        AppDriver.click(AppDriver.row(drawerList(main), "設定"));
        assertFalse(searchVisible(main));
        ListView settings = main.findViewById(R.id.listView);
        View licences = AppDriver.row(settings, "ライセンス");
        settings.performItemClick(licences, settings.indexOfChild(licences), 0);
        AppDriver.idle();
        assertEquals("LicenceListFragment", content(main));
        // While licences are shown the drawer is locked closed, so the navigation button acts as
        // up.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        AppDriver.click(AppDriver.navButton(main));
        assertEquals("SettingListFragment", content(main));
        // Up returns to settings and unlocks the drawer, so the next tap opens it.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        AppDriver.click(AppDriver.navButton(main));
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        AppDriver.settle();
    }

    @Test
    public void bottomTabsShowEveryLabel() {
        NavigationActivity main = AppDriver.login();
        // All four bottom tab labels are shown.
        assertEquals(Arrays.asList("ホーム", "掲示板", "社員検索", "マイページ"), AppDriver.texts(main.findViewById(R.id.bottom_navigation)));
        AppDriver.settle();
    }

    /**
     * Opens the drawer and taps the first count items in order, checking each screen; count must
     * not exceed 7.
     */
    private static void tapEachDrawerItem(NavigationActivity main, int count) {
        String[] items = {"お知らせ", "共有フォルダ", "ご意見", "ランキング", "アンケート", "設定", "ホーム"};
        String[] screens = {"TopicListFragment", "FolderListFragment", "InquiryFragment", "RankingFragment",
                "QuestionnaireListFragment", "SettingListFragment", "TopTabFragment"};
        for (int i = 0; i < count; i++) {
            AppDriver.click(AppDriver.navButton(main));
            AppDriver.click(AppDriver.row(drawerList(main), items[i]));
            assertEquals(screens[i], content(main));
            AppDriver.settle();
        }
    }
}
