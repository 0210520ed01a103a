/*
 * Robolectric tests for the ranking screen, which is opened from the drawer before each test by
 * setUp after the fake backend starts and a login completes. They cover the view and favourite
 * rankings per period tab, the fill colours of the two kind buttons, reloading after the backend
 * table changes, opening an article, and an answer that arrives after the user has left. tab taps
 * a period and polls until that period's page, of the requested fragment class, shows exactly the
 * expected rows. It returns the page's list so the tests can click it or refresh it. untitle edits
 * the backend's article rows in place, so only a later reload shows the change.
 */
package jp.solvadex.Main.Ranking;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowGradientDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.Main.Ranking.part.FavoriteRankingListFragment;
import jp.solvadex.Main.Ranking.part.ViewRankingListFragment;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;

import static jp.solvadex.AppDriver.click;
import static jp.solvadex.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/**
 * The tall screen lets every ranking row be laid out as a child of the ListView, because tab reads
 * rows with getChildCount and getChildAt, which see only rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RankingTest {
    private BackendServer server;
    private NavigationActivity main;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        main = AppDriver.login();
        AppDriver.drawer(main, "ランキング");
    }

    /**
     * Casts whatever sits in the content container, so it fails with ClassCastException once
     * another drawer screen has replaced the ranking.
     */
    private RankingFragment ranking() {
        return (RankingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /** Taps the period tab and waits for its page of the given kind to show the rows "No.n title count [img]". */
    private ListView tab(int period, Class<? extends Fragment> type, String... expected) {
        click(((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(period).view);
        // One-element holder, because the polling lambda can only capture an effectively final
        // variable but must record the list it finds.
        ListView[] list = new ListView[1];
        List<String> rows = new ArrayList<>();
        waitFor("the ranking rows", () -> {
            // View and favourite pages share this child manager, so the class check separates the
            // two kinds and the "position" argument picks the period; a page without a view yet is
            // skipped until a later poll.
            for (Fragment f : ranking().getChildFragmentManager().getFragments())
                if (f != null && f.getClass() == type && f.getArguments().getInt("position") == period && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.listView);
            // The rows are rebuilt from scratch on every poll, so the comparison always sees one
            // snapshot and never rows left over from an earlier attempt.
            rows.clear();
            for (int i = 0; list[0] != null && i < list[0].getChildCount(); i++) {
                View row = list[0].getChildAt(i);
                // Builds rows such as "No.2 健康診断のお知らせ 3 view"; the count view is chosen by the
                // page kind, and " img" is added only while ImgName is VISIBLE.
                rows.add(((TextView) row.findViewById(R.id.rankingNumber)).getText() + " " + ((TextView) row.findViewById(R.id.textViewPrefTitle)).getText()
                        + " " + ((TextView) row.findViewById(type == ViewRankingListFragment.class ? R.id.textViewPrefViewCount : R.id.textViewPrefFavoriteCount)).getText()
                        + (row.findViewById(R.id.ImgName).getVisibility() == View.VISIBLE ? " img" : ""));
            }
            // Needs an exact match of order and length, so one extra, missing or reordered row
            // keeps the wait going.
            return rows.equals(Arrays.asList(expected));
        });
        return list[0];
    }

    /** Pulls the list of the given page down, as the user does to reload it. */
    private static void refresh(ListView list) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh directly;
        // the list's parent must be that SwipeRefreshLayout, or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    /**
     * Sets the title to JSON null on every article whose title equals the argument; rows with
     * another title or no title are left unchanged.
     */
    private void untitle(String title) {
        for (JsonObject article : server.table("articles"))
            if (new JsonPrimitive(title).equals(article.get("title"))) article.add("title", JsonNull.INSTANCE);
    }

    /**
     * Returns the colour last set on the view's GradientDrawable background through Robolectric's
     * shadow; any other background type throws ClassCastException.
     */
    private int fill(int id) {
        return ((ShadowGradientDrawable) extract((GradientDrawable) main.findViewById(id).getBackground())).getLastSetColor();
    }

    @Test
    public void viewAndFavouriteRankingsByPeriodAndOpeningAnArticle() {
        int company = Color.parseColor("#2d81dd");
        assertEquals(company, fill(R.id.view_button));
        assertEquals(Color.WHITE, fill(R.id.favorite_button));
        // Period 0 lists three articles, ranked by view count: 13, then 3, then 1.
        tab(0, ViewRankingListFragment.class, "No.1 社長インタビュー 13 view img", "No.2 健康診断のお知らせ 3 view", "No.3 新社屋完成 1 view img");
        // Period 1 adds 春の社内運動会 with 30 views at the top, so each article from period 0 moves down
        // one rank.
        tab(1, ViewRankingListFragment.class, "No.1 春の社内運動会 30 view img", "No.2 社長インタビュー 13 view img", "No.3 健康診断のお知らせ 3 view", "No.4 新社屋完成 1 view img");

        // Choosing favourites swaps the fills, so the favourite button takes the brand colour and
        // the view button turns white.
        click(main.findViewById(R.id.favorite_button));
        assertEquals(Color.WHITE, fill(R.id.view_button));
        assertEquals(company, fill(R.id.favorite_button));
        assertEquals(Color.WHITE, ((Button) main.findViewById(R.id.favorite_button)).getCurrentTextColor());
        ListView list = tab(2, FavoriteRankingListFragment.class, "No.1 新社屋完成 3 favorite img", "No.2 春の社内運動会 2 favorite img", "No.3 社長インタビュー 1 favorite img");

        // Position 1 is the second favourite row, 春の社内運動会, whose detail page is article 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        WebViewActivity web = AppDriver.follow(main, WebViewActivity.class);
        assertEquals("https://ranking.example/articles/detail/3?app=2", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://ranking.example/articles/detail/3?app=2", web.getIntent().getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void anArticleWithoutTitleShowsNoTitleOfTheRowBefore() throws Exception {
        ListView views = tab(0, ViewRankingListFragment.class, "No.1 社長インタビュー 13 view img", "No.2 健康診断のお知らせ 3 view", "No.3 新社屋完成 1 view img");
        untitle("社長インタビュー");
        refresh(views);
        // The untitled top row must show an empty title, seen as the two spaces after "No.1", and
        // not keep the title its recycled row view had before.
        tab(0, ViewRankingListFragment.class, "No.1  13 view img", "No.2 健康診断のお知らせ 3 view", "No.3 新社屋完成 1 view img");

        click(main.findViewById(R.id.favorite_button));
        // The favourite row "No.3" is already empty, because the article untitled above is also
        // third in the favourites.
        ListView favourites = tab(2, FavoriteRankingListFragment.class, "No.1 新社屋完成 3 favorite img", "No.2 春の社内運動会 2 favorite img", "No.3  1 favorite img");
        untitle("新社屋完成");
        refresh(favourites);
        tab(2, FavoriteRankingListFragment.class, "No.1  3 favorite img", "No.2 春の社内運動会 2 favorite img", "No.3  1 favorite img");
    }

    @Test
    public void anUpdateAnswerAfterLeavingTheRankingIsDropped() {
        // The favourite ranking's answer is held back until the user has moved to settings and the
        // server demands a newer app version; the test then checks that the late answer leaves the
        // settings screen in place.
        CountDownLatch answer = AppDriver.hold("getArticleFavoriteRanking/index");
        click(main.findViewById(R.id.favorite_button));
        AppDriver.drawer(main, "設定");
        server.setMinAppVersion("9.0.0");
        answer.countDown();
        AppDriver.settle();
        assertEquals("SettingListFragment", main.getSupportFragmentManager().findFragmentById(R.id.container_content).getClass().getSimpleName());
    }
}
