// Stand-in for the MaterialViewPager library's list decoration (com.github.florent37.materialviewpager),
// written from this app's callers (the five user-page tab fragments). The stand-in MaterialViewPager
// shows its header above the pager, not over the lists, so the lists need no space kept free at
// the top: this decoration adds no offsets.
package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
