/*
 * Presents a form for changing the user's password and sends it to the server with Retrofit.
 * onCreateView sets the toolbar title and color, inflates the form, hides each field's error text
 * and wires the save button; a tap copies the three field values into fields and then calls
 * asyncExec. The reply is routed by the status string in its body: success shows a save dialog and
 * clears the errors, an update or maintenance status shows its dialog, and any other status shows
 * a save-error dialog plus the server's message under each named field. Callbacks arriving after
 * the fragment is removed are ignored.
 */
package jp.solvadex.Main.UserPage.accountSetting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.accountSetting.PasswordChange;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.PasswordChangeApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 */
public class PasswordChangeFragment extends Fragment {

    public final static String TAG = "PasswordChangeFragment";

    View rootView;

    public View getRootView() { return rootView; }

    public void setRootView(View rootView) { this.rootView = rootView; }

    /**
     * Snapshot of the three inputs taken on each save tap; asyncExec sends these values, so they
     * must be set before it runs.
     */
    private String passwordOldStr;
    private String passwordNewStr;
    private String passwordConfStr;

    /**
     * フィールド
     */
    private TextView passwordOldError;
    private TextView passwordNewError;
    private TextView passwordConfError;

    public static PasswordChangeFragment createInstance() {
        return new PasswordChangeFragment();
    }

    public PasswordChangeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("パスワードの変更");
        ((NavigationActivity)getActivity()).setToolbarUserColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        // Kept in rootView so getRootView returns the same inflated form.
        rootView = inflater.inflate(R.layout.part_password_change_form_layout, container, false);

        EditText password_old = rootView.findViewById(R.id.password_old);
        // Hides the soft keyboard whenever this field loses focus; the other two fields do the
        // same.
        password_old.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        EditText password_new = rootView.findViewById(R.id.password_new);
        password_new.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        EditText password_conf = rootView.findViewById(R.id.password_conf);
        password_conf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });

        // Each error label starts hidden and only appears when a failed reply names its field.
        passwordOldError = rootView.findViewById(R.id.password_old_error);
        passwordOldError.setVisibility(View.GONE);

        passwordNewError = rootView.findViewById(R.id.password_new_error);
        passwordNewError.setVisibility(View.GONE);

        passwordConfError = rootView.findViewById(R.id.password_conf_error);
        passwordConfError.setVisibility(View.GONE);

        View buttonChange = rootView.findViewById(R.id.buttonSave);
        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three EditTexts are captured by the listener and read at tap time, so the
                // latest text is sent.
                passwordOldStr = password_old.getText().toString();
                passwordNewStr = password_new.getText().toString();
                passwordConfStr = password_conf.getText().toString();
                asyncExec();
            }
        });


        ((NavigationActivity)getActivity()).setBackAllow();

        return getRootView();
    }

    /**
     * Uses the window token of the view that lost focus; needs the fragment to be attached to an
     * activity.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();

        // getView is null when no view was created, so keyboard hiding and focus clearing are
        // skipped then.
        if (getView() != null) {
            // keyboard Hide
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // This flag leaves a keyboard that was opened with a forced show request on screen.
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Clearing focus stops a field from holding focus and reopening the keyboard when the
            // fragment returns.
            getView().clearFocus();
        }

    }

    /**
     * Lenient Gson accepts JSON that strict parsing rejects, such as unquoted names, so slightly
     * irregular replies still convert.
     */
    private static Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    /**
     * Builds a client for the base URL, calls the index endpoint with the stored key, user id, the
     * three passwords and two fixed values, and handles the reply asynchronously in the callbacks
     * below.
     */
    public void asyncExec() {
        AppApi
                .getRetrofit(PasswordChangeFragment.getBaseUrl(), PasswordChangeFragment.getConverterFactory())
                .create(PasswordChangeApiIF.class)
                .index(MyApp.getKey(), MyApp.getUserId(), passwordOldStr, passwordNewStr, passwordConfStr, 2, "1.0.4")
                .enqueue(new Callback<PasswordChange>() {

                    @Override
                    public void onResponse(Call<PasswordChange> call, Response<PasswordChange> response) {
                        // 破棄済なら何もしない
                        if(!isAdded()) {
                            return;
                        }
                        // A reply without a successful HTTP code is not examined, so no dialog
                        // appears for it.
                        if (response.isSuccessful()) {
                            PasswordChange body = response.body();
                            // Status is compared as a string, so "200" and "201" both count as
                            // success while a numeric-looking value such as "200 " would not.
                            if (body.getStatus().equals("200") || body.getStatus().equals("201")) {
                                // The dialog gets this fragment as its target and the default
                                // request code, so its result comes back here.
                                SaveDialog.getInstance(PasswordChangeFragment.this, SaveDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.save_message_password)).show(getFragmentManager(), TAG);
                                passwordOldError.setVisibility(View.GONE);
                                passwordNewError.setVisibility(View.GONE);
                                passwordConfError.setVisibility(View.GONE);
                            } else if (body.getStatus().equals("426")) {
                                //update推奨
                                UpdateDialog.getInstance(PasswordChangeFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                            } else if (body.getStatus().equals("503")) {
                                //メンテナンス
                                MaintenanceDialog.getInstance(PasswordChangeFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, body.getMessage()).show(getFragmentManager(), TAG);
                            } else {
                                // The dialog is given no message, while the per-field messages
                                // below come from the reply.
                                SaveErrorDialog.getInstance(PasswordChangeFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                                // Each label is shown or hidden on its own, so one left over from
                                // an earlier failure is cleared when this reply does not name its
                                // field.
                                if (body.getError().getPassword_old() != null) {
                                    passwordOldError.setVisibility(View.VISIBLE);
                                    passwordOldError.setText(body.getError().getPassword_old());
                                } else {
                                    passwordOldError.setVisibility(View.GONE);
                                }

                                if (body.getError().getPassword_new() != null) {
                                    passwordNewError.setVisibility(View.VISIBLE);
                                    passwordNewError.setText(body.getError().getPassword_new());
                                } else {
                                    passwordNewError.setVisibility(View.GONE);
                                }

                                if (body.getError().getPassword_conf() != null) {
                                    passwordConfError.setVisibility(View.VISIBLE);
                                    passwordConfError.setText(body.getError().getPassword_conf());
                                } else {
                                    passwordConfError.setVisibility(View.GONE);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PasswordChange> call, Throwable t) {
                        // 破棄済なら何もしない
                        if(!isAdded()) {
                            return;
                        }
                        AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                        // Shows a generic error dialog with no message; the cause is only logged
                        // above.
                        ErrNotifyAlertDialog.getInstance(PasswordChangeFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                    }
                });
    }


    /**
     * Base address for Retrofit; it ends with a slash, which Retrofit requires when a base URL has
     * a path.
     */
    private static String  getBaseUrl() {
        return "https://service.example/api/passwords/";
    }

}
