/*
 * Hosts a WebViewArrowFragment for the URL passed in the launching intent, under an action bar
 * whose up arrow closes the activity. The bar gets a left-to-right gradient built from the app's
 * main and sub colors. The fragment sets the bar's title through setToolbarTitle once a page
 * finishes loading.
 */
package jp.solvadex.WebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import jp.solvadex.MyApp;
import jp.solvadex.R;

public class WebViewActivity extends AppCompatActivity {

    public static final String URL = "url";

    public static final String TAG = "WebViewActivity";

    /**
     * The URL travels as an intent extra under URL, and setFragment reads it back.
     */
    public static Intent newIntent(Activity act, String url) {

        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra(URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second);

        setToolbar();

        // On recreation the fragment manager restores the existing fragment. Adding one only on
        // first creation avoids building a second fragment.
        if (savedInstanceState == null) {
            setFragment();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()){

            // The up arrow finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    public void setToolbar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String mainColor = MyApp.getColor();
        String subColor = MyApp.getSubColor();
        GradientDrawable gradientDrawable;
        // With both colors given, the bar fades from main to sub. With only main, both stops use
        // the main color, so the bar is solid. Without main, a fixed default pair is used even if
        // sub is set. Color.parseColor throws on a string it cannot parse.
        if ((mainColor != null && !mainColor.equalsIgnoreCase("")) && (subColor != null && !subColor.equalsIgnoreCase(""))) {
            int colors[] = {Color.parseColor(mainColor), Color.parseColor(subColor)};

            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            getSupportActionBar().setBackgroundDrawable(gradientDrawable);
        } else if ((mainColor != null && !mainColor.equalsIgnoreCase("")) && (subColor == null || subColor.equalsIgnoreCase(""))) {
            int colors[] = {Color.parseColor(mainColor), Color.parseColor(mainColor)};

            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            getSupportActionBar().setBackgroundDrawable(gradientDrawable);
        } else {
            int colors[] = {Color.parseColor("#2d81dd"), Color.parseColor("#19e5dc")};
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            getSupportActionBar().setBackgroundDrawable(gradientDrawable);
        }


    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setFragment() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {

            // A missing extra gives null, and getInstance then falls back to the last URL any
            // instance was created with.
            String url = getIntent().getStringExtra(URL);
            FragmentTransaction ft = fm.beginTransaction().replace(R.id.container_content,
                    WebViewArrowFragment.getInstance(url), WebViewArrowFragment.TAG);

            ft.commit();
        }
    }

}
