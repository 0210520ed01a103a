/*
 * Feeds a ViewPager with one PagerViewFragment per slide in the list set through setSlideList.
 * setSlideList replaces the list and triggers the pager's rebuild. getItem builds each page's
 * fragment from the slide at its position, and destroyItem detaches and then removes that
 * fragment. With a null list the pager has zero pages.
 */
package jp.solvadex.Main.Top;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

import jp.solvadex.model.slide.SlideDetail;

public class ListViewHeaderPagerAdapter extends FragmentPagerAdapter {

    private List<SlideDetail> slideList;

    public ListViewHeaderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private List<SlideDetail> getSlideList() {
        return slideList;
    }

    public void setSlideList(List<SlideDetail> slideList) {
        this.slideList = slideList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the pager has no fragment yet for this position. The slide's fields go
        // into the new fragment's arguments.
        return PagerViewFragment.createInstance(slideList, position);
    }

    @Override
    public int getCount() {
        return getSlideList() == null ? 0 : getSlideList().size();
    }

    public void destroyAllItem(ViewPager pager) {
        for (int i = 0; i < (getCount() - 1); i++) {
            // instantiateItem returns the fragment already held for position i, or creates one,
            // and destroyItem then tears it down.
            destroyItem(pager, i, instantiateItem(pager, i));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass detaches the fragment within the pager's transaction. The extra
        // transaction below then removes it from its fragment manager.
        super.destroyItem(container, position, object);
        if (position <= getCount()) {
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated whenever the data set changes
        return POSITION_NONE;
    }

}
