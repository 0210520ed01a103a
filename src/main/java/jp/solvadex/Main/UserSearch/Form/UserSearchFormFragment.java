/*
 * Builds the staff search form: a name field plus spinners for department, birth month, join year
 * and join month, each with a "no selection" entry keyed 0. The department spinner starts with
 * only that entry. asyncExec then loads the departments, and updateAdapter refills the same
 * adapter and restores the previous choice from the id stored in MyApp. Pressing search collects
 * the name and the four selected keys as strings in a fixed order and replaces this form with the
 * result list, keeping the form on the back stack.
 */
package jp.solvadex.Main.UserSearch.Form;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.Main.UserSearch.List.UserSearchListFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.PairArrayIntAndStringAdapter;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Pair;
import jp.solvadex.model.department.Department;
import jp.solvadex.model.department.DepartmentDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.DepartmentApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 入力フォーム
 */
public class UserSearchFormFragment extends Fragment {
    public static final String TAG = "UserSearchFormFragment";

    View rootView;
    PairArrayIntAndStringAdapter adapter;
    /**
     * A field rather than a local, because updateAdapter runs in the response callback and must
     * reselect on this spinner.
     */
    private Spinner department;
    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public PairArrayIntAndStringAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PairArrayIntAndStringAdapter adapter) {
        this.adapter = adapter;
    }


    public static UserSearchFormFragment createInstance() {
        return new UserSearchFormFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected id lives in MyApp, outside this fragment. Clearing it in onCreate means a
        // new form starts unselected, while returning from the result list recreates only the view
        // and so keeps the id for updateAdapter to restore.
        MyApp.setSelectedDepartmentId(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("社員検索");
        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        rootView = inflater.inflate(R.layout.part_user_search_form_layout, container, false);
        setRootView(rootView);

        final EditText name = rootView.findViewById(R.id.editViewName);
        department = rootView.findViewById(R.id.Department);
        final Spinner birth = rootView.findViewById(R.id.spinnerBirthMonth);
        final Spinner join_year = rootView.findViewById(R.id.spinnerJoinYear);
        final Spinner join_month = rootView.findViewById(R.id.spinnerJoinMonth);
        Button search = rootView.findViewById(R.id.buttonSearch);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is name, department, birth month, join year, join month, with "0" for
                // each spinner left unselected. Example: empty name, department key 3 and nothing
                // else chosen gives ["", "3", "0", "0", "0"].
                List<String> list = new ArrayList<>();
                list.add(name.getText().toString());
                Pair selectedDepartment = (Pair)department.getSelectedItem();
                list.add(String.valueOf(selectedDepartment.getKey()));
                // Pair is used raw here, so its key is typed as Object; it goes through
                // String.valueOf before Integer.valueOf turns it back into an id.
                MyApp.setSelectedDepartmentId(Integer.valueOf(String.valueOf(selectedDepartment.getKey())));
                Pair birthMonth = (Pair)birth.getSelectedItem();
                list.add(String.valueOf(birthMonth.getKey()));
                Pair joinYear = (Pair)join_year.getSelectedItem();
                list.add(String.valueOf(joinYear.getKey()));
                Pair joinMonth = (Pair)join_month.getSelectedItem();
                list.add(String.valueOf(joinMonth.getKey()));


                // The result list replaces this form, and the back stack entry lets the back
                // button return to it.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_content, UserSearchListFragment.createInstance(list), UserSearchListFragment.TAG)
                        .addToBackStack(null)
                        .commit();

            }
        });

        setSpinnerDepartment();

        setSpinnerMonth(birth);

        setSpinnerYear(join_year);
        setSpinnerMonth(join_month);
        // This must be the adapter made by setSpinnerDepartment, because updateAdapter fills
        // whatever getAdapter returns.
        department.setAdapter(getAdapter());

        //部署一覧取得
        asyncExec();

        return getRootView();
    }

    private void setSpinnerDepartment() {
        List<Pair<Integer, String>> departments = new ArrayList<Pair<Integer, String>>();
        departments.add(new Pair<Integer, String>(0, "指定なし"));

        setAdapter(new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, departments));
    }

    private void setSpinnerMonth(Spinner spinner) {
        // Each month string gets its position plus one as key, so the first string gets key 1 and
        // the twelfth gets key 12.
        String[] months = getResources().getStringArray(R.array.month);
        List<Pair<Integer, String>> item = new ArrayList<Pair<Integer, String>>();
        item.add(new Pair<Integer, String>(0, "指定なし"));
        for (int i = 0; i < months.length; i++) {
            item.add(new Pair<Integer, String>(i + 1, months[i]));
        }

        spinner.setAdapter(new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, item));
    }

    private void setSpinnerYear(Spinner spinner) {
        List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<Integer, String>(0, "指定なし"));
        // Lists the current year and the 99 before it, newest first, each keyed by the year
        // itself. If the current year is Y, keys run from Y down to Y-99.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for(int i = 0; i <100; i++) {
            list.add(new Pair<Integer, String>(year, year + "年"));
            year--;
        }
        spinner.setAdapter(new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list));
    }

    /**
     * 取得したデータをアダプタにセットする。
     */
    private void updateAdapter(List<DepartmentDetail> data) {
        // With null data or no adapter yet, the spinner keeps its single "no selection" entry.
        if(data == null) {
            return;
        }

        PairArrayIntAndStringAdapter adapter = getAdapter();
        if(adapter == null) {
            return;
        }
        // Clearing and then adding the key-0 entry first keeps "no selection" at position 0 after
        // every refill.
        adapter.clear();
        adapter.add(new Pair<>(0, "指定なし"));
        Iterator<DepartmentDetail> it = data.iterator();
        while(it.hasNext()) {
            DepartmentDetail detail = it.next();

            adapter.add(new Pair<>(detail.getId(), detail.getDepartment()));
        }

        adapter.notifyDataSetChanged();

        // If the stored id is not in the new list, getIndex returns 0, so the spinner falls back
        // to "no selection".
        if (MyApp.getSelectedDepartmentId() != null) {
            department.setSelection(getIndex(department, MyApp.getSelectedDepartmentId()), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity's bottom navigation is made visible each time this form resumes.
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
    }

    /**
     * Linear search by key that returns the first position whose key equals item. It returns 0
     * when item is null or nothing matches.
     */
    private int getIndex(Spinner spinner, Integer item) {
        int index = 0;

        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item != null && item.equals(((Pair)spinner.getItemAtPosition(i)).getKey())) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * GsonのFactoryをnewする。
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .create());
    }

    /**
     * Departmentを非同期実行する。
     */
    public void asyncExec() {
        // Uses the same department endpoint and fixed arguments as the staff detail screen.
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), getConverterFactory());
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
                    // These status strings come from the response body. After either dialog the
                    // department data is still applied.
                    if(body.getStatus().equals("426")) {
                        UpdateDialog updateDialog = UpdateDialog.getInstance(UserSearchFormFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        updateDialog.show(getFragmentManager(), TAG);
                    } else if(body.getStatus().equals("503")) {
                        MaintenanceDialog maintenanceDialog = MaintenanceDialog.getInstance(UserSearchFormFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, body.getMessage());
                        maintenanceDialog.show(getFragmentManager(), TAG);
                    }

                    updateAdapter(body.getData());
                }
            }
            @Override
            public void onFailure(Call<Department> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                // Besides logging, a failure shows an error dialog, and the department spinner
                // keeps only its "no selection" entry.
                ErrNotifyAlertDialog errNotifyAlertDialog = ErrNotifyAlertDialog.getInstance(UserSearchFormFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                errNotifyAlertDialog.show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * ベースURLを取得する
     */
    private static String getBaseUrl() { return "https://staff-app.example/api/departments/"; }
}
