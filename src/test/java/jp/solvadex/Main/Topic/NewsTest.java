/*
 * Robolectric tests of the news screen from the drawer. The first opens the two-topic list, then a
 * topic's detail, which shows its date and body, takes the topic's title as the action bar title
 * and hides the bottom navigation; back restores the list title. The second checks, through
 * AppDriver.answersAfterLeaving, that the topics answer arriving after a move to settings leaves
 * settings on screen.
 */
package jp.solvadex.Main.Topic;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.solvadex.AppDriver;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

import static org.junit.Assert.assertEquals;

/** The news list, a topic's detail, and back. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void topicListDetailAndBack() {
        AppDriver.startServer();
        NavigationActivity main = AppDriver.login();
        AppDriver.idle();
        AppDriver.drawer(main, "お知らせ");
        Fragment topics = main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        ListView list = topics.getView().findViewById(R.id.listView);
        // Waits until the fetched list holds both topics before reading its texts.
        AppDriver.waitFor("the topics", () -> list.getCount() == 2);
        assertEquals(Arrays.asList("システムメンテナンスのお知らせ", "アプリを公開しました"), AppDriver.texts(topics.getView()));
        assertEquals("お知らせ", main.getSupportActionBar().getTitle());

        // Only the position matters here: row 0 is the maintenance topic.
        list.performItemClick(null, 0, 0);
        AppDriver.idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.container_content);
        assertEquals("システムメンテナンスのお知らせ", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("2019/06/01", "6月30日 2:00〜4:00 はご利用いただけません。"), AppDriver.texts(detail.getView()));
        // The bottom navigation is GONE while the detail shows.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        main.onBackPressed();
        AppDriver.idle();
        assertEquals("お知らせ", main.getSupportActionBar().getTitle());
    }

    @Test
    public void answersAfterLeavingTheNewsAreDropped() {
        AppDriver.startServer();
        NavigationActivity main = AppDriver.login();
        AppDriver.settle();
        AppDriver.answersAfterLeaving(main, "お知らせ", "topics/index", "設定");
        assertEquals("SettingListFragment", main.getSupportFragmentManager().findFragmentById(R.id.container_content).getClass().getSimpleName());
    }
}
