/*
 * Builds the search screen from a tab pager of article lists, a search box and a cancel button. On
 * view creation it requests the category list with Retrofit. When the categories arrive they go to
 * the pager adapter, and the adapter is then attached to the ViewPager, so tabs appear only after
 * that response. Each typed or submitted keyword is stored in the adapter and pushed to the
 * current page and its neighbours. Position 0 holds the all-articles list, and later positions
 * hold category lists. The cancel button is forwarded to the host activity if that activity
 * implements CancelClickListener.
 */
package jp.solvadex.ArticleSearch;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.ArticleSearch.part.ArticleSearchAllListFragment;
import jp.solvadex.ArticleSearch.part.ArticleSearchCategorizeListFragment;
import jp.solvadex.ArticleSearch.part.part.ArticleSearchTabPagerAdapter;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.category.Category;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.CategoryApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ArticleSearchFragment extends Fragment {
    public static final String TAG = "ArticleSearchFragment";
    /**
     * The adapter belongs to the fragment instance, not the view, so it outlives onCreateView
     * calls and keeps its categories and keyword.
     */
    private ArticleSearchTabPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public ArticleSearchTabPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ArticleSearchTabPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static ArticleSearchFragment createInstance() {
        ArticleSearchFragment fragment = new ArticleSearchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.part_article_search_tab_layout, container, false);

        // The adapter is created only once per fragment instance. It is given the child fragment
        // manager so its pages are nested in this fragment.
        if (getAdapter() == null) {
            setAdapter(new ArticleSearchTabPagerAdapter(getChildFragmentManager()));
        }
        viewPager = v.findViewById(R.id.viewPager);
        SearchView searchView = v.findViewById(R.id.searchView);

        tabLayout = v.findViewById(R.id.tabLayout);
        // This is called before the pager has an adapter. The tabs are filled once asyncExec
        // attaches one, because the TabLayout follows adapter changes on the pager.
        tabLayout.setupWithViewPager(viewPager);
        // タブの色を設定する
        setTabCustom();

        v.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The instanceof test is also false when getActivity() is null, so a detached
                // fragment or a host without the interface simply ignores the click.
                if (activity instanceof CancelClickListener) {
                    CancelClickListener listener = (CancelClickListener) activity;
                    listener.onClickCancelButton();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The current page and its neighbours that exist are reloaded (none exist before the
                // categories arrive), since the pager keeps adjacent pages alive. For example, at
                // position 3 of 6 the pages 2, 3 and 4 get the new keyword. The branch order
                // matters: position 0 and 1 are tested before max - 1.
                int max = adapter.getCount();
                adapter.setKeyword(query);
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    if (position < max) updateAllArticleList(position, query);
                    if (position + 1 < max) updateCategorizeArticleList(position + 1, query);
                } else if (position == 1) {
                    updateAllArticleList(position - 1, query);
                    updateCategorizeArticleList(position, query);
                    if (position + 1 < max) updateCategorizeArticleList(position + 1, query);
                } else if (position == (max - 1)) {
                    updateCategorizeArticleList(position, query);
                    updateCategorizeArticleList(position - 1, query);
                } else {
                    updateCategorizeArticleList(position - 1, query);
                    updateCategorizeArticleList(position, query);
                    updateCategorizeArticleList(position + 1, query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // This does the same neighbour refresh as submit, but on every change to the text,
                // so each keystroke reloads up to three lists.
                int max = adapter.getCount();
                adapter.setKeyword(newText);
                int position = viewPager.getCurrentItem();
                // For example, with 6 pages, position 0 reloads pages 0 and 1, and position 5
                // takes the max - 1 branch and reloads pages 5 and 4.
                if (position == 0) {
                    if (position < max) updateAllArticleList(position, newText);
                    if (position + 1 < max) updateCategorizeArticleList(position + 1, newText);
                } else if (position == 1) {
                    updateAllArticleList(position - 1, newText);
                    updateCategorizeArticleList(position, newText);
                    if (position + 1 < max) updateCategorizeArticleList(position + 1, newText);
                } else if (position == (max - 1)) {
                    updateCategorizeArticleList(position, newText);
                    updateCategorizeArticleList(position - 1, newText);
                } else {
                    updateCategorizeArticleList(position - 1, newText);
                    updateCategorizeArticleList(position, newText);
                    updateCategorizeArticleList(position + 1, newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        asyncExec();
        return v;
    }

    public void updateAllArticleList(int position, String keyword) {
        // The cast requires an ArticleSearchAllListFragment at this position, and callers pass
        // only 0.
        ArticleSearchAllListFragment fragment = (ArticleSearchAllListFragment)adapter.instantiateItem(viewPager, position);
        fragment.asyncExec(keyword);
    }

    public void updateCategorizeArticleList(int position, String keyword) {
        // The cast requires a category list page, and callers pass only positions of 1 or more.
        ArticleSearchCategorizeListFragment fragment = (ArticleSearchCategorizeListFragment)adapter.instantiateItem(viewPager, position);
        fragment.asyncExec(keyword);
    }

    @Override
    public void onStop() {
        super.onStop();
        // getView() is null if the view was never created. Hiding the keyboard and clearing focus
        // stops the search box from reopening the keyboard on return. HIDE_NOT_ALWAYS leaves a
        // keyboard the user forced open.
        if (getView() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getView().clearFocus();
        }
    }

    private static String getBaseUrl() {
        return "https://api-host.example/api/categories/";
    }

    private static Converter.Factory getConverterFactory() {
        // Lenient parsing lets Gson accept loosely formed JSON instead of failing the call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec() {
        // A new Retrofit instance and service are built on every call.
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        CategoryApiIF service = retrofit.create(CategoryApiIF.class);
        Call<Category> call = service.index(MyApp.getKey(), 2, "1.0.4");
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // The isAdded check above matters here because getResources and getFragmentManager
                // below need the fragment attached to an activity.
                if (response.isSuccessful()) {
                    Category category = response.body();
                    // The status here is a field in the response body, separate from the HTTP
                    // code. After either dialog, execution still goes on, and the categories are
                    // loaded into the pager.
                    if (category.getStatus().equals("426")) {
                        DialogFragment dialogFragment = UpdateDialog.getInstance(ArticleSearchFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        dialogFragment.show(getFragmentManager(), TAG);
                    } else if (category.getStatus().equals("503")) {
                        DialogFragment dialogFragment = MaintenanceDialog.getInstance(ArticleSearchFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, category.getMessage());
                        dialogFragment.show(getFragmentManager(), TAG);
                    }
                    getAdapter().setPrefs(category.getData());
                    // The adapter is attached only after setPrefs, so the pager and tabs read a
                    // page count that already includes the categories.
                    viewPager.setAdapter(adapter);
                } else {
                    // For a non-success HTTP response the error body is only logged, with no
                    // dialog, and on the first call the pager stays without an adapter.
                    String error = "";
                    try {
                        error = response.errorBody().string();
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + error);
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A network or conversion failure shows a generic error dialog and does not retry.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                // ダイアログを表示
                FragmentManager fragmentManager = getFragmentManager();
                DialogFragment dialogFragment = ErrNotifyAlertDialog.getInstance(ArticleSearchFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                dialogFragment.show(fragmentManager, TAG);
            }
        });
    }

    /**
     * The host activity implements this to learn that the cancel button was pressed.
     */
    public interface CancelClickListener {
        void onClickCancelButton();
    }

    private void setTabCustom() {
        String color = MyApp.getColor();
        // A null or empty app colour falls back to the default main colour, the same one the
        // activity uses.
        if (color == null || color.equalsIgnoreCase("")) {
            color = "#2d81dd";
        }
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
        // Unselected tabs use a fixed grey, and the selected tab uses the main colour.
        tabLayout.setTabTextColors(Color.parseColor("#757575"), Color.parseColor(color));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // タブの色を切り替える
                String color = MyApp.getColor();
                // The colour is read again on each selection, so a changed app colour takes effect
                // on the next tab switch.
                if (color == null || color.equalsIgnoreCase("")) {
                    color = "#2d81dd";
                }
                tabLayout.setTabTextColors(Color.parseColor("#757575"), Color.parseColor(color));
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
