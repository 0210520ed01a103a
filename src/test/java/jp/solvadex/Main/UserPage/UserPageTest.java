/*
 * Robolectric tests of my page, reached from the bottom navigation. setUp starts the fake backend
 * and keeps the list from routeImages, which the tests search for image request paths. myPage logs
 * in with the company code and the given user, then waits until MyApp holds that user's name and
 * the company colour before opening the tab. page then waits until the department text is filled,
 * which marks the profile as loaded. tab finds the child fragment of a type, waits for a given
 * text and returns all its texts. The tests change backend tables, hold answers and switch to
 * maintenance to cover empty data, logout, family deletion and late answers.
 */
package jp.solvadex.Main.UserPage;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.Main.UserPage.accountSetting.AccountSettingListFragment;
import jp.solvadex.Main.UserPage.favorite.UserPageFavoriteFragment;
import jp.solvadex.Main.UserPage.profile.UserPageProfileFragment;
import jp.solvadex.Main.UserPage.questionnaire.UserPageQuestionnaireFragment;
import jp.solvadex.Main.UserPage.thread.UserPageThreadFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.net.AppApi;

import static jp.solvadex.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My page (header, tabs, logout) and its family delete, from the bottom tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class UserPageTest {
    private BackendServer server;
    private List<String> images;
    private NavigationActivity main;

    @Before
    public void setUp() {
        server = startServer();
        images = routeImages();
    }

    /** Logs in, opens the my page tab once the user (and company colour) arrived, returns the page. */
    private View myPage(String user, String password, String name, String color) {
        main = login(COMPANY, user, password);
        // Both values must arrive first, because the header and tab strip colours are read from
        // them and the assertions check them right away.
        waitFor("the user", () -> name.equals(MyApp.getStaffName()) && color.equals(MyApp.getColor()));
        click(main.findViewById(R.id.navigation_user_page));
        return page();
    }

    private View page() {
        View page = main.getSupportFragmentManager().findFragmentById(R.id.container_content).getView();
        // A non-empty department text is the sign that the profile answer was applied to this
        // view.
        waitFor("the profile", () -> ((TextView) page.findViewById(R.id.department_data)).length() > 0);
        return page;
    }

    /** The texts of a tab, once it shows more than its first loaded text. */
    private List<String> tab(Class<? extends Fragment> type, String first) {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            // The first child fragment of the type is used; the wait needs the given text to
            // appear in that fragment's view.
            if (type.isInstance(f)) {
                waitFor(first, () -> texts(f.getView()).contains(first));
                return texts(f.getView());
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private String opened() {
        WebViewActivity web = follow(main, WebViewActivity.class);
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void answer(int button) {
        // Clicks a button of the latest AlertDialog; the argument is a DialogInterface button
        // constant such as BUTTON_POSITIVE.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    @Test
    public void headerTabsAndTheirRowsOpenTheirPages() {
        // The company colour #123456 later reads back as 0xff123456 for the strip indicator, with
        // full alpha added.
        server.table("companies").get(0).addProperty("color", "#123456");
        View page = myPage("hanako.suzuki", "hanako-pass", "鈴木 花子", "#123456");
        assertEquals("鈴木 花子", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        // This user's header is a two-colour gradient.
        assertArrayEquals(new int[]{0xffe91e63, 0xffff9800}, ((GradientDrawable) page.findViewById(R.id.profile_background).getBackground()).getColors());
        waitFor("the icon", () -> ((ImageView) page.findViewById(R.id.user_icon)).getDrawable() != null);
        // The icon is fetched with the session key and id 2.
        assertTrue(images.contains("/api/accountSettings/data?key=" + MyApp.getKey() + "&id=2"));

        PagerSlidingTabStrip strip = page.findViewById(R.id.materialviewpager_pagerTitleStrip);
        assertEquals(Arrays.asList("ﾌﾟﾛﾌｨｰﾙ", "お気に入り", "アンケート", "スレッド", "アカウント設定"), texts(strip));
        assertEquals(0xff123456, strip.getIndicatorColor());
        click(find(strip, "スレッド"));
        // スレッド is the fourth title in the strip, so the pager moves to item 3.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.materialviewpager_viewpager)).getCurrentItem());

        assertEquals(Arrays.asList("部署", "総務部", "誕生日", "1992年6月1日", "性別", "女性", "入社年月", "2016年4月", "プロフィールを編集",
                "家族", "家族を追加", "鈴木 一郎", "配偶者", "男性", "9月9日", "編集", "削除"), tab(UserPageProfileFragment.class, "鈴木 一郎"));
        assertEquals(Arrays.asList("社内報", "新社屋完成", "2019.04.01", "41 view"), tab(UserPageFavoriteFragment.class, "新社屋完成"));
        assertEquals(Arrays.asList("忘れ物", "鈴木 花子", "2019-06-01 11:00:00", "1"), tab(UserPageThreadFragment.class, "忘れ物"));
        assertEquals(Arrays.asList("働き方アンケート", "2019/06/02", "運動会アンケート", "2019/05/21", "社内報満足度調査", "2019/05/04"),
                tab(UserPageQuestionnaireFragment.class, "働き方アンケート"));
        assertEquals(Arrays.asList("プロフィール画像・背景色の変更", "パスワードの変更", "ログアウト"), tab(AccountSettingListFragment.class, "ログアウト"));

        // Each page opens its own row, also when the rows are tapped one after another (opened() takes the newest first).
        click(row(page, "新社屋完成").findViewById(R.id.article_container));
        click(row(page, "忘れ物").findViewById(R.id.thread_container));
        click(row(page, "運動会アンケート").findViewById(R.id.questionnaire_container));
        click(row(page, "新社屋完成").findViewById(R.id.article_container));
        assertEquals(Arrays.asList("https://service.example/articles/detail/1?app=2", "https://service.example/my-pages/answered-detail/2?app=2",
                "https://app-server.example/boards/detail/3?app=2&user_id=2&department_id=2", "https://service.example/articles/detail/1?app=2"),
                Arrays.asList(opened(), opened(), opened(), opened()));
    }

    @Test
    public void noDataShowsEmptyRowsAndSingleColourHeader() {
        // Giving user row 5 only color1 makes the header a plain ColorDrawable of that colour, not
        // a gradient.
        server.table("users").get(5).addProperty("color1", "#4caf50");
        View page = myPage("makoto.ito", "makoto-pass", "伊藤 誠", "#2d81dd");
        assertEquals(0xff4caf50, ((ColorDrawable) page.findViewById(R.id.profile_background).getBackground()).getColor());
        waitFor("the no-image icon", () -> ((ImageView) page.findViewById(R.id.user_icon)).getDrawable() != null);
        // A user without an image causes no icon request at all.
        assertFalse(images.toString().contains("/api/accountSettings/data"));

        assertEquals(Arrays.asList("部署", "総務部", "誕生日", "登録がありません", "性別", "登録がありません", "入社年月", "登録がありません",
                "プロフィールを編集", "家族", "家族を追加", "家族の登録がありません"), tab(UserPageProfileFragment.class, "家族の登録がありません"));
        assertEquals(Arrays.asList("お気に入りはありません"), tab(UserPageFavoriteFragment.class, "お気に入りはありません"));
        assertEquals(Arrays.asList("スレッドはありません"), tab(UserPageThreadFragment.class, "スレッドはありません"));
        assertEquals(Arrays.asList("回答済みのアンケートはありません"), tab(UserPageQuestionnaireFragment.class, "回答済みのアンケートはありません"));

        // A memo written meanwhile shows when the app comes back to the front.
        server.table("users").get(5).addProperty("memo", "はじめまして");
        Instrumentation app = new Instrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnResume(main);
        tab(UserPageProfileFragment.class, "はじめまして");
    }

    @Test
    public void logoutAsksThenClearsLoginDataAndReturnsToLogin() {
        View page = myPage(USER, PASSWORD, "佐藤 太郎", "#2d81dd");
        // The default user's header is a two-colour gradient of 0xff19e5dc and 0xff2d81dd.
        assertArrayEquals(new int[]{0xff19e5dc, 0xff2d81dd}, ((GradientDrawable) page.findViewById(R.id.profile_background).getBackground()).getColors());
        click(row(page, "ログアウト").findViewById(R.id.linear_layout));
        assertEquals(Arrays.asList("ログアウト", "ログアウトしますか？", "キャンセル", "OK"), dialogTexts());
        // Cancel starts no activity and leaves the stored key in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getSharedPreferences("LoginData", 0).getString("key", null));

        click(row(page, "ログアウト").findViewById(R.id.linear_layout));
        // OK empties the LoginData preferences, finishes main and opens login with the company
        // code field visible.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getSharedPreferences("LoginData", 0).getAll().isEmpty());
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.company_code).getVisibility());
    }

    /** A family delete and the tabs' answers (here maintenance) that arrive after the user left my page. */
    @Test
    public void answersThatArriveAfterLeavingMyPageShowNothing() {
        View page = myPage(USER, PASSWORD, "佐藤 太郎", "#2d81dd");
        tab(UserPageProfileFragment.class, "佐藤 花子");
        settle();
        // The delete answer is held until the user has left for the dashboard; the server still
        // deletes the row, leaving 4 families, the same count the other delete test ends with
        // after one successful delete.
        CountDownLatch delete = hold("families/delete");
        click(row(page, "佐藤 花子").findViewById(R.id.family_delete_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        click(main.findViewById(R.id.navigation_dashboard));
        delete.countDown();
        settle();
        assertEquals(4, server.table("families").size());

        List<CountDownLatch> held = new ArrayList<>();
        // Holds the answers for all five of my page's requests.
        for (String path : new String[]{"departments/index", "user-pages/index", "histories/index", "questionnaires/index", "threads/index"}) {
            held.add(hold(path));
        }
        click(main.findViewById(R.id.navigation_user_page));
        okhttp3.Dispatcher calls = AppApi.getOkHttpClient().dispatcher();
        // Waits until all five requests are in flight, so each of them is pending when the user
        // leaves.
        waitFor("my page's requests", () -> calls.runningCallsCount() == held.size());
        click(main.findViewById(R.id.navigation_dashboard));
        // Maintenance is switched on before the held answers are released, and leaving must then
        // show no dialog at all.
        server.setMaintenance("ただいまメンテナンス中です");
        held.forEach(CountDownLatch::countDown);
        settle();
        assertEquals(Arrays.asList(), dialogTexts());
    }

    @Test
    public void deleteFamilyAsksCallsTheServerAndTheProfileNoLongerListsIt() {
        View page = myPage(USER, PASSWORD, "佐藤 太郎", "#2d81dd");
        tab(UserPageProfileFragment.class, "佐藤 花子");
        // The family photo of 佐藤 花子 is fetched with the key and id 1.
        waitFor("the family photo", () -> ((ImageView) row(page, "佐藤 花子").findViewById(R.id.ImgName)).getDrawable() != null);
        assertTrue(images.contains("/api/families/data?key=" + MyApp.getKey() + "&id=1"));
        click(row(page, "佐藤 花子").findViewById(R.id.family_delete_button));
        assertEquals(Arrays.asList("削除してもよろしいですか？", "キャンセル", "OK"), dialogTexts());
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(row(page, "佐藤 花子").findViewById(R.id.family_delete_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deleted dialog", () -> dialogTexts().contains("家族を削除しました"));
        // After the confirmed delete, user 1 keeps only family 2.
        assertEquals(Arrays.asList(2), server.table("families").stream().filter(f -> f.get("user_id").getAsInt() == 1).map(f -> f.get("id").getAsInt()).collect(java.util.stream.Collectors.toList()));
        View again = page();
        // The page view is rebuilt after the delete, so a new view object is returned.
        assertNotSame(page, again);
        List<String> profile = tab(UserPageProfileFragment.class, "佐藤 一郎");
        assertFalse(profile.contains("佐藤 花子"));

        // Under maintenance the delete answer shows the maintenance message, and the table keeps
        // its 4 rows.
        server.setMaintenance("ただいまメンテナンス中です");
        click(row(again, "佐藤 一郎").findViewById(R.id.family_delete_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the maintenance dialog", () -> dialogTexts().contains("ただいまメンテナンス中です"));
        assertEquals(4, server.table("families").size());
    }
}
