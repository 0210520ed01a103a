/*
 * Shows a user's threads in a vertical list and opens the chosen thread's detail page in a WebView
 * screen. On every resume, asyncExec fetches the thread list through Retrofit and passes the
 * response body's data to UserPageThreadListAdapter through setPrefs. The click listener set in
 * onViewCreated reads the tapped ThreadDetail back from that same adapter, builds a detail URL
 * from its id and the app's user and department ids, and starts WebViewActivity with it. Status
 * strings "426" and "503" in a successful response open an update or a maintenance dialog. The
 * list is still refreshed afterwards.
 */
package jp.solvadex.Main.UserPage.thread;

import android.content.Intent;
import android.os.Bundle;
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
import jp.solvadex.model.thread.Thread;
import jp.solvadex.model.thread.ThreadDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.ThreadUserPageApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/*クリックするとArrowsのスレッド詳細画面に遷移 */
public class UserPageThreadFragment extends Fragment {

    /**
     * Used as the log prefix and as the tag of the dialogs shown from the API callback.
     */
    public static final String TAG = "UserPageThreadFragment";

    /**
     * ユーザーページスレッドViewを保持
     */
    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * ユーザーページスレッドAdapterを保持
     */
    UserPageThreadListAdapter adapter;

    public UserPageThreadListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UserPageThreadListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 配置決定フィールド
     */
    private static final String POSITION = "position";
    /**
     * Filled from the arguments in onCreateView and not read again in the code shown.
     */
    Integer position = null;

    /**
     * コンストラクタ
     */
    public static UserPageThreadFragment createInstance(Integer position) {
        // 各引数を保持
        Bundle args = new Bundle();
        // putInt unboxes the Integer, so createInstance needs a non-null position.
        args.putInt(POSITION, position);

        // 生成したViewにセット
        UserPageThreadFragment fragment = new UserPageThreadFragment();
        // Passing the position through arguments instead of a constructor lets the system rebuild
        // the fragment with the same value after recreation.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * ビューの生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 配置タイプを取得
        Bundle args = getArguments();
        position = args.getInt(POSITION);

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        setRootView(inflater.inflate(R.layout.fragment_recycler_view, container, false));

        return getRootView();
    }

    /**
     * XMLレイアウトの制御処理
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = getRootView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The MaterialViewPager decorator offsets the list so its first rows clear the pager
        // header.
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // アダプター
        UserPageThreadListAdapter adapter = new UserPageThreadListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Kept in a field so the click listener and the API callback update the same adapter that
        // the RecyclerView shows.
        setAdapter(adapter);

        // クリックリスナーを設定
        adapter.setOnItemClickListener(new UserPageThreadListAdapter.onItemClickListener() {
            @Override
            public void onClick(Integer position) {
                // The position is the one captured when the row was bound. The placeholder row
                // with id -1 hides its clickable container, so it never reaches here.
                ThreadDetail threadDetail = getAdapter().getItem(position);

                if(threadDetail != null) {
                    //WEBViewに表示
                    String path = "https://app-server.example/boards/detail/";
                    // The URL carries the thread id plus app, user_id and department_id query
                    // parameters taken from MyApp.
                    path += threadDetail.getId() + "?app=2" + "&user_id=" + MyApp.getUserId() + "&department_id=" + MyApp.getDepartmentId();
                    WebViewArrowFragment.createInstance(path);
                    //Activityへデータ受け渡し
                    Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, path);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on every resume means returning from the WebView screen reloads the list.
        asyncExec();
    }

    /**
     * Gsonの生成
     */
    private Converter.Factory getConverterFactory() {
        // Lenient Gson accepts slightly malformed JSON from the server.
        return GsonConverterFactory.create( new GsonBuilder().setLenient().create());
    }

    public void asyncExec() {

        // Retrofitの生成
        ThreadUserPageApiIF apiIF             = AppApi.getRetrofit(getBaseUrl(),  getConverterFactory()).create(ThreadUserPageApiIF.class);

        // Apiの取得
        Call<Thread> data = apiIF.index(MyApp.getKey(), MyApp.getUserId(), 2, "1.0.4");

        // The callback arrives after the request completes, so it may run after the fragment has
        // been detached.
        data.enqueue(new Callback<Thread>() {
            @Override
            public void onResponse(Call<Thread> call, Response<Thread> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    // Without this check, getResources and getFragmentManager below would be
                    // called on a fragment that is no longer attached.
                    return;
                }
                // A non-2xx response is ignored, and the list keeps whatever it showed before.
                if (response.isSuccessful()) {
                    Thread threadData = response.body();

                    //503:メンテナンス
                    //426:アップデート
                    if(threadData.getStatus().equals("426")){
                        //アップデートするダイアログを表示する
                        //正常時にそのダイヤログを表示させないためにここに書いている
                        UpdateDialog dialog = UpdateDialog.getInstance(UserPageThreadFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    }else if(threadData.getStatus().equals("503")){
                        //正常時にそのダイヤログを表示させないためにここに書いている
                        //サーバーメンテナンスダイアログを表示させる
                        MaintenanceDialog dialog = MaintenanceDialog.getInstance(UserPageThreadFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, threadData.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }

                    // Runs after either dialog too. A null data list becomes a single placeholder
                    // row inside setPrefs, which shows the empty view.
                    getAdapter().setPrefs(threadData.getData());
                }
            }

            @Override
            public void onFailure(Call<Thread> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Network or parse failures are only logged, so the list is left unchanged.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }
        });
    }

    private String getBaseUrl() {

        /** WEBサーバー上でのエントリポイント(URL末尾に/必須) */
        return "https://app-server.example/api/threads/";
    }
}
