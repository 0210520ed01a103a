/*
 * Drives the article search screen against a backend server started in each test, reaching the
 * screen either through the main screen's menu or by building the activity directly. The fields
 * search and tabs hold the screen under test and its tab strip, and open or show sets them, so
 * every helper that reads a page must run after one of them. page finds a tab's fragment through
 * the view pager's adapter. titles waits until that page's list holds an expected row count and
 * reads its article titles. search selects a tab, lets pending loads settle and submits a keyword
 * before reading the titles.
 */
package jp.solvadex.ArticleSearch;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

import jp.solvadex.AppDriver;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.model.top.TopArticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article search from the main screen's search menu. */
@RunWith(RobolectricTestRunner.class)
public class ArticleSearchTest {
    /**
     * Null until open or show assigns the screen under test.
     */
    private ArticleSearchActivity search;
    private TabLayout tabs;

    /** Searches on the given tab and returns the titles its list shows. */
    private List<String> search(int tab, String keyword, int rows) {
        // Selecting the tab first makes the keyword apply to that tab's page, which is the page
        // titles then reads.
        tabs.getTabAt(tab).select();
        // The pages' first lists arrive before the search, so a late one can't replace its results.
        AppDriver.settle();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(keyword, true);
        return titles(tab, rows);
    }

