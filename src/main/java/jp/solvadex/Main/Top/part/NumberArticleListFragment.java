/*
 * Shows the articles for one numbered tab in a swipe-to-refresh list that is topped by an
 * auto-advancing slide header. onCreateView inflates the list and a header that holds a ViewPager,
 * wires both in setListView, and then starts two independent Retrofit requests: asyncExecNumber
 * fills the ArticleListAdapter, and asyncExecSlide fetches the slides. A successful slide response
 * removes the header. slideUpdate puts the header back with a fresh pager adapter and restarts
 * slideSwitcher, whose SlideSwitchTask steps the pager every eight seconds on the main thread. The
 * fields page, pageTotal, pager, header and listView are shared by these callbacks and the timer
 * tasks. onStop cancels the slide timer, and onDestroyView cancels the empty view timer.
 */
package jp.solvadex.Main.Top.part;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.Main.Top.ListViewHeaderPagerAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.ArticleListAdapter;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.slide.Slide;
import jp.solvadex.model.slide.SlideDetail;
import jp.solvadex.model.top.TopArticles;
import jp.solvadex.model.top.Tops;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.NumberArticleApiIF;
import jp.solvadex.net.api.SlideApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class NumberArticleListFragment extends Fragment {

    public static final String TAG = "NumberArticleListFragment";

    //記事ナンバーID
    private static final String NUMBER_ID = "number_id";
    private Integer numberId;

    //スライドのスクロール速度
    private ViewPager pager;
    /**
     * Seconds between slides. slideSwitcher multiplies it by 1000, which gives a period of 8000
     * ms.
     */
    private static final int SLIDE_SCROLL_TIME = 8;
    /**
     * Index of the next slide to show. It keeps counting across slide reloads and wraps to 0 once
     * it reaches pageTotal.
     */
    private int page = 0;
    private Timer slideTimer;
    /**
     * Number of slides in the last non-empty slide response. It is set before slideSwitcher runs,
     * so the task wraps at the new count.
     */
    private int pageTotal;

    //リストヘッダー要素
    private View header;
    private ListView listView;

    /**
     * Kept across view recreation, so earlier rows stay until the next article response replaces
     * them.
     */
    ArticleListAdapter adapter;
    private Timer timer;
    private View rootView;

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

    public static NumberArticleListFragment createInstance(Integer id) {
        Bundle b = new Bundle();
        b.putInt(NUMBER_ID, id);
        NumberArticleListFragment fragment = new NumberArticleListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt yields 0 if the key is missing. The value is used by both the article request and
        // the slide request.
        numberId = getArguments().getInt(NUMBER_ID);

        View view = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(view);

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncExecNumber();
                // Ends the spinner as soon as the request is queued. Only the articles reload
                // here; the slides do not.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Inflated with no parent, so it is not part of any list until setListView calls
        // addHeaderView.
        header = View.inflate(getActivity(), R.layout.part_listview_header, null);
        pager = header.findViewById(R.id.viewPager);

        // The adapter is created only once and keeps its rows; every new view gets the list wiring.
        setListView();
        asyncExecNumber();
        asyncExecSlide();

        return getRootView();
    }

    /**
     * Stops the slide rotation whenever the fragment stops. The rotation starts again only when
     * slideSwitcher runs, after a later non-empty slide response.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(slideTimer != null) {
            slideTimer.cancel();
        }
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

        listView = rootView.findViewById(R.id.listView);
        // While it is attached, the header takes the list's first row, which shifts every article
        // row down by one.
        listView.addHeaderView(header);

        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        // ハンドラ作成
        final Handler handler = new Handler();
        // Gives the same one-second delay before the empty text can show. The Handler posts the
        // change back to the thread that ran setListView.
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
                    // Click positions count header rows, so they are shifted down. With the slide
                    // header present, a tap at position 1 reads adapter item 0.
                    if (listView.getHeaderViewsCount() != 0) {
                        position = position - listView.getHeaderViewsCount();
                    }

                    TopArticles article = getAdapter().getItem(position);

                    if(article != null) {
                        String url = "https://news.example/articles/detail/" + article.getId() + "?app=2";
                        WebViewArrowFragment.createInstance(url);
                        Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void slideSwitcher() {
        // A timer from an earlier slide response is stopped, so only one advances the slides.
        if(slideTimer != null) {
            slideTimer.cancel();
        }
        slideTimer = new Timer();
        // The first advance runs at once, with a delay of 0, and later ones follow every
        // SLIDE_SCROLL_TIME * 1000 = 8000 ms.
        slideTimer.scheduleAtFixedRate(new SlideSwitchTask(), 0, SLIDE_SCROLL_TIME * 1000);
    }

    /**
     * Runs on the Timer's thread and touches the pager only through runOnUiThread. It cancels
     * itself once the fragment has no activity.
     */
    class SlideSwitchTask extends TimerTask{
        public void run(){
            if (getActivity() == null) {
                this.cancel();
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps before each use. With pageTotal 3 the pager shows 0, 1, 2 and then 0
                    // again. page is read and increased only on the main thread.
                    if(page >= pageTotal) {
                        page = 0;
                    }
                    pager.setCurrentItem(page++);
                }
            });
        }
    }

    /**
     * Lenient Gson accepts loosely formed JSON. Each request gets its own factory.
     */
    private static Converter.Factory getConverterFactory() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExecSlide() {
        final SlideApiIF service = AppApi.getRetrofit(getSlideBaseUrl(), getConverterFactory()).create(SlideApiIF.class);

        // Asks for the slides that belong to the same numberId as the article list.
        Call<Slide> call = service.index(MyApp.getKey(), numberId,2,"1.0.4");
        // 非同期処理を行う
        call.enqueue(new Callback<Slide>() {
            @Override
            public void onResponse(Call<Slide> call, Response<Slide> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Slide slide = response.body();
                    // "426" opens the update prompt and "503" the maintenance message from the
                    // server. Header handling below still runs in both cases.
                    if(slide.getStatus().equals("426")){
                        UpdateDialog.getInstance(NumberArticleListFragment.this,UpdateDialog.REQUEST_CODE_DEFAULT,getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                    }else if(slide.getStatus().equals("503")){
                        MaintenanceDialog.getInstance(NumberArticleListFragment.this,MaintenanceDialog.REQUEST_CODE_DEFAULT,slide.getMessage()).show(getFragmentManager(), TAG);
                    }
                    // The header is removed on every successful response and is added back only by
                    // slideUpdate. An empty slide list leaves the list without a header.
                    listView.removeHeaderView(header);

                    // Only a non-empty list reaches slideUpdate, which fills the pager and
                    // restarts the rotation.
                    if (!slide.getData().isEmpty()) {
                        slideUpdate(slide.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<Slide> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A failed slide request shows the generic error dialog with no message argument.
                ErrNotifyAlertDialog.getInstance(NumberArticleListFragment.this,ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,null).show(getFragmentManager(), TAG);
            }
        });
    }

    public void asyncExecNumber() {
        final NumberArticleApiIF service = AppApi.getRetrofit(getNumberBaseUrl(), getConverterFactory()).create(NumberArticleApiIF.class);

        // Sends the app key, numberId and two fixed values, the same arguments the slide request
        // uses.
        Call<Tops> call = service.index(MyApp.getKey(), numberId,2,"1.0.4");
        // 非同期処理を行う
        call.enqueue(new Callback<Tops>() {
            @Override
            public void onResponse(Call<Tops> call, Response<Tops> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Tops tops = response.body();
                    // The same status checks as for slides pick the update or the maintenance
                    // dialog.
                    if(tops.getStatus().equals("426")){
                        UpdateDialog.getInstance(NumberArticleListFragment.this,UpdateDialog.REQUEST_CODE_DEFAULT,getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                    }else if(tops.getStatus().equals("503")){
                        MaintenanceDialog.getInstance(NumberArticleListFragment.this,MaintenanceDialog.REQUEST_CODE_DEFAULT,tops.getMessage()).show(getFragmentManager(), TAG);
                    }
                    // Replaces the article rows with the response data, even after a status dialog
                    // has been shown.
                    getAdapter().setPrefs(tops.getData());
                }
            }

            @Override
            public void onFailure(Call<Tops> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // requireNonNull throws a NullPointerException at this point if the fragment
                // manager is missing, before show is called.
                ErrNotifyAlertDialog.getInstance(NumberArticleListFragment.this,ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,null).show(Objects.requireNonNull(getFragmentManager()), TAG);
            }
        });
    }

    public void slideUpdate(List<SlideDetail> slideList) {
        // 破棄済なら何もしない
        if(!isAdded()) {
            return;
        }

        // ViewPagerに画像を設定
        final ListViewHeaderPagerAdapter adapter = new ListViewHeaderPagerAdapter(getChildFragmentManager());
        adapter.destroyAllItem(pager);
        // A new pager adapter is attached for each slide response, replacing the previous one. The
        // slide list is handed to it right after.
        pager.setAdapter(adapter);
        adapter.setSlideList(slideList);

        // ページの合計枚数設定
        this.pageTotal = slideList.size();
        // スライド画像を自動で切り替え
        slideSwitcher();
        // Puts back the header that the slide callback removed, now that the pager has its new
        // slides.
        listView.addHeaderView(header);
    }

    /**
     * The article list is requested from this base address.
     */
    private static String getNumberBaseUrl() {
        return "https://news.example/api/articles/";
    }

    /**
     * Slides have their own base address.
     */
    private static String getSlideBaseUrl() {
        return "https://news.example/api/slides/";
    }
}
