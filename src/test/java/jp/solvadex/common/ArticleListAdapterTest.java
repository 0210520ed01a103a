/*
 * Checks that ArticleListAdapter clears the start-period text when a row view is reused for an
 * article without one. Two articles are built, the first with "2019/04/01" as its start period and
 * the second with null. The first is drawn into a new row, and that same row is then passed back
 * in for the second.
 */
package jp.solvadex.common;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.solvadex.R;
import jp.solvadex.model.top.TopArticles;
import jp.solvadex.model.top.TopCategories;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArticleListAdapterTest {

    /**
     * Sets only the id, the title "記事<id>", the category and the start period; the other fields
     * are null or empty lists.
     */
    private static TopArticles article(int id, String castedStartPeriod) {
        return new TopArticles(id, "記事" + id, null, new TopCategories("社内報"), null, null, castedStartPeriod,
                new ArrayList<>(), new ArrayList<>());
    }

    @Test
    public void aRecycledRowShowsNoStartPeriodForAnArticleWithout() {
        ArticleListAdapter adapter = new ArticleListAdapter(RuntimeEnvironment.getApplication());
        adapter.setPrefs(Arrays.asList(article(1, "2019/04/01"), article(2, null)));
        View row = adapter.getView(0, null, null);
        assertEquals("2019/04/01", ((TextView) row.findViewById(R.id.textViewPrefCastedStartPeriod)).getText().toString());
        // Passing row as convertView makes the adapter reuse it. The null period must leave an
        // empty text, not the "2019/04/01" left over from position 0.
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.textViewPrefCastedStartPeriod)).getText().toString());
    }
}
