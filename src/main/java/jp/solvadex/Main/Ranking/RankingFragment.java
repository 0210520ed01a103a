/*
 * Shows rankings as tabs over a ViewPager, with two buttons that switch the adapter's ranking type
 * between 1 (view button) and 2 (favorite button). onCreateView creates the adapter once per
 * fragment with the child fragment manager, binds the pager and tabs, and colors the buttons and
 * tabs with MyApp.getColor(), or "#2d81dd" when that is null or empty. Each button click sets the
 * type, re-sets the adapter on the pager so it asks for its pages again, and repaints both
 * buttons. setViewButton and setFavoriteButton fill the chosen button with the theme color and
 * white text, and turn the other one white with themed text.
 */
package jp.solvadex.Main.Ranking;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

import jp.solvadex.Main.Ranking.part.RankingTabPagerAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

public class RankingFragment extends Fragment {
    public static final String TAG = RankingFragment.class.getSimpleName();

    /**
     * Package-private, unlike the other fields; it is read through getRootView.
     */
    View rootView;
    private RankingTabPagerAdapter adapter;
    private Button viewButton;
    private Button favoriteButton;
    private TabLayout tabLayout;
    private GradientDrawable bgShapeViewButton;
    private GradientDrawable bgShapeFavoriteButton;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public RankingTabPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RankingTabPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static RankingFragment createInstance() {
        return new RankingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.part_ranking_tab_layout, container, false);
        if (getAdapter() == null) {
            // Uses the child fragment manager because the ranking pages are fragments nested
            // inside this one.
            setAdapter(new RankingTabPagerAdapter(getChildFragmentManager()));
        }

        final ViewPager pager = rootView.findViewById(R.id.viewPager);
        pager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        // setupWithViewPager builds one tab for each adapter page, using the page titles.
        tabLayout.setupWithViewPager(pager);
        setTabCustom();

        viewButton = rootView.findViewById(R.id.view_button);
        favoriteButton = rootView.findViewById(R.id.favorite_button);
        // The casts require both button backgrounds to be GradientDrawable shapes; any other
        // drawable throws ClassCastException here.
        bgShapeViewButton = (GradientDrawable) viewButton.getBackground();
        bgShapeFavoriteButton = (GradientDrawable) favoriteButton.getBackground();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // malformed hex value.
        if (MyApp.getColor() != null && !MyApp.getColor().equalsIgnoreCase("")) {
            // Sets a 2-pixel outline on both buttons once; the later button toggles change only
            // the fill and text colors.
            bgShapeViewButton.setStroke(2, Color.parseColor(MyApp.getColor()));
            bgShapeFavoriteButton.setStroke(2, Color.parseColor(MyApp.getColor()));
        } else {
            bgShapeViewButton.setStroke(2, Color.parseColor("#2d81dd"));
            bgShapeFavoriteButton.setStroke(2, Color.parseColor("#2d81dd"));
        }
        // The retained adapter may still be in favorite mode, so the buttons follow its mode.
        if (getAdapter().getRankingType().intValue() != 1) {
            // Any type other than 1 counts as favorite mode, so both 2 and unexpected values land
            // here.
            setFavoriteButton();
        } else {
            setViewButton();
        }
        viewButton.setOnClickListener(view -> {
            // The type is set before the adapter is re-assigned, so the pages the pager requests
            // again are built for the new type.
            getAdapter().setRankingType(1);
            pager.setAdapter(adapter);
            setViewButton();
        });
        favoriteButton.setOnClickListener(view -> {
            getAdapter().setRankingType(2);
            pager.setAdapter(adapter);
            setFavoriteButton();
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // As in the questionnaire list, the host must have a bottom_navigation view and be a
        // NavigationActivity.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("ランキング");
        ((NavigationActivity) getActivity()).setToolbarColor();
        ((NavigationActivity) getActivity()).hideOptionsMenu();
    }

    /**
     * View button: themed fill and white text. Favorite button: white fill and themed text.
     */
    private void setViewButton() {
        if (MyApp.getColor() != null && !MyApp.getColor().equalsIgnoreCase("")) {
            bgShapeViewButton.setColor(Color.parseColor(MyApp.getColor()));
            favoriteButton.setTextColor(Color.parseColor(MyApp.getColor()));
        } else {
            bgShapeViewButton.setColor(Color.parseColor("#2d81dd"));
            favoriteButton.setTextColor(Color.parseColor("#2d81dd"));
        }
        // requireNonNull throws if the fragment is no longer attached to an activity.
        viewButton.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()),R.color.colorWhite));
        bgShapeFavoriteButton.setColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
    }

    /**
     * The mirror of setViewButton, with the roles of the two buttons swapped.
     */
    private void setFavoriteButton() {
        if (MyApp.getColor() != null && !MyApp.getColor().equalsIgnoreCase("")) {
            viewButton.setTextColor(Color.parseColor(MyApp.getColor()));
            bgShapeFavoriteButton.setColor(Color.parseColor(MyApp.getColor()));
        } else {
            viewButton.setTextColor(Color.parseColor("#2d81dd"));
            bgShapeFavoriteButton.setColor(Color.parseColor("#2d81dd"));
        }
        bgShapeViewButton.setColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()),R.color.colorWhite));
        favoriteButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorWhite));
    }

    private void setTabCustom(){
        String color = MyApp.getColor();
        if (color == null || color.equalsIgnoreCase("")) {
            color = "#2d81dd";
        }
        // Unselected tab text is the gray "#757575"; the selected tab's text and indicator use the
        // theme color.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
        tabLayout.setTabTextColors(Color.parseColor("#757575"), Color.parseColor(color));

        // Reads MyApp.getColor() again on each selection, so a color changed after this view was
        // built takes effect on the next tab switch.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String color = MyApp.getColor();
                if (color == null || color.equalsIgnoreCase("")) {
                    color = "#2d81dd";
                }
                tabLayout.setTabTextColors(Color.parseColor("#757575"), Color.parseColor(color));
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }
}
