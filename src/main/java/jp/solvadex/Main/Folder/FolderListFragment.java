/*
 * Shows the shared-folder list. onCreateView inflates a swipe-refresh list, and setListView wires
 * a FolderListAdapter to the ListView. asyncExec fetches folders through Retrofit on every resume
 * and on every pull-to-refresh, and each successful response replaces the adapter's rows. A body
 * status of "426" or "503" also opens an update or maintenance dialog, and a transport failure
 * opens an error dialog. Tapping a row that carries a file list opens FileActivity with a folder
 * id extra.
 */
package jp.solvadex.Main.Folder;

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

import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.File.FileActivity;
import jp.solvadex.Main.Folder.part.FolderListAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.folder.File;
import jp.solvadex.model.folder.Folder;
import jp.solvadex.model.folder.FolderDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FolderApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FolderListFragment extends Fragment {

    public static final String TAG = "FolderListFragment";

    /**
     * Kept across view recreation, because setListView only creates it when null; asyncExec writes
     * the fetched rows into it, so a recreated view shows the rows already loaded.
     */
    FolderListAdapter adapter;

    /** {@link SwipeRefreshLayout} */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set in onCreateView before setListView runs, because setListView looks up the list and empty
     * views from it.
     */
    private View rootView;

    public View getRootView() {
        return rootView;
    }
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public FolderListAdapter getAdapter() {
        return adapter;
    }
    public void setAdapter(FolderListAdapter adapter) {
        this.adapter = adapter;
    }

    public static FolderListFragment createInstance() {
        return new FolderListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_list, container, false);
        setRootView(rootView);
        // SwipeRefreshLayoutをセット
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // リフレッシュ時に呼び出されるコールバック
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // asyncExec only enqueues the request, so the spinner is turned off straight away
            // rather than when the response arrives.
            @Override
            public void onRefresh() {
                asyncExec();
                // 更新終了
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The adapter is built only when no adapter exists yet. The list wiring is set on every
        // new view.
        setListView();
        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("共有フォルダ");

        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        // Runs on every resume, so coming back from FileActivity or another screen reloads the
        // list.
        asyncExec();
    }

    private void setListView() {
        if (getAdapter() == null) {
            setAdapter(new FolderListAdapter(getContext()));
        }
        final ListView listView = getRootView().findViewById( R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);
        // Created here on the main thread, so posts from the Timer's background thread run on the
        // UI thread, which setEmptyView needs.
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
        // The empty view is attached only after 1000 ms, so for that first second an empty list
        // shows nothing instead of the empty text; each call starts its own Timer.
        new Timer().schedule(task, 1000);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                if(getAdapter()!=null) {
                    FolderDetail item = getAdapter().getItem(position);
                    List<File> fileList = item.getFiles();
                    if (fileList != null) {
                        Intent intent = new Intent(getActivity().getApplication(), FileActivity.class);
                        for (File file : fileList) {
                            // Every file writes the same key, so the extra ends up holding the
                            // last file's folder id; an empty list starts FileActivity with no
                            // folderId extra at all.
                            intent.putExtra("folderId", file.getFolder_id());
                        }
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private static Converter.Factory getConverterFactory() {
        // Lenient Gson accepts slightly malformed JSON from the server instead of failing the
        // parse.
        return(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
    }

    public void asyncExec() {
        // A Retrofit instance and API proxy are built on every call rather than cached.
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), FolderListFragment.getConverterFactory());
        FolderApiIF api = retrofit.create(FolderApiIF.class);

        api.index(
                MyApp.getKey(),
                2,
                "1.0.4").enqueue(new Callback<Folder>() {
            @Override
            public void onResponse(Call<Folder> call, Response<Folder> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Folder body = response.body();

                    if(body.getStatus().equals("426")){
                        //「アップデートがあります」アラートダイアログ表示
                        UpdateDialog dialog = UpdateDialog.getInstance(FolderListFragment.this,
                                UpdateDialog.REQUEST_CODE_DEFAULT,getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    }else if(body.getStatus().equals("503")){
                        //「アプリはメンテナンス中です」アラートダイアログ表示
                        MaintenanceDialog dialog = MaintenanceDialog.getInstance(FolderListFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT,body.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }
                    // Runs for every successful response, including the "426" and "503" cases, so
                    // the list still updates while those dialogs are shown.
                    getAdapter().setPrefs(body.getData());
                }
            }

            @Override
            public void onFailure(Call<Folder> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }

                // Only transport failures reach here; an unsuccessful HTTP response is ignored by
                // onResponse and leaves the list unchanged.
                ErrNotifyAlertDialog dialog = ErrNotifyAlertDialog.getInstance(FolderListFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                dialog.show(getFragmentManager(), TAG);

            }
        });
    }

    private static String getBaseUrl() {
        // Base URL that Retrofit resolves the interface's relative paths against.
        return "https://app.example/api/folders/";
    }

}
