/*
 * Shows one staff member's profile as a non-selectable header above a list of that person's family
 * entries. The user comes from the fragment arguments as JSON. onCreateView decodes it, colors the
 * toolbar and profile background, and fills the name, photo, birthday, gender, join date and memo.
 * It then calls setListView, which attaches the family adapter and hides the family tab and border
 * when there is nothing under them. The department name arrives later: asyncExecDepartment fetches
 * the whole department list and writes the matching name into the header, but only if the fragment
 * is still attached when the response comes back.
 */
package jp.solvadex.Main.UserSearch.Detail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.department.Department;
import jp.solvadex.model.department.DepartmentDetail;
import jp.solvadex.model.userSearch.User;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.DepartmentApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user shown is held in the fragment arguments, so each instance displays the user passed to
 * its createInstance, also when the system restores it.
 */
public class StaffDetailFragment extends Fragment {
    public static final String TAG = "StaffDetailFragment";

    private View rootView;
    private User userData;
    /**
     * Package-private and replaced by a new adapter in setListView each time onCreateView runs.
     * The list is given this field once before that call and once after, so the adapter set in
     * setListView is the one shown.
     */
    StaffDetailFamilyListAdapter adapter;
    private TextView departmentData;
    /**
     * Written only in the department response callback and holds the last list received.
     */
    private List<DepartmentDetail> departmentList = null;
    /**
     * Kept as a field so setListView can hide the tab after onCreateView has made it visible.
     */
    private TextView familyTabView;
    /**
     * Kept as a field for the same reason: setListView may hide it again.
     */
    private View bottomBorder;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public StaffDetailFamilyListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(StaffDetailFamilyListAdapter adapter) {
        this.adapter = adapter;
    }


