/*
 * Shows the files of one folder in a swipe-to-refresh list and opens a tapped file's detail page
 * in WebViewActivity. onCreateView builds the list and adapter, onResume reads the folder id from
 * the arguments and requests the file index, and a pull to refresh sends the same request again.
 * asyncExec fetches through Retrofit with a lenient Gson converter and hands the returned list to
 * the shared adapter, after first showing an update or maintenance dialog for the matching status.
 * A network failure shows an error dialog, and callbacks that arrive after the fragment is
 * detached are dropped.
 */
package jp.solvadex.File.part;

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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.file.FileDetail;
import jp.solvadex.model.file.FileIndex;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FileApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileListFragment extends Fragment {

    public static final String TAG = "FileListFragment";
    private SwipeRefreshLayout swipeRefreshLayout;

    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    FileListAdapter adapter;

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The id travels in the arguments Bundle, so it survives the fragment being recreated; a null
     * id sets no arguments at all.
     */
    public static FileListFragment createInstance(Integer folderId) {
        FileListFragment instance = new FileListFragment();
        if(null != folderId) {
            Bundle args = new Bundle();
            args.putInt("folderId", folderId);
            instance.setArguments(args);
        }
        return instance;
    }

    private Integer folderId;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(v);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once instead of when the response arrives, because
                // asyncExec only enqueues the call and returns.
                asyncExec();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // setListView runs only while no adapter exists, which is the first time a view is created
        // for this instance.
        if(null == getAdapter()) {
            setListView();
        }
        return getRootView();
    }

    @Override
    public void onResume() {

        super.onResume();

        //パラメータの取得
        Bundle args = getArguments();
        // Read on every resume, so each return to this screen sends a new request with the id from
        // the arguments. A null folder id sets no arguments, and the id stays null.
        if (args != null) {
            folderId = args.getInt("folderId");
        }

        asyncExec();

    }

    private void setListView() {
        setAdapter(new FileListAdapter(getContext()));
        final ListView listView = getRootView().findViewById(R.id.listView);
        //noinspection ConstantConditions
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);

        // Set the empty view after a delay so it does not flash before the first load
        final Handler handler = new Handler();
        // The timer runs on its own thread, which must not touch views, so after one second the
        // task posts back through a Handler made on the main thread.
        TimerTask timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        listView.setEmptyView(emptyTextView);
                    }
                });
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != getAdapter()) {
                    FileDetail item = getAdapter().getItem(position);
                    if (null != item) {

                        // The detail address comes from the API base: the files API path segment
                        // is swapped for the detail path, then the file id and an app flag are
                        // appended, so id 42 gives a path ending in detail/42?app=2.
                        String url = getBaseUrl().replace("api/files/", "files/detail/") + item.getId() + "?app=2";

                        WebViewArrowFragment.createInstance(url);
                        Intent intent = new Intent(getActivity().getApplication(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Lenient parsing lets Gson accept slightly malformed JSON instead of failing the call.
     */
    private static Converter.Factory getConverterFactory() {
        GsonBuilder builder = new GsonBuilder();
        builder.setLenient();
        Gson gson = builder.create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec() {

        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        FileApiIF apiIF = retrofit.create(FileApiIF.class);
        // Sends the app key, the folder id and two fixed values; the folder id is null when no
        // arguments were set.
        Call<FileIndex> call = apiIF.index(MyApp.getKey(), folderId, 2,"1.0.4");

        call.enqueue(new Callback<FileIndex>() {
            @Override
            public void onResponse(Call<FileIndex> call, Response<FileIndex> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A response outside the 2xx range is ignored, and the list keeps its current
                // rows.
                if (response.isSuccessful()) {
                    FileIndex index = response.body();

                    String status = index.getStatus();
                    if(status.equals("426")){
                        //アップデートが必要です。ってダイアログ出す
                        UpdateDialog dialog = UpdateDialog.getInstance(FileListFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    }else if(status.equals("503")){
                        //ダイアログでメンテナンス中のため利用できません。って出す
                        String message = index.getMessage();
                        MaintenanceDialog dialog = MaintenanceDialog.getInstance(FileListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, message);
                        dialog.show(getFragmentManager(), TAG);
                    }

                    // The list is applied after either dialog too, so rows still update when a
                    // status opens a dialog.
                    List<FileDetail> fileDetails = index.getData();
                    getAdapter().setPrefs(fileDetails);
                }
            }

            @Override
            public void onFailure(Call<FileIndex> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Any transport or conversion failure ends here and shows a generic error dialog
                // with no message.
                ErrNotifyAlertDialog dialog = ErrNotifyAlertDialog.getInstance(FileListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                dialog.show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * One base address, shared by the API request and the detail links built from it.
     */
    private static String getBaseUrl() {
        return "https://app.example/api/files/";
    }
}
