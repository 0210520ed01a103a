/*
 * Shows a pull-to-refresh list of topics fetched from the server and opens a detail screen for a
 * tapped row. onCreateView inflates the layout, wires the refresh gesture and calls setListView,
 * which installs a TopicListAdapter and the tap handler. asyncExec fetches the list on every
 * onResume and every pull, and its callback hands the returned data to that adapter. setListView
 * creates the Timer that onDestroyView cancels, so onCreateView must have run before the view is
 * destroyed. While this screen is resumed, the activity's bottom navigation bar stays hidden.
 */
package jp.solvadex.Main.Topic;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.AppLog;
import jp.solvadex.Main.Topic.part.TopicDetailFragment;
import jp.solvadex.Main.Topic.part.TopicListAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.topic.Topic;
import jp.solvadex.model.topic.TopicDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.TopicApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicListFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    TopicListAdapter adapter;
    /**
     * One-shot timer that attaches the empty view. setListView creates a new one for each view and
     * onDestroyView cancels it.
     */
    private Timer timer;
    public static final String TAG = "TopicListFragment";

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public TopicListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TopicListAdapter adapter) {
        this.adapter = adapter;
    }

    public static TopicListFragment createInstance() {
        return new TopicListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(v);
        this.swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        // A pull runs the same fetch as onResume. The spinner is switched off as soon as the
        // request is queued, not when the response comes back.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                //　最新一覧に更新する
                asyncExec();
                // リロード完了時に Indicator を終了させる
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        setListView();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The empty view timer started for this view ends with it.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom navigation bar belongs to the activity, and UserPageFragment makes it visible
        // again in its own onResume.
        final View v = getActivity().findViewById(R.id.bottom_navigation);
        v.setVisibility(View.GONE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("お知らせ");
        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();
        // Refetches on every resume, including when the user comes back from a detail screen
        // through the back stack.
        asyncExec();
    }

    private void setListView() {
        // The adapter starts with an empty list, so the ListView has no rows until the first
        // response arrives.
        setAdapter(new TopicListAdapter(getContext()));
        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        // The Handler binds to the thread running setListView, which is the main thread during
        // onCreateView, so the timer thread can post the view change back to it.
        final Handler handler = new Handler();
        TimerTask task = new TimerTask() {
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
        //1000ミリ秒（1秒）後に処理する指定
        timer = new Timer();
        // Attaching the empty view after one second keeps the empty text hidden while the first
        // request is in flight. An immediate attach would show it at once for the initially empty
        // adapter.
        timer.schedule(task, 1000);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((getAdapter() != null) && ((getAdapter().getItem(position)) != null)) {
                    TopicDetail topic = getAdapter().getItem(position);
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        // The order matters: TopicDetailFragment.createInstance reads index 0 as
                        // the title, 1 as the body and 2 as the start period.
                        List list = new ArrayList();
                        list.add(topic.getTitle());
                        list.add(topic.getTopic());
                        list.add(topic.getCasted_start_period());
                        // Adding to the back stack lets Back return to this list, and its onResume
                        // then fetches the list again.
                        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.container_content, TopicDetailFragment.createInstance(list), TopicDetailFragment.TAG).addToBackStack(null);
                        transaction.commit();
                    }
                }
            }
        });
    }

    private static Converter.Factory getConverterFactory() {
        // Lenient parsing lets Gson accept slightly malformed JSON instead of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec(){
        Retrofit retrofit;
        // A new Retrofit service is built on every call, using the fixed base URL from getBaseUrl.
        retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());

        TopicApiIF service = retrofit.create(TopicApiIF.class);

        Call<Topic> call = service.index(MyApp.getKey(), 2, "1.0.4");
        call.enqueue(new Callback<Topic>() {
            @Override
            public void onResponse(Call<Topic> call, Response<Topic> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Only a 2xx response reaches this branch, and the body's own status field then
                // chooses a dialog.
                if (response.isSuccessful()) {
                    Topic topic = response.body();
                    // A status of "426" opens the update dialog and "503" opens the maintenance
                    // dialog. Neither one skips the list update below.
                    if (topic.getStatus().equals("426")) {
                        UpdateDialog.getInstance(TopicListFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                    }
                    else if (topic.getStatus().equals("503")) {
                        MaintenanceDialog.getInstance(TopicListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, topic.getMessage()).show(getFragmentManager(), TAG);
                    }
                    // The rows are replaced with the body's data whatever the status, and setPrefs
                    // notifies the ListView itself.
                    getAdapter().setPrefs(topic.getData());
                } else {
                    // A non-2xx response is only logged. The list keeps its previous rows and no
                    // dialog appears.
                    try {
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<Topic> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                // Network and response-conversion failures show the generic error dialog and leave
                // the list unchanged.
                ErrNotifyAlertDialog.getInstance(TopicListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
            }
        });
    }

    private static String getBaseUrl() {
        return "https://app-server.example/api/topics/";
    }

}
