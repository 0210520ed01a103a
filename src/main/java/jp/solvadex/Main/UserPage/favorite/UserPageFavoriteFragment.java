/*
 * Shows one tab of a user page as a vertical list of HistoryDetail rows fetched from the server,
 * and opens a tapped row's article in WebViewActivity. The view is inflated in onCreateView, and
 * the list and its adapter are wired in onViewCreated. Each onResume then runs asyncExec, whose
 * Retrofit callback hands the returned rows to the stored adapter. The adapter field is the state
 * shared by the click listener and the network callback, so asyncExec relies on onViewCreated
 * having run first. Responses whose status field is "426" or "503" also raise a dialog before the
 * list is refreshed.
 */
package jp.solvadex.Main.UserPage.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;
import com.google.gson.GsonBuilder;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.history.History;
import jp.solvadex.model.history.HistoryDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.HistoryApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserPageFavoriteFragment extends Fragment {

    RecyclerView mRecyclerView;
    private static final String POSITION = "position";
    /**
     * Tab index read from the arguments in onCreateView; it stays null until then, and the
     * position in the click listener is a separate parameter.
     */
    Integer position = null;
    public static final String TAG = UserPageFavoriteFragment.class.getSimpleName();
    View rootView;
    UserPageFavoriteListAdapter adapter;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public UserPageFavoriteListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UserPageFavoriteListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The position is kept in the argument bundle so it is available again when the fragment is
     * re-created; putInt unboxes, so a null position throws here.
     */
    public static UserPageFavoriteFragment createInstance(Integer position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);

        UserPageFavoriteFragment fragment = new UserPageFavoriteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the position that createInstance stored; only instances built through createInstance
     * carry these arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //位置取得
        this.position = getArguments().getInt(POSITION);
        //レイアウトを取得
        setRootView(inflater.inflate(R.layout.fragment_recycler_view, container, false));

        return getRootView();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //レイアウトを取得
        mRecyclerView = getRootView().findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that content changes do not change the RecyclerView's own size, so it can skip
        // re-measuring its bounds on updates.
        mRecyclerView.setHasFixedSize(true);
        // The decorator offsets the list so its first item sits below the MaterialViewPager
        // header.
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // The adapter starts with an empty list and is kept in the field so the asyncExec callback
        // can fill it later.
        UserPageFavoriteListAdapter adapter = new UserPageFavoriteListAdapter(this.getContext());
        mRecyclerView.setAdapter(adapter);
        setAdapter(adapter);
        adapter.setOnItemClickListener(new UserPageFavoriteListAdapter.onItemClickListener() {
            @Override
            public void onClick(Integer position) {
                // Placeholder rows never reach this listener, because their clickable container is
                // hidden in onBindViewHolder.
                HistoryDetail item = getAdapter().getItem(position);
                if (item != null) {
                    // The detail URL is built from the row's article id with an app query
                    // parameter of 2, and it reaches WebViewActivity through its URL extra.
                    String url = "https://service.example/articles/detail/" + item.getArticle_id() + "?app=2";
                    WebViewArrowFragment.createInstance(url);
                    Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, url);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the web view shows current data.
        asyncExec();
    }

    private Converter.Factory getConverterFactory() {
        // Lenient Gson accepts slightly malformed JSON instead of failing the whole parse.
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    /**
     * Retrofit's enqueue runs the request off the main thread and delivers onResponse or onFailure
     * on the Android main thread, so the adapter can be updated directly.
     */
    public void asyncExec(){
        //レトロフィットを取得
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        //通信
        retrofit.create(HistoryApiIF.class).index(MyApp.getKey(), 2, "1.0.4")
            .enqueue(new Callback<History>() {
                // 成功
                @Override
                public void onResponse(@NonNull Call<History> call, @NonNull Response<History> response) {
                    // 破棄済なら何もしない
                    if(!isAdded()) {
                        // Without this check, getResources and getFragmentManager would be used on
                        // a fragment that is no longer attached to an activity.
                        return;
                    }
                    if (response.isSuccessful()) {
                        History history = response.body();
                        // Both special statuses only add a dialog; in either case execution falls
                        // through and refreshes the list with whatever data came back.
                        if(history.getStatus().equals("426")) {
                            //アップデートがあったことを通知
                            UpdateDialog.getInstance(UserPageFavoriteFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT,
                                    getResources().getString(R.string.update_message))
                                    .show(getFragmentManager(), TAG);
                        } else if(history.getStatus().equals("503")) {
                            //メンテナンス情報を通知
                            MaintenanceDialog.getInstance(UserPageFavoriteFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, history.getMessage())
                                    .show(getFragmentManager(), TAG);
                        }
                        // A null data list becomes a single placeholder row in setPrefs, which
                        // renders as the empty-state view.
                        getAdapter().setPrefs(history.getData());
                    }
                }
                // 失敗
                @Override
                public void onFailure(@NonNull Call<History> call, @NonNull Throwable t) {
                    // 破棄済なら何もしない
                    if(!isAdded()) {
                        return;
                    }
                    // A network or parse failure is only logged, and the list keeps showing its
                    // current rows.
                    AppLog.d(TAG + ".asyncExec().onFailure():message="+t.getMessage());
                }
            });
    }

    /**
     * Retrofit resolves the relative paths of HistoryApiIF against this base URL.
     */
    private String getBaseUrl() {
        return "https://service.example/api/histories/";
    }
}
