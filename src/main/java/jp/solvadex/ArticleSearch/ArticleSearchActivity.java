/*
 * Hosts the article search screen. It sets up the action bar with a title, an up button and a
 * gradient background taken from the app's colour settings, and on first creation places an
 * ArticleSearchFragment in the content container. The action bar's up button and the fragment's
 * cancel button, reported through CancelClickListener, both close the activity with finish().
 */
package jp.solvadex.ArticleSearch;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import jp.solvadex.MyApp;
import jp.solvadex.R;

public class ArticleSearchActivity extends AppCompatActivity implements ArticleSearchFragment.CancelClickListener {
    public static final String TAG = "ArticleSearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        setToolbar();

        // Only on a fresh start. After recreation the fragment manager restores the fragment it
        // already holds, and calling setFragment again would replace it with a new instance that
        // has lost its state.
        if (savedInstanceState == null) {
            setFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        //back ActionBar button
        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /* Toolbar
    --------------------------------------*/
    public void setToolbar() {
        getSupportActionBar().setTitle("記事検索");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String color = MyApp.getColor();
        String subColor = MyApp.getSubColor();

        GradientDrawable gradient;

        // メイン色とサブ色のそれぞれが取れている場合
        if (color != null && !color.equalsIgnoreCase("") && subColor != null && !subColor.equalsIgnoreCase("")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // any non-empty colour value must be a valid colour string.
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {Color.parseColor(color), Color.parseColor(subColor)});
            getSupportActionBar().setBackgroundDrawable(gradient);
            // メインカラーのみの場合
        } else if (color != null && !color.equalsIgnoreCase("") && (subColor == null || subColor.equalsIgnoreCase(""))) {
            // Using the same colour at both ends gives a flat bar while keeping the same drawable
            // type as the other branches.
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {Color.parseColor(color), Color.parseColor(color)});
            getSupportActionBar().setBackgroundDrawable(gradient);
            // デフォルトの場合
        } else {
            // This branch is also reached when only the sub colour is set. The sub colour is then
            // ignored, and the fixed default pair is used.
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {Color.parseColor("#2d81dd"), Color.parseColor("#19e5dc")});
            getSupportActionBar().setBackgroundDrawable(gradient);
        }
    }

    public void setFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // The fragment is tagged with ArticleSearchFragment.TAG so it can be found later with
            // findFragmentByTag.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_content, ArticleSearchFragment.createInstance(), ArticleSearchFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onClickCancelButton() {
        finish();
    }
}
