/*
 * Builds the top screen's tab pages from a list of id/title pairs, one page per pair. Positions up
 * to the stored number count become NumberArticleListFragment pages, and later positions become
 * CategorizeArticleListFragment pages. Each page is created with its pair's key as the id.
 */
package jp.solvadex.Main.Top.part;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import jp.solvadex.model.Pair;

public class TopTabPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "TopTabPagerAdapter";

    private int numberCount;

    private List<Pair<Integer, String>> prefs;

    private int getNumberCount() {
        return numberCount;
    }

    public void setNumberCount(int numberCount) {
        // Stores the last index rather than the count. For example, setNumberCount(3) stores 2, so
        // positions 0 to 2 are number tabs and positions from 3 on are category tabs.
        this.numberCount = numberCount - 1;
        notifyDataSetChanged();
    }

    private List<Pair<Integer, String>> getPrefs() {
        return this.prefs;
    }

    public void setPrefs(List<Pair<Integer, String>> newPrefs){
        this.prefs = newPrefs;
        notifyDataSetChanged();
    }

    public TopTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setPrefs must run before the pager asks for titles or the page count.
        Pair<Integer, String> tab = getPrefs().get(position);
        return tab.getValue();
    }

    @Override
    public Fragment getItem(int position) {
        if(getNumberCount() >= position){
            Pair<Integer, String> tab = getPrefs().get(position);
            return NumberArticleListFragment.createInstance(tab.getKey());
        }else{
            Pair<Integer, String> tab = getPrefs().get(position);
            return CategorizeArticleListFragment.createInstance(tab.getKey());
        }
    }

    @Override
    public int getCount() {
        return getPrefs().size();
    }
}
