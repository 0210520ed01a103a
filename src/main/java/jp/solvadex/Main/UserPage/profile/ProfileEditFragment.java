/*
 * Shows a profile form with birth date, gender, join month and a short memo, filled from values
 * held by MyApp, and sends the edited values to the server. onCreateView builds each spinner,
 * preselects the stored value, and wires the save button. The click handler copies the choices
 * into string fields, which asyncExec sends through Retrofit. The response callback then reads the
 * same fields. On an accepted status the callback writes the values back to MyApp and pops the
 * fragment; on a rejected one it shows per-field error text.
 */
package jp.solvadex.Main.UserPage.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.BackPressedListener;
import jp.solvadex.common.PairArrayIntAndStringAdapter;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Pair;
import jp.solvadex.model.userPage.UserPage;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.UserPageUpdateApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Back presses reach this fragment through BackPressedListener; onBackPressed pops it without
 * sending anything, so unsaved edits are dropped.
 */
public class ProfileEditFragment extends Fragment implements BackPressedListener
{
    public static final String TAG = "ProfileEditFragment";

    /**
     * Holds the inflated form layout; onCreateView returns it through getRootView.
     */
    View rootView;

    PairArrayIntAndStringAdapter adapter;

    private FrameLayout frameLayoutLoading;

    private ProgressBar progressBar;

    /**
     * Background of the memo field; its stroke is grey while the memo is valid and red after the
     * server rejects the memo.
     */
    private GradientDrawable bgShape;

    private Spinner spinnerBirthYear;
    private Spinner spinnerBirthMonth;
    private Spinner spinnerBirthDay;

    private TextView birthError;

    private Spinner spinnerGender;

    private Spinner spinnerJoinYear;
    private Spinner spinnerJoinMonth;

    private TextView joinError;

    private EditText editTextMemo;
    private TextView memoError;

    /**
     * The values of a single save request. The click handler fills them, asyncExec sends them, and
     * onResponse parses them back into MyApp, so they must not change between sending and the
     * response.
     */
    private String key;
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    private String gender;
    private String joinYear;
    private String joinMonth;
    private String memo;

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

    /**
     * Takes no arguments, because onCreateView reads every initial value from MyApp.
     */
    public static ProfileEditFragment createInstance() {
        return new ProfileEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //タイトル変更
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("プロフィールの編集");
        ((NavigationActivity) getActivity()).setToolbarUserColor();
        ((NavigationActivity) getActivity()).hideOptionsMenu();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.part_profile_form_layout, container, false);

        spinnerBirthYear = rootView.findViewById(R.id.spinnerBirthYear);
        spinnerBirthMonth = rootView.findViewById(R.id.spinnerBirthMonth);
        spinnerBirthDay = rootView.findViewById(R.id.spinnerBirthDay);

        birthError = rootView.findViewById(R.id.birthError);
        birthError.setVisibility(View.GONE);

        spinnerGender = rootView.findViewById(R.id.spinnerGender);

        spinnerJoinYear = rootView.findViewById(R.id.spinnerJoinYear);
        spinnerJoinMonth = rootView.findViewById(R.id.spinnerJoinMonth);

        joinError = rootView.findViewById(R.id.joinError);
        joinError.setVisibility(View.GONE);

        editTextMemo = rootView.findViewById(R.id.editViewMemo);
        memoError = rootView.findViewById(R.id.memoError);
        memoError.setVisibility(View.GONE);