    private List<String> titles(int tab, int rows) {
        // The list is read from the page fragment's own view, so that page must already have built
        // its view.
        ListView list = page(tab).getView().findViewById(R.id.listView);
        // Waiting on an exact count, not merely a filled list, keeps a stale list of another
        // length from being read as the result.
        AppDriver.waitFor("the results", () -> list.getCount() == rows);
        List<String> titles = new ArrayList<>();
        // Each item is cast to TopArticles, so the adapter must hold those, and the titles keep
        // the list's order.
        for (int i = 0; i < list.getCount(); i++) titles.add(((TopArticles) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    private Fragment page(int tab) {
        // The pager sits inside the fragment hosted in container_content, not directly in the
        // activity layout.
        Fragment host = search.getSupportFragmentManager().findFragmentById(R.id.container_content);
        ViewPager pager = host.getView().findViewById(R.id.viewPager);
        // The test relies on the adapter handing back the page fragment already on screen, because
        // it reads that fragment's view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, tab);
    }

    private void open(int tabCount) {
        // Logging in comes first because the search screen is reached from the main screen's menu.
        NavigationActivity main = AppDriver.login();
        // Idling lets the main screen finish its start-up work before the menu is clicked.
        AppDriver.idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.article_search));
        show(AppDriver.follow(main, ArticleSearchActivity.class), tabCount);
    }

    private void show(ArticleSearchActivity shown, int tabCount) {
        search = shown;
        tabs = search.findViewById(R.id.tabLayout);
        // The tab count follows the categories the server returns: four with the seeded data, two
        // with one category and one with none, as the tests below set up.
        AppDriver.waitFor("the tabs", () -> tabs.getTabCount() == tabCount);
    }

    @Test
    public void searchFillsTheCurrentTabAndOpensTheArticleThenCancelCloses() {
        AppDriver.startServer();
        open(4);

        // The first tab lists every article, and each further tab is one category.
        assertEquals(Arrays.asList("すべて", "社内報", "イベント", "インタビュー"), AppDriver.texts(tabs));
        // A page whose view is rebuilt, as on a return from the back stack, lists its rows again.
        List<String> all = titles(0, 6), firstCategory = titles(1, 2);
        // Detach then attach destroys and rebuilds each page's view while keeping the fragment, so
        // the list must be filled again.
        for (int tab = 0; tab < 2; tab++) {
            Fragment page = page(tab);
            page.getFragmentManager().beginTransaction().detach(page).commitNow();
            page.getFragmentManager().beginTransaction().attach(page).commitNow();
        }
        assertEquals(all, titles(0, 6));
        assertEquals(firstCategory, titles(1, 2));

        // A category tab searches within it; the last tab's neighbour takes the keyword too.
        assertEquals(Arrays.asList("社長インタビュー", "新入社員インタビュー"), search(3, "社", 2));
        // Tab 2 gets no search of its own, yet its single row shows that the keyword from tab 3
        // filtered it.
        assertEquals(Arrays.asList("春の社内運動会"), titles(2, 1));
        // The same keyword on tab 1 narrows to that category's single match.
        assertEquals(Arrays.asList("新社屋完成"), search(1, "社", 1));
        ((ListView) page(1).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the intent started by the row click, so the next click's
        // intent is read fresh.
        assertEquals("https://news-portal.example/articles/detail/1?app=2",
                shadowOf(search).getNextStartedActivity().getStringExtra(WebViewActivity.URL));

        // On the all tab the keyword matches across categories, giving the two titles that contain
        // it.
        assertEquals(Arrays.asList("社長インタビュー", "新入社員インタビュー"), search(0, "インタビュー", 2));
        ((ListView) page(0).getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("https://news-portal.example/articles/detail/5?app=2",
                shadowOf(search).peekNextStartedActivity().getStringExtra(WebViewActivity.URL));
        WebViewActivity browser = AppDriver.follow(search, WebViewActivity.class);
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://news-portal.example/articles/detail/5?app=2", url);
        // Only the name=value pair before the first semicolon is compared, because the cookie
        // manager returns pairs without their attributes.
        assertEquals(MyApp.getCookie().split(";")[0], CookieManager.getInstance().getCookie(url));

        AppDriver.click(search.findViewById(R.id.cancel_button));
        // isFinishing is true once the cancel tap has called finish on the screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void theOneCategoryOfACompanySearchesWithinItAndWithNoneTheAllTabSearches() {
        BackendServer server = AppDriver.startServer();
        // Keeping only category 1 leaves the all tab plus one category tab, hence open(2).
        server.table("categories").removeIf(c -> c.get("id").getAsInt() != 1);
        open(2);
        assertEquals(Arrays.asList("新社屋完成"), search(1, "社", 1));

        // With no category the all tab is the only page, and typing there searches it.
        server.table("categories").clear();
        // A fresh launch reads the now empty category table again.
        show(AppDriver.launch(ArticleSearchActivity.class, null), 1);
        assertEquals(Arrays.asList("社長インタビュー", "新入社員インタビュー"), search(0, "インタビュー", 2));
    }

    @Test
    public void aKeywordTypedBeforeThePhoneTurnsIsStillSearched() {
        AppDriver.startServer();
        AppDriver.login();
        // The activity is built directly, without the menu, so the controller can recreate it
        // later as a turn of the phone would.
        ActivityController<ArticleSearchActivity> turned = Robolectric.buildActivity(ArticleSearchActivity.class).setup();
        show(turned.get(), 4);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("社", false);
        AppDriver.idle();
        // The turned screen searches for the keyword still in its search box.
        turned.recreate();
        show(turned.get(), 4);
        // Four rows on the all tab show the keyword was applied after recreation, where the
        // unfiltered tab shows six.
        assertEquals(Arrays.asList("社長インタビュー", "春の社内運動会", "新入社員インタビュー", "新社屋完成"), titles(0, 4));
        // Settling lets any load still queued by the recreated screen finish inside this test.
        AppDriver.settle();
    }

    @Test
    public void answersThatArriveAfterTheUserLeftShowNothing() {
        BackendServer server = AppDriver.startServer();
        AppDriver.login();
        // The user leaves before the answers, which tell of maintenance, arrive.
        CountDownLatch categories = AppDriver.hold("categories/index");
        ActivityController<ArticleSearchActivity> left = Robolectric.buildActivity(ArticleSearchActivity.class).setup();
        left.pause().stop().destroy();
        server.setMaintenance("ただいま点検中です");
        categories.countDown();
        // No assertion follows, so the test passes unless handling the late answer throws.
        AppDriver.settle();

        server.setMaintenance(null);
        // The second round holds the list request instead, after the tabs are up, so the late
        // answer targets the pages rather than the tab setup.
        CountDownLatch lists = AppDriver.hold("article-searches/index");
        left = Robolectric.buildActivity(ArticleSearchActivity.class).setup();
        show(left.get(), 4);
        left.pause().stop().destroy();
        server.setMaintenance("ただいま点検中です");
        lists.countDown();
        AppDriver.settle();
    }
}
