/*
 * Shows the settings screen as a ListView of four fixed labels and routes taps by comparing label
 * text. onCreateView sets the action bar title, calls the NavigationActivity hooks for toolbar
 * color and options menu, hides the bottom navigation, then setListView builds the adapter, fills
 * it and attaches the click listener. The empty-state view is attached one second later by a Timer
 * whose task posts back to the main thread through a Handler, and onDestroyView cancels that
 * timer. onResume re-applies the toolbar color.
 */
package jp.solvadex.Main.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.Main.Setting.Licence.LicenceListFragment;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.SettingListAdapter;

/**
 * 設定のフラグメントを設置
 */
public class SettingListFragment extends Fragment {

    public static final String TAG = SettingListFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView before setListView runs, since setListView reads it both through
     * getRootView and directly.
     */
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    SettingListAdapter adapter;
    /**
     * Created in setListView, so onDestroyView relies on onCreateView having run for this
     * fragment.
     */
    private Timer timer;

    public SettingListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SettingListAdapter adapter) {
        this.adapter = adapter;
    }

    public static SettingListFragment createInstance() {
        return new SettingListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("設定");
        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();
        // The activity layout must contain bottom_navigation; this class hides it and has no code
        // that shows it again.
        View bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
        bottomNavigationView.setVisibility(View.GONE);
        // Stored before setListView because that method finds the list and empty views inside this
        // root.
        setRootView(rootView);
        setListView();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The empty view timer started for this view ends with it.
        timer.cancel();
    }

    private void setListView(){
        setAdapter(new SettingListAdapter(getContext()));
        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        // Created on the calling main thread, so posted Runnables run there; the TimerTask itself
        // runs on the Timer's background thread, where views must not be touched.
        final Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEmptyView(emptyTextView);
                    }
                });
            }
        };
        timer = new Timer();
        // One-shot after 1000 ms; until then the ListView has no empty view set.
        timer.schedule(timerTask, 1000);

        listView.setAdapter(adapter);

        //設定項目をList<String>でAdapterにセット
        ArrayList<String> list = new ArrayList<>();
        // These labels are also the keys matched in onItemClick, so a renamed label needs the
        // matching branch changed; "バージョン" has no branch, so tapping it does nothing.
        list.add("通知");
        list.add("利用規約");
        list.add("バージョン");
        list.add("ライセンス");
        getAdapter().setPrefs(list);

        //項目がタップされた時のイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Labels are compared case-insensitively and each branch is checked in turn; only
                // one can match a given label.
                if (getAdapter() != null) {
                    String item = getAdapter().getItem(position);
                    if (item != null) {
                        //通知設定
                        if (item.equalsIgnoreCase("通知")) {
                            // Opens the system app-details settings screen for the package named
                            // in the URI.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:jp.solvadex")));
                        }

                        //利用規約
                        if (item.equalsIgnoreCase("利用規約")) {
                            //簡易ブラウザに遷移
                            String termsUrl = "https://app-host.example/terms.html";
                            WebViewArrowFragment.createInstance(termsUrl);
                            // Opens WebViewActivity with the terms URL passed in its URL extra.
                            Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                            intent.putExtra(WebViewActivity.URL, termsUrl);
                            startActivity(intent);
                        }

                        //ライセンス
                        if (item.equalsIgnoreCase("ライセンス")) {
                            // Swaps the license list into container_content and records it on the
                            // back stack, so Back returns to this settings list.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container_content, LicenceListFragment.createInstance(), LicenceListFragment.TAG)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationActivity)getActivity()).setToolbarColor();
    }
}
