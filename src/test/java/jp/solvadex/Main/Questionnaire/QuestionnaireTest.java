/*
 * Tests the questionnaire list reached through the main screen's drawer, against a backend server
 * that setUp starts for each test. The default user has two unanswered questionnaires, and each
 * row shows a title, a start followed by a tilde, and an end. Tapping a row opens its answer page
 * in a web view, and the web view's client handles the answered address by showing a dialog whose
 * OK closes the page. A user with nothing left to answer sees the empty text. A rebuilt view must
 * show the list again before late answers are released.
 */
package jp.solvadex.Main.Questionnaire;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.solvadex.AppDriver;
import jp.solvadex.Main.Questionnaire.part.QuestionnaireListAdapter;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.model.questionnaire.QuestionnaireDetail;

import static jp.solvadex.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    @Before
    public void setUp() {
        AppDriver.startServer();
    }

    @Test
    public void unansweredListOpensTheAnswerPageWhoseAnsweredPageShowsTheAnsweredDialog() {
        NavigationActivity main = AppDriver.login();
        AppDriver.drawer(main, "アンケート");
        // The list is found through the activity, so the questionnaire fragment's view must be
        // attached.
        ListView list = main.findViewById(R.id.listView);
        waitFor("the questionnaires", () -> AppDriver.texts(list).equals(Arrays.asList(
                "運動会アンケート", "2019/05/20 ~ ", "2099/12/31", "働き方アンケート", "2019/06/01 ~ ", "2099/12/31")));

        // Position 1 with its child view picks the second questionnaire.
        list.performItemClick(list.getChildAt(1), 1, 1);
        WebViewActivity web = AppDriver.follow(main, WebViewActivity.class);
        WebView page = web.findViewById(R.id.webView);
        // The answer page address ends with that questionnaire's id, 3.
        assertEquals("https://portal.example/questionnaires/answer/3?app=2", shadowOf(page).getLastLoadedUrl());

        // The client is called directly, as the page would be on navigation; true means the web
        // view does not load the address itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/questionnaires/answered"));
        // Idling lets the dialog show before its texts are read.
        AppDriver.idle();
        assertEquals(Arrays.asList("このアンケートは回答済みです", "OK"), AppDriver.dialogTexts());
        // Tapping OK finishes the web activity.
        AppDriver.click(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void allAnsweredShowsTheEmptyList() {
        // This user has answered every questionnaire, so the list has no rows.
        NavigationActivity main = AppDriver.login(AppDriver.COMPANY, "hanako.suzuki", "hanako-pass");
        AppDriver.drawer(main, "アンケート");
        View empty = main.findViewById(R.id.emptyTextView);
        waitFor("the empty text", empty::isShown);
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void aRebuiltViewShowsTheListAndAnswersAfterLeavingShowNothing() {
        NavigationActivity main = AppDriver.login();
        AppDriver.settle();
        AppDriver.drawer(main, "アンケート");
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.container_content);
        // Waiting for both rows before detaching makes the rebuild start from a filled list.
        waitFor("the questionnaires", () -> ((ListView) main.findViewById(R.id.listView)).getCount() == 2);
        fm.beginTransaction().detach(screen).commitNow();
        fm.beginTransaction().attach(screen).commitNow();
        ListView list = main.findViewById(R.id.listView);
        waitFor("the questionnaires again", () -> AppDriver.texts(list).equals(Arrays.asList(
                "運動会アンケート", "2019/05/20 ~ ", "2099/12/31", "働き方アンケート", "2019/06/01 ~ ", "2099/12/31")));
        AppDriver.settle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // get consumes the started intent, and only its URL extra is checked.
        assertEquals("https://portal.example/questionnaires/answer/3?app=2", shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.URL));
        // A recycled row given an entry without a start shows no start.
        ((QuestionnaireListAdapter) list.getAdapter()).setPrefs(Arrays.asList(new QuestionnaireDetail(3, "働き方アンケート", null, null, "2099/12/31", null)));
        // One child means the list has redrawn from two rows to the new single entry.
        waitFor("the row without a start", () -> list.getChildCount() == 1);
        // Without a start, the row shows neither the start nor the tilde text.
        assertEquals(Arrays.asList("働き方アンケート", "2099/12/31"), AppDriver.texts(list));

        // The answer, maintenance and then a failure, comes after the user went on to another screen.
        AppDriver.drawer(main, "ご意見");
        AppDriver.answersAfterLeaving(main, "アンケート", "questionnaires/index", "ご意見");
    }
}
