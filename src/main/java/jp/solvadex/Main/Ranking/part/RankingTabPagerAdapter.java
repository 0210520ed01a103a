/*
 * Feeds three ranking tabs to a pager. For each page it builds a new list fragment, passing the
 * page index as the period, and picks the fragment class from rankingType.
 */
package jp.solvadex.Main.Ranking.part;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import jp.solvadex.AppLog;

/**
 * 画面タブ
 */
public class RankingTabPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "RankingTabPagerAdapter";

    /**
     * Tab order matches the period indices 0, 1 and 2 passed to the fragments.
     */
    private CharSequence tabTitles[] = {"週間", "月間", "総合"};
    private Integer rankingType = 1;

    // Getter
    public Integer getRankingType() {
        return rankingType;
    }

    // Setter
    public void setRankingType(Integer rankingType) {
        this.rankingType = rankingType;
        // Tells the pager that its content changed after the type switch.
        notifyDataSetChanged();
    }

    public RankingTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {

        AppLog.d(RankingTabPagerAdapter.TAG + ".getItem():" + position);

        // 条件：いいね！ランキング
        if (getRankingType().intValue() != 1) {
            // Any type except 1 gives the favorite list, and 1, the default, gives the view-count
            // list; after setRankingType(2), page 1 yields a monthly favorite list.
            return FavoriteRankingListFragment.createInstance(position);
        }
        // 上記以外
        else {
            return ViewRankingListFragment.createInstance(position);
        }

    }

    @Override
    public int getCount() {
        // Three pages, one for each title.
        return tabTitles.length;
    }
}
