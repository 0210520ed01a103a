/*
 * Shows one tab of the favorite ranking, fetched from the getArticleFavoriteRanking endpoint, as a
 * pull-to-refresh list. The tab index comes in through the fragment arguments, is read in
 * onCreateView, and is sent with every request. onCreateView inflates the layout and wires the
 * list through setListView. onResume and each pull-down call asyncExec, whose callback hands the
 * response data to the adapter the list displays. Tapping a row opens that article's detail page
 * in WebViewActivity. The adapter field outlives view recreation, while the empty-view timer is
 * made per view and cancelled in onDestroyView.
 */
package jp.solvadex.Main.Ranking.part;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.AppLog;
import jp.solvadex.Main.Ranking.part.part.FavoriteRankingListAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.ranking.Ranking;
import jp.solvadex.model.ranking.RankingDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FavoriteRankingApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * いいね！ランキング
 */
public class FavoriteRankingListFragment extends Fragment {

    // 日付の位置 0:週間、1:月間、2:総合
    private static final String POSITION = "position";
    /**
     * Stays null until onCreateView reads it from the arguments; the lifecycle runs onCreateView
     * before onResume, the first caller of asyncExec, which sends this value.
     */
    Integer position = null;

    public static final String TAG = "FavoriteRankingListFragment";
    private View rootView;
    FavoriteRankingListAdapter adapter;
    /**
     * Replaced on each setListView call, so there is one timer per created view, and only the
     * latest one is cancelled in onDestroyView.
     */
    private Timer timer;
    private SwipeRefreshLayout swipeRefreshLayout;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public FavoriteRankingListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FavoriteRankingListAdapter adapter) {
        this.adapter = adapter;
    }

    public FavoriteRankingListFragment() {
    }

    public static FavoriteRankingListFragment createInstance(Integer position) {

        // 引数をセット
        Bundle bundle = new Bundle();
        // putInt unboxes the Integer, so passing null throws a NullPointerException here.
        bundle.putInt(POSITION, position);

        FavoriteRankingListFragment fragment = new FavoriteRankingListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 生成
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 引数
        Bundle bundle = getArguments();
        // getInt returns 0 when the key is absent, so arguments without a position behave like
        // index 0.
        position = bundle.getInt(POSITION);

        // レイアウト
        final View view = inflater.inflate( //
                R.layout.fragment_swipe_list, container, false);
        setRootView(view);

        // リフレッシュ
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // asyncExec only enqueues the request and returns at once, so the spinner is hidden right
        // away, not when the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // データ更新
                asyncExec();

                // リフレッシュ終了
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // リスト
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

        // Reloads on every resume, so coming back from the detail page fetches the list again.
        asyncExec();
    }

    /**
     * リスト
     */
    private void setListView() {

        // アダプター（ビューを作り直しても同じものを使う）
        if (getAdapter() == null)
            setAdapter(new FavoriteRankingListAdapter(getContext()));

        // ビュー
        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);

        // 1秒後に空表示用ビューをセット
        final Handler handler = new Handler();
        // Timer runs this task on its own background thread, so the Handler, created on the main
        // thread while onCreateView runs, posts setEmptyView back to the UI thread. Until then an
        // empty list shows nothing instead of the empty text.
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
        // The delay is in milliseconds: 1000 means one second after setListView.
        timer.schedule(timerTask, 1000);

        // セット
        listView.setAdapter(adapter);

        // テーブルをクリックした際の選択処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Inside this listener, position is the tapped row index and hides the tab
                // position field.
                if (getAdapter() != null) {

                    // 選択情報
                    RankingDetail rankingDetail = getAdapter().getItem(position);
                    // A null item makes the tap do nothing.
                    if (rankingDetail != null) {

                        // 記事のＵＲＬを作成
                        String url = "https://ranking.example/articles/detail/" + rankingDetail.getId() + "?app=2";
                        WebViewArrowFragment.createInstance(url);

                        // Web画面詳細呼び出し
                        Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                        // The URL is built from the item id, so id 42 gives the path
                        // articles/detail/42 with query app=2, and WebViewActivity receives it
                        // under its URL key.
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);

                    }

                }

            }
        });
    }

    /**
     * コンバーター設定
     *
     * @return
     */
    private Converter.Factory getConverterFactory() {
        // Lenient Gson accepts some JSON that strict parsing rejects. A new Gson and factory are
        // built on every asyncExec call.
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * 非同期処理
     */
    public void asyncExec() {

        // Retrofit
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());

        // API呼び出し
        retrofit.create(FavoriteRankingApiIF.class).index(MyApp.getKey(), position, 2, "1.0.4").enqueue(new Callback<Ranking>() {
            // On Android, Retrofit delivers both callbacks on the main thread, so they can touch
            // views and dialogs directly. The isAdded guard is needed because a reply can arrive
            // after the fragment is detached.
            @Override
            public void onResponse(Call<Ranking> call, Response<Ranking> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }

                // Non-2xx replies fall through silently, and the list keeps its old rows.
                if (response.isSuccessful()) {

                    // レスポンスのステータスチェック
                    Ranking ranking = response.body();

                    // Update
                    if (ranking.getStatus().equals("426")) {
                        // The status is a string field in the body, so a successful HTTP reply can
                        // still ask for an update with "426" or report maintenance with "503".
                        UpdateDialog dialog = UpdateDialog.getInstance( //
                                FavoriteRankingListFragment.this //
                                , UpdateDialog.REQUEST_CODE_DEFAULT //
                                , getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    }
                    // Maintenance
                    else if (ranking.getStatus().equals("503")) {
                        // The maintenance text comes from the server message. After either dialog
                        // the code goes on, so the data is still passed to the adapter.
                        MaintenanceDialog dialog = MaintenanceDialog.getInstance(FavoriteRankingListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, ranking.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }

                    // アダプターにランキング情報をセット
                    getAdapter().setPrefs(ranking.getData());

                }

            }

            // A network or conversion failure is only logged, and the list keeps what it showed
            // before.
            @Override
            public void onFailure(Call<Ranking> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }

                // ログ
                AppLog.d(FavoriteRankingListFragment.TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }

        });

    }

    /**
     * URL
     *
     * @return
     */
    private String getBaseUrl() {
        // Retrofit requires a base URL that ends with a slash; the endpoint paths declared on the
        // API interface resolve against it.
        return "https://ranking.example/api/rankings/getArticleFavoriteRanking/";
    }

}
