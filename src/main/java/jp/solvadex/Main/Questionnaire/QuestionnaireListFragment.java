/*
 * Shows the questionnaires fetched from the server in a pull-to-refresh list and opens the chosen
 * one's answer page in WebViewActivity. onCreateView inflates the layout, links pull-to-refresh to
 * asyncExec and calls setListView, which attaches the adapter and the item click handler. onResume
 * adjusts the host activity's toolbar and bottom navigation, then fetches again. When a response
 * arrives while the fragment is still attached, asyncExec puts the returned list into the adapter,
 * saves its size in MyApp and passes it to the navigation drawer with FLAG. The host activity must
 * be a NavigationActivity, because it is cast to one.
 */
package jp.solvadex.Main.Questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.Main.Questionnaire.part.QuestionnaireListAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.questionnaire.Questionnaire;
import jp.solvadex.model.questionnaire.QuestionnaireDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.QuestionnaireApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuestionnaireListFragment extends Fragment {
    public static final String TAG = QuestionnaireListFragment.class.getSimpleName();
    /**
     * Sent to NavigationActivity.drawerUpdate along with the unanswered count each time a list
     * arrives.
     */
    public static final int FLAG = 100;
    /**
     * Stays with the fragment instance after its view is destroyed, so a recreated view reuses the
     * same adapter and its rows.
     */
    QuestionnaireListAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public QuestionnaireListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(QuestionnaireListAdapter adapter) {
        this.adapter = adapter;
    }

    public static QuestionnaireListFragment createInstance() {
        return new QuestionnaireListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // asyncExec only queues the request and returns at once, so the spinner is hidden right
        // away and does not wait for the response.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        asyncExec();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // The adapter is built only once per fragment instance. Later view creations keep the
        // existing one and set it on their new list.
        setListView();
        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must contain a view with the id bottom_navigation; otherwise
        // findViewById returns null and this line throws.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("アンケート");
        ((NavigationActivity) getActivity()).setToolbarColor();
        ((NavigationActivity) getActivity()).hideOptionsMenu();

        // Runs on every resume, including after returning from WebViewActivity, so the list and
        // the drawer count reflect answers given there.
        asyncExec();
    }

    /**
     * ListViewの用意
     */
    private void setListView() {
        if (getAdapter() == null) {
            setAdapter(new QuestionnaireListAdapter(getContext()));
        }
        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);

        // 1秒後に空表示用のViewを設定
        Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        listView.setEmptyView(emptyTextView);
                    }
                });
            }
        };

        // Until the empty view is set, an empty list shows nothing, so the empty text does not
        // flash during the first second while the first fetch may still be running.
        new Timer().schedule(timerTask, 1000);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both guards turn a click with no adapter or no item into a no-op instead
                        // of a crash.
                        if(getAdapter() == null) return;
                        QuestionnaireDetail questionnaire = getAdapter().getItem(position);
                        if(questionnaire == null) return;
                        // The questionnaire id becomes the last path segment of the answer page
                        // address, before its fixed query.
                        String url = "https://portal.example/questionnaires/answer/" + questionnaire.getId() + "?app=2";
                        WebViewArrowFragment.createInstance(url);
                        // The intent carries the built address under WebViewActivity.URL, and that
                        // screen loads it.
                        Intent intent = new Intent(QuestionnaireListFragment.this.getActivity().getApplication(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                    }
                });
    }

    /**
     * コンバータFactoryの取得
     *
     * @return コンバータFactory
     */
    private static Converter.Factory getConverterFactory() {
        // Gsonのビルダーを作成
        GsonBuilder builder = new GsonBuilder();

        // 厳密にJsonと一致しているか否かの設定を解除
        builder.setLenient();

        // ビルダーからGsonを作成
        Gson gson = builder.create();

        // GsonConverterFactoryを作成し、Gsonを割り当て
        return GsonConverterFactory.create(gson);
    }

    /**
     * 非同期に一覧を取得
     */
    public void asyncExec() {
        // Each call builds a new Retrofit client with the lenient Gson converter and sends the key
        // from MyApp plus two fixed values; Retrofit on Android delivers both callbacks on the
        // main thread.
        AppApi.getRetrofit(getBaseUrl(), getConverterFactory())
                .create(QuestionnaireApiIF.class)
                .index(
                        MyApp.getKey(),
                        2,
                        "1.0.4"
                ).enqueue(new Callback<Questionnaire>() {
            @Override
            public void onResponse(Call<Questionnaire> call, Response<Questionnaire> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Responses with a non-2xx HTTP code are dropped without a dialog; only onFailure
                // reports errors.
                if (response.isSuccessful()) {
                    Questionnaire questionnaire = response.body();

                    // The status checked here is a string inside the response body, not the HTTP
                    // code. Both dialogs still fall through, so the list and the count are updated
                    // either way.
                    if (questionnaire.getStatus().equals("426")) {
                        UpdateDialog.getInstance(QuestionnaireListFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message))
                                .show(getFragmentManager(), TAG);
                    } else if (questionnaire.getStatus().equals("503")) {
                        MaintenanceDialog.getInstance(QuestionnaireListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, questionnaire.getMessage())
                                .show(getFragmentManager(), TAG);
                    }
                    getAdapter().setPrefs(questionnaire.getData());
                    // A null data list counts as 0. Every returned item counts as unanswered, so
                    // three entries send 3 to MyApp and to the drawer.
                    int length = questionnaire.getData() != null ? questionnaire.getData().size() : 0;
                    MyApp.setUnansweredQuestionnaire(length);
                    updateDrawer(length);
                }
            }

            @Override
            public void onFailure(Call<Questionnaire> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Called when the request could not complete, for example on a network error or a
                // body the converter cannot parse.
                ErrNotifyAlertDialog.getInstance(QuestionnaireListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null)
                        .show(getFragmentManager(), TAG);
            }
        });
    }

    public void updateDrawer(int unansweredCount) {
        ((NavigationActivity) getActivity()).drawerUpdate(unansweredCount, FLAG);
    }

    /**
     * ベースURL
     *
     * @return ベースURL
     */
    private static String getBaseUrl() {
        // Retrofit requires a base URL that ends with a slash, which this one does.
        return "https://portal.example/api/questionnaires/";
    }
}
