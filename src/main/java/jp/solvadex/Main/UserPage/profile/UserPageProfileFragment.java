/*
 * Shows the profile and family list of the user given by MyApp.getUserId() in a RecyclerView
 * inside a parent UserPageFragment, and refreshes it from two Retrofit calls on every resume.
 * onViewCreated builds the list and its FamilyListAdapter, and the adapter's button callbacks
 * forward to the parent fragment. onResume then sends the department and user-page requests
 * independently, and each success callback writes into that same adapter when it returns. The two
 * responses may arrive in either order, so neither relies on the other's data. Every callback
 * returns early once the fragment is detached or its state is saved, which keeps dialog.show and
 * adapter updates away from a fragment that can no longer take them.
 */
package jp.solvadex.Main.UserPage.profile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.Main.UserPage.UserPageFragment;
import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.department.Department;
import jp.solvadex.model.department.DepartmentDetail;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.model.userPage.UserPage;
import jp.solvadex.model.userPage.UserPageDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.DepartmentApiIF;
import jp.solvadex.net.api.UserPageApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserPageProfileFragment extends Fragment {
    private static final String POSITION = "position";
    public static final String TAG = "UserPageProfileFragment";

    RecyclerView mRecyclerView;
    FamilyListAdapter adapter;

    /**
     * Kept so onViewCreated can look up the list inside the same view that onCreateView returned.
     */
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public FamilyListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FamilyListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * putInt unboxes position, so passing null throws a NullPointerException here.
     */
    public static UserPageProfileFragment createInstance(Integer position) {
        UserPageProfileFragment fragment = new UserPageProfileFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.fragment_recycler_view, container, false));

        return getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = getRootView().findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // Created before any data arrives and stored in the field, because the asynchronous
        // callbacks reach it only through getAdapter().
        FamilyListAdapter adapter = new FamilyListAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        setAdapter(adapter);

        // This layout is inflated only to reach the edit button's background, which must be a
        // GradientDrawable or the cast throws ClassCastException.
        View layout = View.inflate(getActivity(), R.layout.part_user_page_profile_layout, null);
        String buttonColor = MyApp.getColor();
        GradientDrawable profileEditGrad = (GradientDrawable)layout.findViewById(R.id.profile_edit_button).getBackground();
        // A null or empty colour falls back to the fixed default; any other value must be in a
        // form Color.parseColor accepts, such as "#rrggbb", or it throws IllegalArgumentException.
        // The stroke width 2 is in pixels.
        if ((buttonColor != null) && (!buttonColor.equalsIgnoreCase(""))) {
            profileEditGrad.setStroke(2, Color.parseColor(buttonColor));
        } else {
            profileEditGrad.setStroke(2, Color.parseColor("#2d81dd"));
        }

        // Each callback casts getParentFragment() to UserPageFragment, so this fragment must be
        // added as a child of one; another parent fails the cast and no parent fails with
        // NullPointerException.
        adapter.setOnItemClickListener(new FamilyListAdapter.onItemClickListener() {
            @Override
            public void onClickForProfileEditBtn() {
                ((UserPageFragment) getParentFragment()).profileEditForm();
            }

            @Override
            public void onClickForFamilyAddBtn() {
                ((UserPageFragment) getParentFragment()).familyAddForm();
            }

            @Override
            public void onClickForFamilyEditBtn(Integer position) {
                AppLog.d(TAG + "onClickEdit() " + position + "}");
                // The clicked position is resolved through getAdapter(), so the parent receives
                // the Family object rather than an index.
                Family family = getAdapter().getItem(position);
                ((UserPageFragment) getParentFragment()).familyEditForm(family);
            }

            @Override
            public void onClickForFamilyDeleteBtn(Integer position) {
                AppLog.d(TAG + "onClickDelete()" + position + "}");
                Family family = getAdapter().getItem(position);
                // Only the family's id is handed to the parent's delete dialog.
                int familyId = family.getId();
                ((UserPageFragment) getParentFragment()).familyDeleteDialog(familyId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are sent again on every resume, so returning to this page reloads the
        // department and profile; which one completes first is not fixed.
        asyncExecDepartment();
        asyncExec();
    }

    public void asyncExecDepartment() {
        // Each call builds a fresh Retrofit with a lenient Gson converter; the key, the value 2
        // and "1.0.4" are passed to index as they stand.
        Retrofit retrofit = AppApi.getRetrofit(getDepartmentBaseUrl(), getConverterFactory());
        DepartmentApiIF departmentApi = retrofit.create(DepartmentApiIF.class);
        departmentApi.index(MyApp.getKey(), 2, "1.0.4").enqueue(new Callback<Department>() {
            @Override
            public void onResponse(Call<Department> call, Response<Department> response) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Department departments = response.body();
                    // The body and its status are used without a null check, so a successful
                    // response must carry both. Neither dialog branch returns, so the department
                    // data below is still applied after a "426" or "503" dialog.
                    if (departments.getStatus().equals("426")) {
                        DialogFragment dialog = UpdateDialog.getInstance(UserPageProfileFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT,
                                getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    } else if (departments.getStatus().equals("503")) {
                        DialogFragment dialog = MaintenanceDialog.getInstance(UserPageProfileFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT,
                                departments.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }

                    List<DepartmentDetail> data = departments.getData();
                    if (data != null) {
                        // Every entry whose id equals MyApp.getDepartmentId() is applied, so with
                        // duplicates the last match wins; with no match this call leaves the
                        // adapter's department as it was.
                        for (DepartmentDetail department : data) {
                            if (department.getId().equals(MyApp.getDepartmentId())) {
                                getAdapter().setUserProfileDepartmentData(department.getDepartment());
                            }
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<Department> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }
        });
    }

    /**
     * Lenient Gson accepts slightly malformed JSON, such as unquoted names, instead of failing
     * while the body is parsed.
     */
    private Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(
                new GsonBuilder()
                        .setLenient()
                        .create()
        );
    }

    public void asyncExec() {
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
        UserPageApiIF userPageApi = retrofit.create(UserPageApiIF.class);
        userPageApi.index(MyApp.getKey(), MyApp.getUserId(), 2, "1.0.4").enqueue(new Callback<UserPage>() {
            @Override
            public void onResponse(Call<UserPage> call, Response<UserPage> response) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                if (response.isSuccessful()) {

                    UserPage userPage = response.body();

                    // メンテナンス中の場合はメンテナンスダイアログの表示
                    if (userPage.getStatus().equals("503")) {
                        DialogFragment dialog = MaintenanceDialog.getInstance(null, MaintenanceDialog.REQUEST_CODE_DEFAULT, "メンテナンス中です");
                        dialog.show(getFragmentManager(), TAG);
                    }

                    // 最後のユーザーページ詳細の家族一覧をアダプタに設定する
                    List<Family> families = null;
                    List<UserPageDetail> userPageDetails = userPage.getData();
                    if (userPageDetails != null) {
                        // The full detail list goes to the adapter first, then only one family
                        // list; for details [a, b, c] the loop leaves families as c.getFamilies().
                        getAdapter().setUserProfileData(userPageDetails);
                        // An empty data list leaves families as null, and null is what reaches
                        // setPrefs.
                        for (UserPageDetail userPageDetail : userPageDetails) {
                            families = userPageDetail.getFamilies();
                        }
                        getAdapter().setPrefs(families);
                    }

                }

            }

            @Override
            public void onFailure(Call<UserPage> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }
        });
    }

    /**
     * Fixed base URLs for AppApi.getRetrofit; Retrofit requires a base URL ending in "/", which
     * both have.
     */
    private String getBaseUrl() {
        return "https://service.example/api/user-pages/";
    }

    private static String getDepartmentBaseUrl() {
        return "https://service.example/api/departments/";
    }


}