    /**
     * The user is stored as JSON under "user", and onCreateView reads it back.
     */
    public static StaffDetailFragment createInstance(User user) {
        StaffDetailFragment fragment = new StaffDetailFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the "user" argument written by createInstance; the JSON is decoded again on
        // every view creation.
        userData = new Gson().fromJson(getArguments().getString("user"), User.class);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        ((NavigationActivity)getActivity()).setToolbarStaffColor(userData.getColor1(),userData.getColor2());
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        LinearLayout header = (LinearLayout) View.inflate(getActivity(), R.layout.part_staff_profile_layout, null);

        setRootView(rootView);

        //プロフィール部分
        FrameLayout profile_background = header.findViewById(R.id.profile_background);

        // Picks one of three backgrounds: both colors non-empty gives a right-to-left gradient
        // from color1 to color2, only color1 gives a solid color, and any other case falls back to
        // a fixed two-color gradient. That includes color2 without color1. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if (userData.getColor1() != null && !userData.getColor1().equalsIgnoreCase("") && (userData.getColor2() != null && !userData.getColor2().equalsIgnoreCase(""))) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int []{Color.parseColor(userData.getColor1()), Color.parseColor(userData.getColor2())});
            profile_background.setBackground(gradientDrawable);
        } else if (userData.getColor1() != null && !userData.getColor1().equalsIgnoreCase("") && (userData.getColor2() == null || userData.getColor2().equalsIgnoreCase(""))) {
            profile_background.setBackgroundColor(Color.parseColor(userData.getColor1()));
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int []{Color.parseColor("#19e5dc"), Color.parseColor("#2d81dd")});
            profile_background.setBackground(gradientDrawable);
        }

        TextView userName = header.findViewById(R.id.user_name);
        userName.setText(userData.getStaffname());

        ImageView user_image = header.findViewById(R.id.user_icon);
        // When an image name is present, the photo is loaded by app key and user id with both disk
        // and memory cache turned off, so each visit fetches it again. Otherwise the bundled
        // placeholder is drawn, also cropped to a circle.
        if(userData.getImg_name() != null) {
            GlideApp
                    .with(getContext())
                    .load("https://staff-app.example/api/accountSettings/data?key=" + MyApp.getKey() + "&id=" + userData.getId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(user_image);
        } else {
            GlideApp
                    .with(getContext())
                    .load(R.drawable.noimage)
                    .circleCrop()
                    .into(user_image);
        }

        departmentData = header.findViewById(R.id.department_data);
        // The department text is filled in asynchronously; with no department id it keeps what the
        // layout gives it.
        if (userData.getDepartment_id() != null) {
            asyncExecDepartment(userData.getDepartment_id());
        }

        TextView birthData = header.findViewById(R.id.birthday_data);
        // The year is shown only when the month is also present. A year without a month falls
        // through to the "not registered" text. A missing day is left out.
        if (userData.getBirth_year() != null && userData.getBirth_month() != null) {
            // Example: year 1990, month 4 and no day gives "1990年4月"; adding day 12 gives
            // "1990年4月12日".
            birthData.setText(userData.getBirth_year().toString() + "年" + userData.getBirth_month().toString() + "月" + (userData.getBirth_day() != null ? userData.getBirth_day().toString() + "日" : ""));
        }
        else if(userData.getBirth_year() == null && userData.getBirth_month() != null){
            // Example: no year, month 4, day 12 gives "4月12日".
            birthData.setText(userData.getBirth_month().toString() + "月" + (userData.getBirth_day() != null ? userData.getBirth_day().toString() + "日" : ""));

        }else {
            birthData.setText("登録がありません" );

        }
        TextView genderData = header.findViewById(R.id.gender_data);
            if (userData.getGender() != null) {
                if (getActivity() != null) {
                    // Resources are read only while attached. The loop shows the array entry whose
                    // index equals the stored gender value, so value 1 shows the second entry. A
                    // value outside the array leaves the layout's default text.
                    String[] gender = getResources().getStringArray(R.array.gender);
                    for (int i = 0; i < gender.length; i++) {
                        if (i == userData.getGender()) {
                            genderData.setText(gender[i]);
                        }
                    }
                }
            } else {
                genderData.setText("登録がありません");
            }


        TextView joinData = header.findViewById(R.id.join_data);
        if(userData.getJoin_year()!=null){
            // The month is read whenever a year exists. Example: year 2015, month 4 gives
            // "2015年4月".
            joinData.setText(userData.getJoin_year().toString() + "年" + userData.getJoin_month().toString() + "月");

        }else{
            joinData.setText("登録がありません");
        }

        bottomBorder = header.findViewById(R.id.bottom_border);
        // Shown here; setListView hides it again when the user has neither families nor a memo.
        bottomBorder.setVisibility(View.VISIBLE);

        //メモ
        LinearLayout memoLayout = header.findViewById(R.id.memo_layout);
        TextView memo = header.findViewById(R.id.memo_data);
        // An empty memo hides the whole memo row, not only its text.
        if (userData.getMemo().length() != 0) {
            memo.setText(userData.getMemo());
        } else {
            memoLayout.setVisibility(View.GONE);
        }

        //家族タブ
        familyTabView = header.findViewById(R.id.family_list_tab);
        familyTabView.setVisibility(View.VISIBLE);

        ListView listView = rootView.findViewById(R.id.listView);

        // The header is added before the first setAdapter call, which older Android releases
        // require. Passing false for isSelectable means taps on the profile are not treated as
        // item clicks.
        listView.addHeaderView(header, null , false);
        listView.setAdapter(adapter);

        setListView();

        return getRootView();
    }

    private void setListView(){
        // A fresh adapter is made for each view. The families are handed to it last, after the
        // visibility of the tab and border is settled.
        setAdapter(new StaffDetailFamilyListAdapter(this.getContext()));
        ListView listView = getRootView().findViewById(R.id.listView);

        // The shared list layout has an empty-text view, but the header always gives the list
        // content, so that view is hidden.
        rootView.findViewById(R.id.emptyTextView).setVisibility(View.GONE);
        listView.setAdapter(adapter);

        // With no families the tab is hidden. The border is hidden only if the memo is also empty,
        // so it stays whenever a memo is shown.
        if(userData.getFamilies().size() == 0) {
            familyTabView.setVisibility(View.GONE);

            if(userData.getMemo().length() == 0)
            bottomBorder.setVisibility(View.GONE);
        }
        getAdapter().setPrefs(userData.getFamilies());
    }

    /**
     * GsonのFactoryをnewする。
     */
    private static Converter.Factory getConverterFactory() {
        // Lenient parsing lets Gson accept JSON that strict mode would reject, such as unquoted
        // names.
        return GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .create());
    }

    /**
     * Departmentを非同期実行する。
     */
    public void asyncExecDepartment(final int departmentId) {
        // Requests the full department list with fixed arguments and resolves the name locally by
        // the given id.
        Retrofit retrofit = AppApi.getRetrofit(getDepartmentBaseUrl(), getConverterFactory());

        DepartmentApiIF service = retrofit.create(DepartmentApiIF.class);
        Call<Department> call = service.index(MyApp.getKey(), 2, "1.0.4");

        call.enqueue(new Callback<Department>() {
            @Override
            public void onResponse(Call<Department> call, Response<Department> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if(response.isSuccessful()) {
                    final Department body = response.body();
                    // These are status strings inside the response body, not HTTP codes: "426"
                    // opens the update dialog and "503" opens the maintenance dialog with the
                    // server's message. In both cases the data is still read afterwards.
                    if(body.getStatus().equals("426")) {
                        UpdateDialog updateDialog = UpdateDialog.getInstance(StaffDetailFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        updateDialog.show(getFragmentManager(), TAG);
                    } else if(body.getStatus().equals("503")) {
                        MaintenanceDialog maintenanceDialog = MaintenanceDialog.getInstance(StaffDetailFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, body.getMessage());
                        maintenanceDialog.show(getFragmentManager(), TAG);
                    }

                    departmentList = body.getData();

                    // Every entry is checked, so if ids repeat, the last match's name is shown.
                    // With no match the text stays unchanged.
                    for(DepartmentDetail d : departmentList) {
                        if(d.getId().equals(departmentId)) {
                            departmentData.setText(d.getDepartment());
                        }
                    }

                }
            }
            @Override
            public void onFailure(Call<Department> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A failure is only logged here, and the department text keeps its layout value.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
            }
        });
    }

    /**
     * Department用のベースURLを取得する
     */
    private static String getDepartmentBaseUrl() { return "https://staff-app.example/api/departments/"; }

}
