/*
 * Backs a tab pager of search-result fragments: tab 0 lists all articles for the keyword, and each
 * later tab lists one category's articles for the same keyword. setPrefs inserts the extra leading
 * entry, so tab positions line up with list indexes. setKeyword must be called before pages are
 * built, because getItem reads the keyword when it creates each fragment.
 */
package jp.solvadex.ArticleSearch.part.part;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import jp.solvadex.ArticleSearch.part.ArticleSearchAllListFragment;
import jp.solvadex.ArticleSearch.part.ArticleSearchCategorizeListFragment;
import jp.solvadex.model.category.CategoryDetail;

public class ArticleSearchTabPagerAdapter extends FragmentStatePagerAdapter {

    private String keyword = "";
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public static final String TAG = "ArticleSearchTabPagerAdapter";

    private List<CategoryDetail> prefs;

    public ArticleSearchTabPagerAdapter(FragmentManager fm){
        super(fm);
    }

    public List<CategoryDetail> getPrefs() {
        return prefs;
    }

    /**
     * The given list itself is modified: it gains one entry at index 0, so three categories yield
     * four tabs.
     */
    public void setPrefs(List<CategoryDetail> prefs) {
        //先頭に「すべて」を追加
        prefs.add(0, new CategoryDetail(0, "すべて"));
        this.prefs = prefs;
        this.notifyDataSetChanged();
    }

    @Override public CharSequence getPageTitle(int position) {
        return getPrefs().get(position).getCategory();
    }

    @Override public Fragment getItem(int position) {
        Fragment frag = null;
        if(position == 0){
            frag = ArticleSearchAllListFragment.createInstance(keyword);
        }else{
            frag = ArticleSearchCategorizeListFragment.createInstance(getPrefs().get(position).getId(), keyword);
        }
        return frag;
    }

    @Override public int getCount() {
        // No pages until setPrefs has run.
        return getPrefs() == null ? 0 : getPrefs().size() ;
    }

}
