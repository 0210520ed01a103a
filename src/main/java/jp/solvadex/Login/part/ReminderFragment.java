/*
 * Lets the user request a password reminder by email address. The send button stores the typed
 * address and calls asyncExec, which posts it with the OS code and app version through Retrofit.
 * The body's status string then swaps in ReminderSentFragment, shows an update or maintenance
 * dialog, or puts the server's message in the error line. The back button returns to LoginFragment
 * by replacing the shared container, and appVersionName is filled in onResume, which runs before
 * any click can reach asyncExec.
 */
package jp.solvadex.Login.part;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Reminder;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.ReminderApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReminderFragment extends Fragment {

    /**
     * TAG.
     */
    public static final String TAG = "ReminderFragment";

    /**
     * Hidden until a status other than 200, 201, 426 or 503 arrives, then shows the server's
     * message.
     */
    private TextView errorText;

    private String appVersionName;

    /**
     * Sent with every request; LoginFragment passes the same value as a literal.
     */
    private static final int OS = 2;

    /**
     * Read from the field at click time and shared with asyncExec through this field.
     */
    private String emailData;

    /**
     * ReminderFragment生成.
     *
     * @return ReminderFragment
     */
    public static ReminderFragment createInstance(){
        return new ReminderFragment();
    }

    /**
     * onCreateView.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.part_reminder_layout, container, false);

        // メールアドレスフィールドとエラーメッセージフィールド
        final EditText email = view.findViewById(R.id.email);
        errorText = view.findViewById(R.id.reminder_error);
        errorText.setVisibility(View.GONE);

        Button sendButton = view.findViewById(R.id.sendButton);
        Button loginBackButton = view.findViewById(R.id.loginBackBtn);

        // Losing focus hides the soft keyboard, as on the login screen.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailData = email.getText().toString();
                asyncExec();
            }
        });

        loginBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                if(fragmentManager != null){
                    // Replaces rather than pops, because LoginFragment put this fragment in
                    // without a back stack entry; the new LoginFragment starts from a fresh
                    // layout.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, LoginFragment.createInstance(), LoginFragment.TAG)
                            .commit();
                }
            }
        });


        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        //アプリのバージョン取得
        appVersionName = "1.0.4";
    }


    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * GSONファクトリ.
     *
     * @return GSONファクトリ.
     */
    private static Converter.Factory getConverterFactory() {
        // setLenient lets Gson accept loosely formed JSON that strict parsing would reject.
        GsonBuilder builder = new GsonBuilder().setLenient();
        return GsonConverterFactory.create(builder.create());
    }

    /**
     * 非同期通信を行う.
     */
    public void asyncExec() {
        // Asks AppApi for a Retrofit instance on each call, using the fixed base URL and the
        // lenient converter.
        ReminderApiIF reminderApi = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(ReminderApiIF.class);
        reminderApi.index(emailData, OS, appVersionName).enqueue(new Callback<Reminder>() {
            @Override
            public void onResponse(@NonNull Call<Reminder> call, @NonNull Response<Reminder> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if(response.isSuccessful()) {
                    Reminder reminder = response.body();
                    // Negated check: any status other than "200" or "201" takes an error branch.
                    // For example, "503" shows the maintenance dialog with the server's message,
                    // and "404" puts that message in errorText.
                    if (!reminder.getStatus().equals("200") && !reminder.getStatus().equals("201")) {
                        if (reminder.getStatus().equals("426")) {
                            //アップデートが必要なバージョンの場合
                            UpdateDialog.getInstance(ReminderFragment.this,
                                    UpdateDialog.REQUEST_CODE_DEFAULT,
                                    getResources().getString(R.string.update_message))
                                    .show(getFragmentManager(), TAG);

                        } else if (reminder.getStatus().equals("503")) {
                            //メンテナンスの場合
                            MaintenanceDialog.getInstance(ReminderFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, reminder.getMessage()).show(getFragmentManager(), TAG);

                        }else {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(reminder.getMessage());
                        }

                    } else {
                        FragmentManager fragmentManager = getFragmentManager();
                        if(fragmentManager != null){
                            // Success replaces this screen with ReminderSentFragment, again with
                            // no back stack entry.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container_content, ReminderSentFragment.createInstance(), ReminderSentFragment.TAG)
                                    .commit();
                        }
                    }
                } else {
                    //通信失敗
                    ErrNotifyAlertDialog.getInstance(ReminderFragment.this,
                            ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,
                            null)
                            .show(getFragmentManager(), TAG);
                }

            }

            @Override
            public void onFailure(@NonNull Call<Reminder> call, @NonNull Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                //通信失敗
                ErrNotifyAlertDialog.getInstance(ReminderFragment.this,
                        ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,
                        null)
                        .show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * ベースURLの取得.
     *
     * @return ベースURL
     */
    private static String getBaseUrl() {
        // Retrofit resolves the relative paths in ReminderApiIF against this base, which must end
        // with a slash.
        return "https://portal.example/api/pass-reminders/";
    }
}
