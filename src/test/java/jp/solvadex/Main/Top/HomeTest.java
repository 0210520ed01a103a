/*
 * Robolectric tests of the home screen, where number tabs come before category tabs and each tab
 * owns a list page. A page's header slides are child fragments of that page. openHome logs in and
 * waits for all six tabs, and page finds the attached tab page whose argument holds the given id,
 * then waits until its list has the given count. slide waits for the slide fragment at an index,
 * and openArticle clicks a row and checks both the web view's URL and the cookie copied for it.
 * The tests change the fake backend's tables before or during a run to drive empty, external and
 * logout cases, and they recreate a page's view to check reloading.
 */
package jp.solvadex.Main.Top;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs, their slide headers and article lists, and opening an article. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private NavigationActivity main;
    private TabLayout tabs;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    private void openHome() {
        main = AppDriver.login();
        tabs = main.findViewById(R.id.tabLayout);
        // Six tabs means three numbers followed by three categories in the backend's data.
        AppDriver.waitFor("the tabs", () -> tabs.getTabCount() == 6);
    }

    /** The tab page whose argument key has the given id, once its list holds that many rows. */
    private Fragment page(String key, int id, int rows) {
        // Lets pending fragment transactions run first, so a tab that was just selected has its
        // page attached before the search.
        AppDriver.idle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        for (Fragment f : top.getChildFragmentManager().getFragments()) {
            // Pages that lack the key return the default -1, so they never match a real id.
            if (f.getView() != null && f.getArguments().getInt(key, -1) == id) {
                ListView list = f.getView().findViewById(R.id.listView);
                // For a number page the count is one more than its articles: with all of them
                // removed, the page still waits for one row.
                AppDriver.waitFor(key + " " + id, () -> list.getCount() == rows);
                return f;
            }
        }
        // Reached when no attached page with a view carries that id, for example when its tab was
        // never selected.
        throw new AssertionError("no page for " + key + " " + id);
    }

    private static View slide(Fragment page, int index) {
        // The index follows the order of the page's child fragments, so the wait holds until more
        // than index slides exist.
        AppDriver.waitFor("the slides", () -> page.getChildFragmentManager().getFragments().size() > index);
        return page.getChildFragmentManager().getFragments().get(index).getView();
    }

    private int colour(int tab) {
        Spanned text = (Spanned) tabs.getTabAt(tab).getText();
        // Takes the first foreground colour span of the tab text; the text must be a Spanned with
        // at least one such span, or this line throws.
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private String openArticle(Fragment page, int position) {
        ((ListView) page.getView().findViewById(R.id.listView)).performItemClick(null, position, position);
        WebViewActivity browser = AppDriver.follow(main, WebViewActivity.class);
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        // The address travels in the intent, so a page that is built again still has it.
        assertEquals(url, browser.getIntent().getStringExtra(WebViewActivity.URL));
        // The part of the app cookie before the first ";" must be stored for the article's URL, or
        // the article page would not get the session.
        assertEquals(MyApp.getCookie().split(";")[0], CookieManager.getInstance().getCookie(url));
        return url;
    }

    private String nextUrl() {
        // Takes the next started activity off the shadow's queue, so each call reads the next
        // click's intent.
        return shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.URL);
    }

    @Test
    public void numberTabsThenCategoriesEachListOpensItsArticle() throws Exception {
        openHome();
        assertEquals(Arrays.asList("2019年4月号", "2019年5月号", "2019年6月号", "社内報", "イベント", "インタビュー"), AppDriver.texts(tabs));
        // The third tab, the newest number, is selected first; the tabs on either side of it are
        // grey and dark while the selected one has the brand colour.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList(Color.parseColor("#888888"), Color.parseColor("#2d81dd"), Color.parseColor("#222222")),
                Arrays.asList(colour(1), colour(2), colour(3)));

        // The current number: its two slides, then its two articles, newest first.
        Fragment number = page("number_id", 3, 3);
        slide(number, 1);
        List<String> texts = AppDriver.texts(number.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("夏祭り", "7/20", "イベント", "夏祭りレポート", "2019.06.15")));
        // Position 1 opens article 6.
        assertEquals("https://news.example/articles/detail/6?app=2", openArticle(number, 1));

        tabs.getTabAt(3).select();
        Fragment category = page("category_id", 1, 2);
        assertTrue(AppDriver.texts(category.getView()).containsAll(Arrays.asList("健康診断のお知らせ", "新社屋完成")));
        // The first category's first row opens article 4.
        assertEquals("https://news.example/articles/detail/4?app=2", openArticle(category, 0));

        // Pull to refresh reloads (the gesture's closing animation never runs here, so its listener
        // is called); with no articles left the empty text shows.
        server.table("articles").removeIf(a -> a.get("number_id").getAsInt() == 3);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(number.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        page("number_id", 3, 1);
        AppDriver.waitFor("the empty text", () -> number.getView().findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void slidesOpenTheirUrlsByTheirRules() {
        // Adds a fourth slide to number 1 that points at a logout URL on the service host.
        server.table("slides").add(new JsonParser().parse("{id:4,number_id:1,web_admin_id:1,img_name_slide:'a.png',"
                + "url:'https://service.example/logout',title:'',date_str:''}").getAsJsonObject());
        openHome();
        Fragment current = page("number_id", 3, 3);
        AppDriver.click(slide(current, 0));
        assertEquals("https://service.example/articles/detail/6?app=2", nextUrl());
        AppDriver.click(slide(current, 1));
        // The slide's URL gets the user and department ids appended after its app parameter.
        assertEquals("https://service.example/boards?app=2&user_id=1&department_id=1", nextUrl());

        AppDriver.click(slide(page("number_id", 2, 3), 0));
        Intent outside = shadowOf(main).getNextStartedActivity();
        // Number 2's slide leads outside the service, so it is opened with ACTION_VIEW and not in
        // the in-app web view.
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/sports", outside.getAction() + " " + outside.getData());

        tabs.getTabAt(0).select();
        AppDriver.click(slide(page("number_id", 1, 3), 0));
        // Clicking this slide of the oldest number starts LoginActivity and finishes the main
        // activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void companyWithoutNumbersOpensOnItsCategoryTabs() {
        // With the numbers table empty, only the three category tabs are built.
        server.table("numbers").clear();
        main = AppDriver.login();
        tabs = main.findViewById(R.id.tabLayout);
        AppDriver.waitFor("the tabs", () -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("社内報", "イベント", "インタビュー"), AppDriver.texts(tabs));
        page("category_id", 1, 2);
    }

    @Test
    public void failedSlideRequestShowsTheErrorDialog() {
        openHome();
        server.stop();
        // The first number's page is built only now, so its slide and article requests fail.
        tabs.getTabAt(0).select();
        AppDriver.waitFor("the error dialog", () -> AppDriver.dialogTexts().contains("通信エラー"));
    }

    @Test
    public void anUpdateAnswerAfterLeavingHomeIsDropped() {
        // The numbers answer is held until the user has reached settings and the server demands a
        // newer app version; settings must stay on screen.
        CountDownLatch answer = AppDriver.hold("numbers/index");
        main = AppDriver.login();
        AppDriver.drawer(main, "設定");
        server.setMinAppVersion("9.0.0");
        answer.countDown();
        AppDriver.settle();
        assertEquals("SettingListFragment", main.getSupportFragmentManager().findFragmentById(R.id.container_content).getClass().getSimpleName());
    }

    /** Destroys and recreates the page's view while the page itself stays. */
    private void recreateView(Fragment page) {
        // Detach and attach are each committed at once, so the view is destroyed and rebuilt
        // before the next line while the fragment object stays the same.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
    }

    @Test
    public void aRecreatedPageShowsItsListAgain() {
        openHome();
        Fragment number = page("number_id", 3, 3);
        recreateView(number);
        // The same fragment must fill its rebuilt list again, with three rows as before.
        page("number_id", 3, 3);
        assertEquals("https://news.example/articles/detail/6?app=2", openArticle(number, 1));

        tabs.getTabAt(3).select();
        Fragment category = page("category_id", 1, 2);
        recreateView(category);
        page("category_id", 1, 2);
        assertEquals("https://news.example/articles/detail/4?app=2", openArticle(category, 0));
    }

    /** The slide timers that wait for their next slide. */
    private static long slideTimers() throws InterruptedException {
        // One second on, the empty text timers have run, and only the repeating ones wait with a time.
        Thread.sleep(1200);
        // Counts java.util.Timer threads, which are named "Timer-n", that are in TIMED_WAITING, so
        // threads blocked or waiting without a timeout are not counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING).count();
    }

    @Test
    public void slidesAnsweredTwiceAdvanceByOneTimer() throws Exception {
        openHome();
        Fragment number = page("number_id", 3, 3);
        slide(number, 1);
        AppDriver.settle();
        // Baseline count, taken once the page's slides have settled.
        long before = slideTimers();
        // Recreating the view twice issues two slide requests whose answers are released together,
        // and afterwards the timer count must equal the baseline.
        CountDownLatch answers = AppDriver.hold("slides/index");
        recreateView(number);
        recreateView(number);
        answers.countDown();
        AppDriver.settle();
        assertEquals(before, slideTimers());
    }
}
