/*
 * A Robolectric walk through the settings list. The notification row starts the system's
 * app-details settings for the package, and the terms row opens the web view. The licence row
 * replaces the content with a list built from two string arrays, and back returns to the settings
 * list. tap clicks a row by position and then lets the main looper run, so the started activity or
 * fragment change exists before the assertions read it.
 */
package jp.solvadex.Main.Setting;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solvadex.AppDriver;
import jp.solvadex.Main.Setting.Licence.LicenceListFragment;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps every settings row laid out, which tap relies on when it calls getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingTest {
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        AppDriver.idle();
    }

    @Test
    public void rowsOpenNotificationSettingsTermsAndLicences() {
        AppDriver.startServer();
        NavigationActivity main = AppDriver.login();
        AppDriver.drawer(main, "設定");
        ListView list = main.findViewById(R.id.listView);
        // The version row yields two texts, its label and "1.0.4", so the five texts belong to
        // four rows.
        assertEquals(Arrays.asList("通知", "利用規約", "バージョン", "1.0.4", "ライセンス"), AppDriver.texts(list));

        tap(list, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:jp.solvadex", settings.getDataString());

        tap(list, 1);
        WebViewActivity web = AppDriver.follow(main, WebViewActivity.class);
        assertEquals("https://app-host.example/terms.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("https://app-host.example/terms.html", web.getIntent().getStringExtra(WebViewActivity.URL));

        // Position 3 is the licence row: notifications 0, terms 1, version 2, licences 3.
        tap(list, 3);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_content) instanceof LicenceListFragment);
        String[] names = main.getResources().getStringArray(R.array.licence_name), details = main.getResources().getStringArray(R.array.licence_detail);
        List<String> expected = new ArrayList<>();
        // Pairs each name with the detail at the same index, so the licence list is expected to
        // read name, detail, name, detail and so on.
        for (int i = 0; i < names.length; i++) expected.addAll(Arrays.asList(names[i], details[i]));
        assertEquals(expected, AppDriver.texts(main.findViewById(R.id.listView)));

        main.onBackPressed();
        AppDriver.idle();
        // After back, the first text is the notification row again, which shows the settings list
        // was restored.
        assertEquals("通知", AppDriver.texts(main.findViewById(R.id.listView)).get(0));
    }
}
