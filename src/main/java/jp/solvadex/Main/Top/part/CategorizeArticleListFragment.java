/*
 * Shows one category's articles in a swipe-to-refresh list. onCreateView reads the category id
 * from the arguments that createInstance stored, wires the list through setListView, and then
 * calls asyncExec. asyncExec requests the articles through Retrofit and hands the response data to
 * the ArticleListAdapter. Pulling down to refresh reruns asyncExec, and tapping a row opens that
 * article's detail page in WebViewActivity. A one-shot timer attaches the empty text view a second
 * after the list is wired, and onDestroyView cancels it.
 */
package jp.solvadex.Main.Top.part;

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
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.ArticleListAdapter;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.top.TopArticles;
import jp.solvadex.model.top.Tops;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.CategorizeArticleApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategorizeArticleListFragment extends Fragment {
    private static final String CATEGORY_ID = "category_id";
    public static final String TAG = "CategorizeArticleListFragment";
    /**
     * Lives as long as the fragment object, so rows loaded before a view was recreated stay until
     * the next response replaces them.
     */
    ArticleListAdapter adapter;
    /**
     * One-shot timer made anew by each setListView call, so each view has its own.
     */
    private Timer timer;
    private View rootView;
    private Integer categoryId = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public ArticleListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * putInt takes a primitive int, so a null id throws a NullPointerException while unboxing.
     */
    public static CategorizeArticleListFragment createInstance(Integer id) {
        Bundle b = new Bundle();
        b.putInt(CATEGORY_ID, id );
        CategorizeArticleListFragment fragment = new CategorizeArticleListFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt yields 0 if the arguments lack the key; the value is sent with every request from
        // asyncExec.
        categoryId = getArguments().getInt(CATEGORY_ID);

        View view = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(view);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncExec();
                // Stops the spinner right after the request is queued, so the spinner does not
                // wait for the response.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The adapter is set up only once. A later onCreateView reuses the existing adapter, and
        // setListView wires it to the new list.
        setListView();
        asyncExec();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The empty view timer started for this view ends with it.
        timer.cancel();
    }

    private void setListView(){
        if(getAdapter() == null){
            setAdapter(new ArticleListAdapter(getContext()));
        }

        // The layout must contain listView and emptyTextView, or the calls below fail on a null
        // view.
        final ListView listView = getRootView().findViewById(R.id.listView);

        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        // handler作成
        final Handler handler = new Handler();
        // The empty view is attached only after one second, so an empty list shows no empty text
        // during that first second. The Handler belongs to the thread that runs setListView (the
        // main thread, from onCreateView), so posting through it moves the view change off the
        // Timer's background thread.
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
        timer = new Timer();
        timer.schedule(task,1000);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getAdapter() != null){
                    // Rows map straight to adapter positions, because this list has no header
                    // rows.
                    TopArticles article = getAdapter().getItem(position);
                    if(article != null) {
                        String url = "https://news.example/articles/detail/" + article.getId() + "?app=2";
                        WebViewArrowFragment.createInstance(url);

                        // The detail address is built from the tapped article's id and passed to
                        // the activity as its URL extra.
                        Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Lenient Gson accepts loosely formed JSON. A new factory is built for each request.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec() {
        final CategorizeArticleApiIF service = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(CategorizeArticleApiIF.class);

        // Passes the app key, the category id and two fixed values to the index call.
        Call<Tops> call = service.index(MyApp.getKey(),categoryId,2,"1.0.4");
        // 非同期処理を行う
        call.enqueue(new Callback<Tops>() {
            @Override
            public void onResponse(Call<Tops> call, Response<Tops> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // The body is read only for an HTTP success; other responses are dropped without a
                // message.
                if (response.isSuccessful()) {
                    Tops tops = response.body();
                    // The body's own status string picks a dialog: "426" shows the update prompt
                    // and "503" shows the server's maintenance message. In both cases the data is
                    // still handed to the adapter below.
                    if(tops.getStatus().equals("426")){
                        UpdateDialog.getInstance(CategorizeArticleListFragment.this,UpdateDialog.REQUEST_CODE_DEFAULT,getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                    }else if(tops.getStatus().equals("503")){
                        MaintenanceDialog.getInstance(CategorizeArticleListFragment.this,MaintenanceDialog.REQUEST_CODE_DEFAULT,tops.getMessage()).show(getFragmentManager(), TAG);

                    }
                    // Replaces the adapter's rows with the response data on every successful
                    // response.
                    getAdapter().setPrefs(tops.getData());
                }
            }

            @Override
            public void onFailure(Call<Tops> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A failure is only logged, and the list keeps its previous rows.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }
        });
    }

    /**
     * The article requests in NumberArticleListFragment use the same base address.
     */
    private static String getBaseUrl() {
        return "https://news.example/api/articles/";
    }
}
