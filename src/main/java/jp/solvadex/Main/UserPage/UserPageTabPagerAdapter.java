/*
 * Supplies the five tabs of the user page to a view pager: each position maps to a title in a
 * fixed array and to a freshly created fragment for that tab. The title array's length sets the
 * page count, so the array and the switch in getItem must list the same positions in the same
 * order. setPrefs only asks the pager to refresh its pages.
 */
package jp.solvadex.Main.UserPage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import jp.solvadex.AppLog;
import jp.solvadex.Main.UserPage.accountSetting.AccountSettingListFragment;
import jp.solvadex.Main.UserPage.favorite.UserPageFavoriteFragment;
import jp.solvadex.Main.UserPage.profile.UserPageProfileFragment;
import jp.solvadex.Main.UserPage.questionnaire.UserPageQuestionnaireFragment;
import jp.solvadex.Main.UserPage.thread.UserPageThreadFragment;

public class UserPageTabPagerAdapter extends FragmentStatePagerAdapter {

    public final static String TAG = "UserPageTabPagerAdapter";

    /**
     * Array order is tab order; index 4 must stay the account-settings title to match case 4 in
     * getItem.
     */
    private CharSequence tabTitles[] = {"ﾌﾟﾛﾌｨｰﾙ","お気に入り","アンケート","スレッド","アカウント設定"};

    UserPageTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPrefs() {
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        AppLog.d(TAG + ".getItem():" + position);
        // Positions 0 to 3 pass their own index to the fragment factory; position 4 takes no
        // argument.
        switch(position) {
            case 0:
                return UserPageProfileFragment.createInstance(position);
            case 1:
                return UserPageFavoriteFragment.createInstance(position);
            case 2:
                return UserPageQuestionnaireFragment.createInstance(position);
            case 3:
                return UserPageThreadFragment.createInstance(position);
            case 4:
                return AccountSettingListFragment.createInstance();
        }
        // Reached only for a position outside 0 to 4, which getCount never reports.
        return null;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

}
