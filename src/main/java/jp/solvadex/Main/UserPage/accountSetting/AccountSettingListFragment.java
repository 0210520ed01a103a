/*
 * Shows the account-setting menu as a list inside the user page. onCreateView inflates the layout,
 * then onViewCreated sets up the RecyclerView with a vertical layout, the material pager header
 * decoration and a new adapter filled from a string array resource. Taps on the first three rows
 * call the parent UserPageFragment to edit the profile image, change the password or log out. This
 * fragment must therefore be nested inside that fragment, and the resource array's order must
 * match those cases.
 */
package jp.solvadex.Main.UserPage.accountSetting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.solvadex.Main.UserPage.UserPageFragment;
import jp.solvadex.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccountSettingListFragment extends Fragment {

    public final static String TAG = "AccountSettingListFragment";

    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Set in onViewCreated; null until the view has been created.
     */
    AccountSettingListAdapter adapter;

    public AccountSettingListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AccountSettingListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Takes no arguments, unlike the other tab factories that receive their position.
     */
    public static AccountSettingListFragment createInstance() {
        return new AccountSettingListFragment();
    }

    public AccountSettingListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRootView(inflater.inflate(R.layout.fragment_recycler_view, container, false));
        return getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored root view is the same view passed in here, since onCreateView returned it.
        RecyclerView recyclerView = getRootView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets the RecyclerView skip remeasuring itself when its contents change.
        recyclerView.setHasFixedSize(true);

        // Offsets the first row so it starts below the material view pager header.
        recyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        AccountSettingListAdapter adapter = new AccountSettingListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        setAdapter(adapter);

        // Copied into an ArrayList so the adapter owns a resizable list rather than the fixed-size
        // view of the array.
        List<String> rows = new ArrayList<String>();
        rows.addAll(Arrays.asList(getResources().getStringArray(R.array.account_setting)));

        getAdapter().setPrefs(rows);

        adapter.setOnItemClickListener(new AccountSettingListAdapter.onItemClickListener() {
            @Override
            public void onClick(Integer position) {
                // Only acts while the fragment is still attached; getFragmentManager returns null
                // after it is detached.
                if (getFragmentManager() != null) {
                    // Positions beyond 2 fall through and do nothing.
                    switch(position) {
                        case 0:
                            ((UserPageFragment)getParentFragment()).profileImageEdit();
                            break;
                        case 1:
                            ((UserPageFragment)getParentFragment()).passwordChange();
                            break;
                        case 2:
                            ((UserPageFragment)getParentFragment()).logout();
                            break;
                    }

                }
            }
        });

    }

}
