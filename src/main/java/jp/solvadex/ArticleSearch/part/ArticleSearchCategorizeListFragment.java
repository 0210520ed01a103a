/*
 * Lists the article search results for one category and a keyword. The factory stores both values
 * in the arguments bundle, and onCreateView reads them into fields, builds the list through
 * setListView, then calls asyncExec. asyncExec sends the stored category id with the keyword, and
 * its Retrofit callback feeds the returned data into the shared adapter. A successful body's
 * status may also raise an update or maintenance dialog, and a network failure raises an error
 * dialog. Tapping a row opens the article in WebViewActivity.
 */
package jp.solvadex.ArticleSearch.part;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.AppLog;
import jp.solvadex.ArticleSearch.part.part.ArticleSearchListAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.top.TopArticles;
import jp.solvadex.model.top.Tops;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.ArticleSearchApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ArticleSearchCategorizeListFragment extends Fragment {
    public static final String TAG = "ArticleSearchCategorizeListFragment";
    /**
     * Bundle keys written by createInstance and read back in onCreateView; asyncExec rewrites the
     * keyword entry.
     */
    private static final String CATEGORY_ID = "category_id";
    private static final String KEYWORD = "keyword";

    /**
     * Null until onCreateView reads the bundle. asyncExec sends this value as the category filter,
     * so it must be read before the search starts.
     */
    Integer categoryId = null;
    String keyword = "";

    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Shared between setListView, which creates and attaches it, and the response callback, which
     * fills it.
     */
    ArticleSearchListAdapter adapter;

    public ArticleSearchListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ArticleSearchListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * putInt takes a primitive int, so a null category is unboxed and throws NullPointerException
     * here. Callers must pass a real id.
     */
    public static ArticleSearchCategorizeListFragment createInstance(Integer category, String keyword) {

        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, category);
        args.putString(KEYWORD, keyword);

        ArticleSearchCategorizeListFragment fragment = new ArticleSearchCategorizeListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // If the key were absent, getInt would give 0 rather than null; createInstance always sets
        // it.
        this.categoryId = bundle.getInt(CATEGORY_ID);
        this.keyword = bundle.getString(KEYWORD);

        setRootView(inflater.inflate(R.layout.fragment_list, container, false));

        // The list and adapter are set up first because the search callback writes into
        // getAdapter().
        setListView();

        asyncExec(this.keyword);

        return getRootView();
    }

    private void setListView() {
        // The adapter is created only once and kept across view rebuilds, so results already
        // loaded survive.
        if (getAdapter() == null) {
            setAdapter(new ArticleSearchListAdapter(getContext()));
        }

        final ListView listView = getRootView().findViewById(R.id.listView);

        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);

        // The Handler is bound to the main thread here. The Timer task runs on a background
        // thread, so it posts the view change back through this Handler.
        final Handler handler = new Handler();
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

        //空表示用のビューは1秒後に設定します。
        Timer timer = new Timer();
        // The empty view is attached only after a 1000 ms delay, so the empty text stays hidden
        // while the first response is pending.
        timer.schedule(timerTask, 1000);


        // アダプターをさせます
        listView.setAdapter(adapter);

        // クリックイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Nothing happens if the adapter or the tapped item is null. Otherwise the item's
                // id forms the detail URL, which is passed to WebViewActivity as the URL extra.
                if (getAdapter() != null) {
                    TopArticles topArticles = getAdapter().getItem(position);
                    if (topArticles != null) {
                        String url = "https://news-portal.example/articles/detail/" + topArticles.getId() + "?app=2";
                        WebViewArrowFragment.createInstance(url);
                        Intent intent = new Intent(ArticleSearchCategorizeListFragment.this.getActivity().getApplication(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Lenient parsing lets Gson accept JSON that strict mode would refuse.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Queues the request and returns without waiting; the callbacks below handle the result later.
     */
    public void asyncExec(String keyword) {
        // The last keyword is kept, so a rebuilt view searches for it again.
        getArguments().putString(KEYWORD, keyword);

        Integer os = 2;
        String version = "1.0.4";
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        ArticleSearchApiIF client = retrofit.create(ArticleSearchApiIF.class);
        // Unlike the all-categories list, this passes this.categoryId, so the search is limited to
        // the category given at creation.
        Call<Tops> call = client.index(MyApp.getKey(), keyword, this.categoryId, os, version);

        call.enqueue(new Callback<Tops>() {

            @Override
            public void onResponse(Call<Tops> call, Response<Tops> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                Tops tops = null;
                // The body's status string is checked even on a successful response: "426" brings
                // up the update dialog and "503" the maintenance dialog with the server's message.
                // The data is handed to the adapter either way.
                if (response.isSuccessful()) {
                    tops = response.body();
                    //override message check
                    if (tops.getStatus().equals("426")) {
                        UpdateDialog updateDialog = UpdateDialog.getInstance(ArticleSearchCategorizeListFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        updateDialog.show(getFragmentManager(), TAG);
                    }
                    else if (tops.getStatus().equals("503")) {
                        // Create an instance of the dialog fragment and show it
                        MaintenanceDialog maintenanceDialog = MaintenanceDialog.getInstance(ArticleSearchCategorizeListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, tops.getMessage());
                        maintenanceDialog.show(getFragmentManager(), TAG);
                    }
                    // This is where search results reach the list.
                    getAdapter().setPrefs(tops.getData());
                } else {
                    // For an error status the body is only logged, no dialog appears, and the list
                    // is left as it was. A failed read of the body is caught and logged.
                    try {
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Tops> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Reached when no response arrived at all, such as a failed connection, not when
                // the server answered with an error status.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                // ネットワークに接続できなかった場合の処理
                ErrNotifyAlertDialog errNotifyAlertDialog = ErrNotifyAlertDialog.getInstance(ArticleSearchCategorizeListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                errNotifyAlertDialog.show(getFragmentManager(), TAG);
            }
        });

    }

    /**
     * Same base as the all-categories list; Retrofit resolves the interface's paths against it and
     * requires the trailing slash.
     */
    private static String getBaseUrl() {
        //-- API サービスのURLです
        return "https://news-portal.example/api/article-searches/";
    }

}