        // Assumes the memo background is a GradientDrawable. The 2-pixel grey stroke set here is
        // the normal border, and the success branch sets it again to clear a red error border.
        bgShape = (GradientDrawable) editTextMemo.getBackground();
        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_300));

        frameLayoutLoading = rootView.findViewById(R.id.frameLayoutLoading);
        // The loading overlay and progress bar stay hidden until the save button is pressed.
        frameLayoutLoading.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //生年のスピナーをセットする
        setSpinnerYear(spinnerBirthYear);
        // These locals shadow the fields of the same name; only the click handler writes the
        // fields.
        Integer birthYear = MyApp.getBirthYear();
        Pair<Integer, String> birthYearPair = new Pair<>(birthYear, birthYear + "年");
        // The pair is built the way setSpinnerYear labels its entries, so the stored year can be
        // matched by equality. If nothing matches, setSelectionPair falls back to index 0.
        setSelectionPair(spinnerBirthYear, birthYearPair);

        //生月のスピナーをセットする
        setSpinnerMonth(spinnerBirthMonth);
        Integer birthMonth = MyApp.getBirthMonth();
        Pair<Integer, String> birthMonthPair = new Pair<>(birthMonth, birthMonth + "月");
        setSelectionPair(spinnerBirthMonth, birthMonthPair);

        //生日のスピナーをセットする
        setSpinnerDay(spinnerBirthDay);
        Integer birthDay = MyApp.getBirthDay();
        Pair<Integer, String> birthDayPair = new Pair<>(birthDay, birthDay + "日");
        setSelectionPair(spinnerBirthDay, birthDayPair);

        //性別のスピナーをセットする
        setSpinnerGender(spinnerGender);
        Integer gender = MyApp.getGender();

        if (gender == null) {
            gender = -1;
        }

        // Gender entries are keyed from 0 and sit one place after the unset entry, so the index is
        // the key plus one. For example, gender 0 selects index 1, and a null gender becomes -1,
        // which selects index 0, the unset entry.
        spinnerGender.setSelection(gender+1, false);

        //加入年月のスピナーをセットする
        setSpinnerYear(spinnerJoinYear);
        Integer joinYear = MyApp.getJoinYear();
        Pair<Integer, String> joinYearPair = new Pair<>(joinYear, joinYear + "年");
        setSelectionPair(spinnerJoinYear, joinYearPair);

        setSpinnerMonth(spinnerJoinMonth);
        Integer joinMonth = MyApp.getJoinMonth();
        Pair<Integer, String> joinMonthPair = new Pair<>(joinMonth, joinMonth + "月");
        setSelectionPair(spinnerJoinMonth, joinMonthPair);

        //ひとことメッセージ
        String memo = MyApp.getMemo();
        // The memo is shown exactly as stored, with no default text.
        editTextMemo.setText(memo);

        //ソフトキーボードを隠す
        editTextMemo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                // ソフトキーボードを隠す
                ((NavigationActivity) getActivity()).setToolbarUserColor();
                if (!focus) {
                    hideKeyboard(v);
                }
            }
        });

        //送信
        rootView.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ローディングの画面を開く
                frameLayoutLoading.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // getSelectedItem returns the Pair that the spinner's adapter was built with, so
                // the key is the integer value that is sent.
                final Pair<Integer, String> mSelectedBirthYear = (Pair)spinnerBirthYear.getSelectedItem();
                ProfileEditFragment.this.birthYear = String.valueOf(mSelectedBirthYear.getKey());
                // Key -1 is the unset entry at the top of every spinner. It is sent as an empty
                // string and stored back as null through parseInteger.
                if (ProfileEditFragment.this.birthYear.equals("-1")) {
                    ProfileEditFragment.this.birthYear = "";
                }

                final Pair<Integer, String> mSelectedBirthMonth = (Pair)spinnerBirthMonth.getSelectedItem();
                ProfileEditFragment.this.birthMonth = String.valueOf(mSelectedBirthMonth.getKey());
                if (ProfileEditFragment.this.birthMonth.equals("-1")) {
                    ProfileEditFragment.this.birthMonth = "";
                }

                final Pair<Integer, String> mSelectedBirthDay = (Pair)spinnerBirthDay.getSelectedItem();
                ProfileEditFragment.this.birthDay = String.valueOf(mSelectedBirthDay.getKey());
                if (ProfileEditFragment.this.birthDay.equals("-1")) {
                    ProfileEditFragment.this.birthDay = "";
                }

                final Pair<Integer, String> mSelectedGender = (Pair)spinnerGender.getSelectedItem();
                ProfileEditFragment.this.gender = mSelectedGender.getKey().toString();
                if (ProfileEditFragment.this.gender.equals("-1")) {
                    ProfileEditFragment.this.gender = "";
                }

                final Pair<Integer, String> mSelectedJoinYear = (Pair)spinnerJoinYear.getSelectedItem();
                ProfileEditFragment.this.joinYear = mSelectedJoinYear.getKey().toString();
                if (ProfileEditFragment.this.joinYear.equals("-1")) {
                    ProfileEditFragment.this.joinYear = "";
                }

                final Pair<Integer, String> mSelectedJoinMonth = (Pair)spinnerJoinMonth.getSelectedItem();
                ProfileEditFragment.this.joinMonth = mSelectedJoinMonth.getKey().toString();
                if (ProfileEditFragment.this.joinMonth.equals("-1")) {
                    ProfileEditFragment.this.joinMonth = "";
                }

                // The memo is sent as typed, even when empty; unlike the spinners it is not mapped
                // to null before being stored.
                ProfileEditFragment.this.memo = editTextMemo.getText().toString();

                // The key is read from MyApp when the request is sent, not when the view is
                // created.
                key = MyApp.getKey();

                asyncExec();
            }
        });

        ((NavigationActivity)getActivity()).setBackAllow();
        return getRootView();
    }

    @Override
    public void onBackPressed()
    {
        //１つ前のフラグメントに戻る
        ((NavigationActivity)getActivity()).removeFragment();
    }

    @Override
    public void onStop()
    {
        // Runs after the system onStop. The keyboard is closed and focus cleared only while the
        // view still exists.
        super.onStop();
        //ソフトキーボードを閉じてフォーカスをクリアする
        if(getView() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getView().clearFocus();
        }
    }

    //ソフトキーボードを隠す
    public void hideKeyboard(View v)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whichever way it was opened, unlike HIDE_NOT_ALWAYS in onStop.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //============================================
    // スピナーをセットする年
    //============================================
    private void setSpinnerYear(Spinner spinner) {
        AppLog.d(TAG + ".setSpinnerYear():");

        //現在の年から100年分のスピナーを作成する
        List<Pair<Integer, String>> listYear = new ArrayList<>();

        // Index 0 is the unset entry, keyed -1.
        Pair<Integer, String> yearPair = new Pair<>(-1, "指定なし");
        listYear.add(yearPair);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Adds 100 years counting down from the current year, for 101 entries in all. For a
        // current year Y the keys run Y, Y-1, …, Y-99, each labelled with the number followed by
        // 年.
        for (int i = 0; i < 100; i++) {
            yearPair = new Pair<>(year, year + "年");
            listYear.add(yearPair);

            year--;
        }

        // Each call builds a new local adapter, so the birth-year and join-year spinners do not
        // share a list.
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listYear);
        spinner.setAdapter(adapter);
    }

    //============================================
    // スピナーをセットする月
    //============================================
    private void setSpinnerMonth(Spinner spinner) {
        AppLog.d(TAG + ".setSpinnerMonth():");

        //月のスピナーを作成する
        String[] months = getResources().getStringArray(R.array.month);

        List<Pair<Integer, String>> listMonth = new ArrayList<>();

        // The unset entry comes first here as well, so the month keys start at index 1.
        Pair<Integer, String> monthPair = new Pair<>(-1, "指定なし");
        listMonth.add(monthPair);

        for(int i=0; i<months.length; i++) {
            // Keys are 1-based positions in the month string array. If the array lists January
            // first, the key for January is 1.
            monthPair = new Pair<>(i+1, months[i]);
            listMonth.add(monthPair);
        }

        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listMonth);
        spinner.setAdapter(adapter);
    }

    //============================================
    // スピナーをセットする日
    //============================================
    private void setSpinnerDay(Spinner spinner) {
        AppLog.d(TAG + ".setSpinnerDay():");

        //日のスピナーを作成する
        String[] days = getResources().getStringArray(R.array.day);

        List<Pair<Integer, String>> listDay = new ArrayList<>();

        // The list of days does not depend on the chosen month, so any listed day can be combined
        // with any month.
        Pair<Integer, String> dayPair = new Pair<>(-1, "指定なし");
        listDay.add(dayPair);

        for(int i=0; i<days.length; i++) {
            // Day keys are 1-based positions in the day string array, the same scheme as the
            // months.
            dayPair = new Pair<>(i+1, days[i]);
            listDay.add(dayPair);
        }

        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listDay);
        spinner.setAdapter(adapter);
    }

    //============================================
    // スピナーをセットする性別
    //============================================
    private void setSpinnerGender(Spinner spinner) {
        AppLog.d(TAG + ".setSpinnerGender():");

        //性別のスピナーを作成する
        String[] gender = getResources().getStringArray(R.array.gender);

        List<Pair<Integer, String>> listGender = new ArrayList<>();

        Pair<Integer, String> genderPair = new Pair<>(-1, "指定なし");
        listGender.add(genderPair);

        for(int i=0; i<gender.length; i++) {
            // Unlike months and days, gender keys start at 0, which is why onCreateView adds one
            // to get the index.
            genderPair = new Pair<>(i, gender[i]);
            listGender.add(genderPair);
        }

        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listGender);
        spinner.setAdapter(adapter);
    }

    public void setSelectionPair(Spinner spinner, Pair<Integer, String> pair){
        // スピナーのアダプター取得
        SpinnerAdapter adapter = spinner.getAdapter();
        int i = 0;
        // Index 0 is the unset entry in every spinner built here, so an unmatched pair selects it.
        int selection = 0;

        // アダプターから項目用pairを取り出して比較しインデックス取得
        for(i=0; i<adapter.getCount(); i++){
            // Matching uses Pair.equals against each adapter item and stops at the first match.
            if(adapter.getItem(i).equals(pair)) {
                selection = i;
                break;
            }
        }
        spinner.setSelection(selection);
    }

    //============================================
    // 送信
    //============================================
    private static Converter.Factory getConverterFactory(){

        // Lenient Gson accepts JSON that strict parsing would reject. A new factory is built for
        // each request.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return GsonConverterFactory.create(gson);
    }

    public void asyncExec() {
        // The arguments go in the order the API interface declares: key, the three birth parts,
        // gender, the join year and month, memo, then two fixed values. enqueue returns at once,
        // and the result arrives in one of the two callbacks.
        AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(UserPageUpdateApiIF.class)
                    .index(key, birthYear, birthMonth, birthDay, gender, joinYear, joinMonth, memo, 2, "1.0.4")
                    .enqueue(new Callback<UserPage>() {
                        @Override
                        public void onResponse(Call<UserPage> call, Response<UserPage> response) {
                            // 破棄済なら何もしない
                            if(!isAdded()) {
                                return;
                            }
                            //UI Thread
                            AppLog.d(TAG + ".asyncExec().onResponse():{");

                            if(response.isSuccessful()) {
                                //JSON -> Object
                                final UserPage userPage = response.body();

                                // The status is a string in the response body, separate from the
                                // HTTP code. Both 200 and 201 count as saved.
                                if(userPage.getStatus().equals("200") || userPage.getStatus().equals("201")) {
                                    // The success dialog is shown before the fragment is popped.
                                    // The error marks are cleared as well.
                                    SaveDialog.getInstance(ProfileEditFragment.this, SaveDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                                    birthError.setVisibility(View.GONE);
                                    ((TextView)spinnerGender.getSelectedView()).setError(null);
                                    joinError.setVisibility(View.GONE);
                                    bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_300));
                                    memoError.setVisibility(View.GONE);
                                    // Empty strings, the unset entries, become null here. Numeric
                                    // strings become integers; for example, "12" becomes 12.
                                    MyApp.setBirthYear(parseInteger(birthYear));
                                    MyApp.setBirthMonth(parseInteger(birthMonth));
                                    MyApp.setBirthDay(parseInteger(birthDay));
                                    MyApp.setGender(parseInteger(gender));
                                    MyApp.setJoinYear(parseInteger(joinYear));
                                    MyApp.setJoinMonth(parseInteger(joinMonth));
                                    MyApp.setMemo(memo);

                                    //１つ前のフラグメントに戻る
                                    ((NavigationActivity) getActivity()).removeFragment();
                                } else if(userPage.getStatus().equals("426")) {
                                    //アプリアップデートが必要
                                    UpdateDialog.getInstance(ProfileEditFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                                } else if(userPage.getStatus().equals("503")) {
                                    //メンテナンス中
                                    MaintenanceDialog.getInstance(ProfileEditFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, "メンテナンス中です").show(getFragmentManager(), TAG);
                                }
                                else {
                                    // Any other status is a validation failure. A generic dialog
                                    // is shown, then each field is marked from the error object.
                                    SaveErrorDialog.getInstance(ProfileEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);

                                    // The three birth checks share one label. When several parts
                                    // have errors, the last one checked wins the text, so the day
                                    // message beats the month message, which beats the year
                                    // message. The label is hidden only when all three are null;
                                    // for example, with year and day errors it stays visible and
                                    // shows the day message.
                                    if (userPage.getError().getBirth_year() != null){
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(userPage.getError().getBirth_year());
                                    } else if (userPage.getError().getBirth_month() == null && userPage.getError().getBirth_day() == null) {
                                        birthError.setVisibility(View.GONE);
                                    }

                                    if (userPage.getError().getBirth_month() != null){
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(userPage.getError().getBirth_month());
                                    } else if (userPage.getError().getBirth_year() == null && userPage.getError().getBirth_day() == null) {
                                        birthError.setVisibility(View.GONE);
                                    }

                                    if (userPage.getError().getBirth_day() != null){
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(userPage.getError().getBirth_day());
                                    } else if (userPage.getError().getBirth_year() == null && userPage.getError().getBirth_month() == null) {
                                        birthError.setVisibility(View.GONE);
                                    }

                                    // The gender error is shown inside the selected spinner view.
                                    // The entry's text is replaced by the message in red, and an
                                    // error icon is set with empty text.
                                    if(userPage.getError().getGender() != null) {
                                        ((TextView)spinnerGender.getSelectedView()).setError("");
                                        ((TextView)spinnerGender.getSelectedView()).setTextColor(Color.RED);
                                        ((TextView)spinnerGender.getSelectedView()).setText(userPage.getError().getGender());
                                    } else {
                                        ((TextView)spinnerGender.getSelectedView()).setError(null);
                                    }

                                    // Join year and month share one label in the same way as the
                                    // birth date, and the month message wins when both are
                                    // present.
                                    if(userPage.getError().getJoin_year() != null) {
                                        joinError.setVisibility(View.VISIBLE);
                                        joinError.setText(userPage.getError().getJoin_year());
                                    } else if (userPage.getError().getJoin_month() == null) {
                                        joinError.setVisibility(View.GONE);
                                    }

                                    if(userPage.getError().getJoin_month() != null) {
                                        joinError.setVisibility(View.VISIBLE);
                                        joinError.setText(userPage.getError().getJoin_month());
                                    } else if (userPage.getError().getJoin_year() == null) {
                                        joinError.setVisibility(View.GONE);
                                    }

                                    // A memo error shows the message and turns the memo border
                                    // red.
                                    if(userPage.getError().getMemo() != null) {
                                        memoError.setVisibility(View.VISIBLE);
                                        memoError.setText(userPage.getError().getMemo());
                                        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorRed));
                                    } else {
                                        memoError.setVisibility(View.GONE);
                                    }

                                    //ローディングの画面を閉じる
                                    frameLayoutLoading.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-2xx HTTP response is handled like onFailure.
                                frameLayoutLoading.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                ErrNotifyAlertDialog.getInstance(ProfileEditFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                            }
                        }

                        @Override
                        public void onFailure(Call<UserPage> call, Throwable t) {
                            // 破棄済なら何もしない
                            if(!isAdded()) {
                                return;
                            }
                            //失敗時
                            AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                            //ローディングの画面を閉じる
                            frameLayoutLoading.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            // A network or conversion failure shows the generic error dialog. The
                            // fields and MyApp are left unchanged.
                            ErrNotifyAlertDialog.getInstance(ProfileEditFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                        }
                    });
    }

    //StringからInteger
    private Integer parseInteger(String str) {
        // Empty input means the unset spinner entry and maps to null. Any other text goes to
        // Integer.parseInt, which throws NumberFormatException on non-numeric input.
        if (str.equals("")){
            return null;
        }
        else {
            return Integer.parseInt(str);
        }
    }

    /**
     * The base address passed to AppApi.getRetrofit for every profile update request.
     */
    private static String getBaseUrl(){
        return "https://app.example/api/user-pages/";
    }
}
