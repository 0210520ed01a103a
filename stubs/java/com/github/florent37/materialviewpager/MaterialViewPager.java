// Stand-in for the MaterialViewPager library's view (com.github.florent37.materialviewpager), written
// from this app's callers (UserPageFragment and its layout). A plain vertical layout: the header
// layout named by app:viewpager_header (inflated into a FrameLayout at the top), the real
// PagerSlidingTabStrip (id materialviewpager_pagerTitleStrip), a toolbar (hidden) and a ViewPager
// (id materialviewpager_viewpager) taking the rest of the height.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

public class MaterialViewPager extends LinearLayout {
    private final FrameLayout header;
    private final PagerSlidingTabStrip pagerTitleStrip;
    private final Toolbar toolbar;
    private final ViewPager viewPager;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        header = new FrameLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialViewPager);
        try {
            int headerLayout = a.getResourceId(R.styleable.MaterialViewPager_viewpager_header, 0);
            if (headerLayout != 0) {
                LayoutInflater.from(context).inflate(headerLayout, header, true);
            }
        } finally {
            a.recycle();
        }

        pagerTitleStrip = new PagerSlidingTabStrip(context);
        pagerTitleStrip.setId(R.id.materialviewpager_pagerTitleStrip);
        int stripHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        addView(pagerTitleStrip, new LayoutParams(LayoutParams.MATCH_PARENT, stripHeight));

        toolbar = new Toolbar(context);
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        viewPager.setId(R.id.materialviewpager_viewpager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return pagerTitleStrip;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Lays the header out again after the app changed its views. */
    public void notifyHeaderChanged() {
        header.requestLayout();
    }
}
