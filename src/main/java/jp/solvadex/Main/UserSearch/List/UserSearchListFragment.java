/*
 * Lists the users found by a tag search and opens a detail screen for a tapped row. createInstance
 * stores the tags as arguments, and onCreateView builds the ListView and a new adapter. Each
 * onResume sends the search through Retrofit with the first five tags, and the response callback
 * fills the adapter or shows an update, maintenance or error dialog. The host activity must be a
 * NavigationActivity, because the code casts to it for the toolbar, the menu and back handling.
 */
package jp.solvadex.Main.UserSearch.List;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.AppLog;
import jp.solvadex.Main.UserSearch.Detail.StaffDetailFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.BackPressedListener;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.userSearch.User;
import jp.solvadex.model.userSearch.UserSearch;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.UserSearchApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSearchListFragment extends Fragment implements BackPressedListener {

    public final static String TAG = "UserSearchListFragment";

    // Layout
    View rootView;
    public View getRootView() {
        return rootView;
    }
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    UserSearchListAdapter adapter;
    public UserSearchListAdapter getAdapter() {
        return adapter;
    }
    public void setAdapter(UserSearchListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Each tag is stored under "tag" plus its index, so three tags give tag0 to tag2. A null list
     * sets no arguments at all.
     */
    public static UserSearchListFragment createInstance(List tags) {

        UserSearchListFragment fragment = new UserSearchListFragment();

        if (tags != null) {
            Bundle args = new Bundle();
            for (int i = 0; i < tags.size(); i++) {
                args.putString("tag" + i, tags.get(i).toString());
            }
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("社員検索");

        ((NavigationActivity)getActivity()).setToolbarColor();               // Toolbarの色設定
        ((NavigationActivity)getActivity()).hideOptionsMenu();             // オプションメニュー消去


        // The root view must be set before setListView, which looks up the list and the empty view
        // in it.
        setRootView(inflater.inflate(R.layout.fragment_list, container, false));

        setListView();
        ((NavigationActivity) getActivity()).setBackAllow();
        return getRootView();
    }

    @Override
    public void onBackPressed(){
        ((NavigationActivity) getActivity()).removeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The search runs on every resume. This includes returning from the detail screen through
        // the back stack, so the list is fetched again each time.
        asyncExec();
    }

    // リストビューの設定
    private void setListView() {

        setAdapter(new UserSearchListAdapter(getContext()));
        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        final Handler handler = new Handler();
        // Until this task runs one second later, an empty list shows nothing instead of the empty
        // text. The Timer runs on its own thread, so the Handler, created here on the main thread,
        // posts the view call back to it.
        final TimerTask timerTask = new TimerTask() {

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
        new Timer().schedule(timerTask, 1000);
        // The adapter is created above before it is bound here. The response callback later fills
        // this same instance through getAdapter.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (getAdapter() != null) {
                    User item = getAdapter().getItem(pos);
                    if (item != null) {
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {

                            // Replacing the container content and adding the change to the back
                            // stack lets Back return here. The list view is then rebuilt and
                            // onResume searches again.
                            fm.beginTransaction().replace(R.id.container_content, StaffDetailFragment.createInstance(item),
                                    StaffDetailFragment.TAG).addToBackStack(null).commit();
                        }
                    }
                }
            }
        });
    }

    private static Converter.Factory getConverterFactory() {
        // Lenient parsing lets Gson accept JSON that strict mode would reject.
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec() {

        // Only tag0 to tag4 are read. Keys that createInstance did not store come back as null, so
        // fewer than five tags send null for the rest.
        String tag0 = getArguments().getString("tag0");
        String tag1 = getArguments().getString("tag1");
        String tag2 = getArguments().getString("tag2");
        String tag3 = getArguments().getString("tag3");
        String tag4 = getArguments().getString("tag4");

            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread. The numeric and version arguments are fixed values
            // passed to the API as they stand.
            AppApi.getRetrofit(getBaseUrl(), getConverterFactory())
                    .create(UserSearchApiIF.class)
                    .index(MyApp.getKey(), tag0, tag1, tag2, tag3, tag4, 2, "1.0.4")
                    .enqueue(new Callback<UserSearch>() {

                        @Override
                        public void onResponse(Call<UserSearch> call, Response<UserSearch> response) {
                            // 破棄済なら何もしない
                            if(!isAdded()) {
                                // The response can arrive after the fragment is detached.
                                // getResources and getFragmentManager need it to be attached.
                                return;
                            }

                            if (response.isSuccessful()) {
                                UserSearch body = response.body();
                                // The status "426" opens the update dialog and "503" opens the
                                // maintenance dialog with the server's message. In either case the
                                // code still goes on to load the returned data.
                                if (body.getStatus().equals("426")) {
                                    UpdateDialog.getInstance(UserSearchListFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message))
                                            .show(getFragmentManager(), TAG);
                                } else if (body.getStatus().equals("503")) {
                                    MaintenanceDialog.getInstance(UserSearchListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, body.getMessage())
                                            .show(getFragmentManager(), TAG);
                                }

                                // An unsuccessful HTTP response skips this block, so the list
                                // keeps its old rows and no dialog is shown.
                                getAdapter().setPrefs(body.getData());
                            }
                        }

                        @Override
                        public void onFailure(Call<UserSearch> call, Throwable e) {
                            // 破棄済なら何もしない
                            if(!isAdded() || isStateSaved()) {
                                return;
                            }

                            AppLog.d(TAG + ".asyncExec().onFailure():message=" + e.getMessage());
                            ErrNotifyAlertDialog.getInstance(UserSearchListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null)
                                    .show(getFragmentManager(), TAG);
                        }
                    });

    }

    private static String getBaseUrl() {
        // Retrofit requires a base URL that ends in a slash. The path from UserSearchApiIF is
        // resolved against it.
        return "https://portal.example/api/user-searches/";
    }

}
