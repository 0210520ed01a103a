/*
 * Lists the questionnaires answered by the user in a RecyclerView and opens a web page for a row
 * when it is tapped. onViewCreated builds the adapter and its click handling, and every onResume
 * fetches the list again through Retrofit and hands the response data to that adapter. A failed
 * request shows an error dialog, while a "426" or "503" status shows the update or maintenance
 * dialog and still hands the data over. Callbacks return early once the fragment is no longer
 * added.
 */
package jp.solvadex.Main.UserPage.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.questionnaire.Questionnaire;
import jp.solvadex.model.questionnaire.QuestionnaireDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.QuestionnaireUserPageApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserPageQuestionnaireFragment extends Fragment {
    private static final int MY_PAGE_FLAG = 1;
    private static final String POSITION = "position";
    public static final String TAG = "UserPageQuestionnaireFragment";

    UserPageQuestionnaireListAdapter adapter;
    Integer position = null;

    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public UserPageQuestionnaireListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UserPageQuestionnaireListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * putInt unboxes position, so a null argument throws a NullPointerException.
     */
    public static UserPageQuestionnaireFragment createInstance(Integer position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        UserPageQuestionnaireFragment fragment = new UserPageQuestionnaireFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was built by createInstance, so creating it
        // any other way throws here.
        this.position = getArguments().getInt(POSITION);
        setRootView(inflater.inflate(R.layout.fragment_recycler_view, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView mRecyclerView = getRootView().findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());
        // Stored through setAdapter because both the Retrofit callback and the click listener
        // reach it only via getAdapter().
        UserPageQuestionnaireListAdapter adapter = new UserPageQuestionnaireListAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        setAdapter(adapter);

        adapter.setOnItemClickListener(new UserPageQuestionnaireListAdapter.onItemClickListener() {
            @Override
            public void onClick(Integer position) {
                // The adapter attaches a listener only to real rows, so the placeholder with id -1
                // never reaches here. The URL uses the nested questionnaire's id, so
                // getQuestionnaire() must be non-null for any clickable row.
                QuestionnaireDetail q = getAdapter().getItem(position);
                if(q != null) {
                    String url = "https://service.example/my-pages/answered-detail/" + q.getQuestionnaire().getId() + "?app=2";
                    WebViewArrowFragment.createInstance(url);
                    // The Intent is built on the application context and carries the URL under
                    // WebViewActivity.URL for the started activity to read.
                    Intent intent = new Intent(UserPageQuestionnaireFragment.this.getActivity().getApplication(),
                            WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, url);
                    startActivity(intent);
                }


            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the web page reloads the list.
        asyncExec();
    }
    private Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(
                new GsonBuilder()
                        .setLenient()
                        .create()
        );
    }
    public void asyncExec() {

        // A fresh Retrofit with a lenient Gson converter is built for every request.
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        QuestionnaireUserPageApiIF questionnaireApi = retrofit.create(QuestionnaireUserPageApiIF.class);
        questionnaireApi.index(MyApp.getKey(), MY_PAGE_FLAG, 2, "1.0.4").enqueue(new Callback<Questionnaire>() {
            @Override
            public void onResponse(Call<Questionnaire> call, Response<Questionnaire> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Questionnaire q = response.body();
                    if (q.getStatus().equals("426")) {
                        DialogFragment dialog = UpdateDialog.getInstance(UserPageQuestionnaireFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT,
                                getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    } else if (q.getStatus().equals("503")) {
                        DialogFragment dialog = MaintenanceDialog.getInstance(UserPageQuestionnaireFragment. this, MaintenanceDialog.REQUEST_CODE_DEFAULT,
                                q.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }

                        // Runs after either dialog as well; q.getData() may be null, which the
                        // adapter turns into a single empty-state row.
                        getAdapter().setPrefs(q.getData());
                }

            }

            @Override
            public void onFailure(Call<Questionnaire> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                // Only transport or conversion failures land here and get the error dialog with a
                // null message; an HTTP error code reaches onResponse instead, where
                // isSuccessful() is false and nothing is shown.
                DialogFragment dialog = ErrNotifyAlertDialog.getInstance(UserPageQuestionnaireFragment. this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,  null);
                dialog.show(getFragmentManager(), TAG);
            }
        });
    }

    private String getBaseUrl() {
        return "https://service.example/api/questionnaires/";
    }

}
