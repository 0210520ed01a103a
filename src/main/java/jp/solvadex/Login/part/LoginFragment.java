/*
 * Collects company code, login ID and password and logs in against the server. A press of the
 * login button shows a loading overlay, fetches the Firebase instance token, looks up the matching
 * NCMB installation for its objectId, and only then calls asyncExec, which posts everything
 * through Retrofit. The status string in the response body picks the outcome: session data goes to
 * the hosting activity through LoginDataSaveListener, or an update, maintenance or error message
 * is shown. The input values and objectId sit in fields so the nested callbacks and asyncExec
 * share them. Other buttons switch to ReminderFragment or open the privacy policy in
 * WebViewActivity.
 */
package jp.solvadex.Login.part;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.nifcloud.mbaas.core.NCMBInstallation;
import com.nifcloud.mbaas.core.NCMBQuery;

import jp.solvadex.R;
import jp.solvadex.WebView.WebViewActivity;
import jp.solvadex.WebView.WebViewArrowFragment;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.login.Login;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.LoginApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ログインフラグメント.
 *
 */
public class LoginFragment extends Fragment {

    /**
     * タグ.
     */
    public static final String TAG = "LoginFragment";

    private ProgressBar progressBar; // プログレスバー
    private FrameLayout frameLayoutLoading; // フレームレイアウトdefaultGONE
    private EditText companyCode; // 会社コード
    private EditText loginId; // ログインID
    private EditText password; // パスワード
    private View error; // エラー文

    //NCMB連携
    private String objectId; // オブジェクトID

    /**
     * Captured when the login button is pressed, so asyncExec sends the text as it was then, even
     * if the fields change while the token lookup runs.
     */
    private String companyCodeValue;
    private String loginIdValue;
    private String passwordValue;

    /**
     * インスタンス生成.
     *
     * @return LoginFragment
     */
    public static LoginFragment createInstance() {
        return new LoginFragment();
    }

    /**
     * onCreateView.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateするレイアウトを指定
        View view = inflater.inflate(R.layout.part_login_layout, container, false);

        // エラー文
        error = view.findViewById(R.id.error);
        // Shown only for a body status other than 200, 201, 426 or 503.
        error.setVisibility(View.GONE);

        // 会社コード
        companyCode = view.findViewById(R.id.company_code);

        // IDフィールド
        loginId = view.findViewById(R.id.login_id);

        // パスワードフィールド
        password = view.findViewById(R.id.password);

        // フレームレイアウト(初期は非表示)
        frameLayoutLoading = view.findViewById(R.id.frame_layout_progress_bar);
        frameLayoutLoading.setVisibility(View.GONE);

        // プログレスバー(初期は非表示)
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        // Focus leaving any of the three fields hides the soft keyboard through hideKeyboard.
        companyCode.setOnFocusChangeListener((v,hasFocus) -> {
            if(!hasFocus) {
                hideKeyboard(v);
            }
        });

        loginId.setOnFocusChangeListener((v,hasFocus) -> {
            if(!hasFocus) {
                hideKeyboard(v);
            }
        });

        password.setOnFocusChangeListener((v,hasFocus) -> {
            if(!hasFocus) {
                hideKeyboard(v);
            }
        });

        // ログインボタン
        view.findViewById(R.id.login_button).setOnClickListener(v -> {
            // プログレスバーの表示
            frameLayoutLoading.setVisibility(View.VISIBLE);
            // The overlay stays visible until a login response or failure hides it in asyncExec, or
            // the device token cannot be had.
            progressBar.setVisibility(View.VISIBLE);

            // 会社コード
            companyCodeValue = companyCode.getText().toString();

            // ログインID
            loginIdValue = loginId.getText().toString();

            // パスワード
            passwordValue = password.getText().toString();

            // 端末トークンからNCMBのインストール情報を取得してログインする
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                String token = instanceIdResult.getToken();
                NCMBQuery<NCMBInstallation> query = new NCMBQuery<>("installation");
                // String.valueOf turns a null token into the text "null", so the query is still
                // built and sent instead of throwing.
                query.whereEqualTo("deviceToken", String.valueOf(token));
                query.findInBackground((objects, e) -> {
                    // Only the first matching installation's objectId is used. With none found, or a
                    // failed query, the login is sent without one.
                    objectId = objects != null && !objects.isEmpty() ? objects.get(0).getObjectId() : null;
                    asyncExec();
                });
            }).addOnFailureListener(e -> {
                // 端末トークン取得失敗
                showNetworkError();
            });
        });

        // パスワードリマンダーボタン
        view.findViewById(R.id.password_reminder_button).setOnClickListener(v -> {
            // Replaced without addToBackStack, so Back does not return here; ReminderFragment's
            // own back button swaps a new LoginFragment in again.
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null){
                fragmentManager.beginTransaction()
                        .replace(R.id.container_content, ReminderFragment.createInstance(), ReminderFragment.TAG)
                        .commit();
            }
        });

        //プライバシーポリシーボタン
        view.findViewById(R.id.privacy_policy_button).setOnClickListener(v -> {
            String url = "https://portal.example/privacy.html";
            WebViewArrowFragment.createInstance(url);
            startActivity(new Intent(getActivity().getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL, url));
        });

        return view;
    }

    /**
     * GSONファクトリ.
     *
     * @return GSONファクトリ.
     */
    private static Converter.Factory getConverterFactory() {
        // setLenient lets Gson accept loosely formed JSON, such as unquoted names, that strict
        // parsing would reject.
        GsonBuilder builder = new GsonBuilder().setLenient();
        return GsonConverterFactory.create(builder.create());
    }


    /**
     * 非同期通信を行う.
     */
    public void asyncExec() {
        // Asks AppApi for a Retrofit instance on every call, built from the fixed base URL and the
        // lenient converter.
        LoginApiIF loginApi = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(LoginApiIF.class);
        // The literal 2 and the version string go along with the credentials; ReminderFragment
        // sends the same pair as OS and appVersionName.
        loginApi.index(companyCodeValue, loginIdValue, passwordValue, objectId, 2, "1.0.4").enqueue(new Callback<Login>() {
            @Override
            public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // A successful HTTP code is only the first gate; the outcome comes from the status
                // string in the body, compared as text. For example, HTTP 200 with status "401"
                // shows the error line, while status "201" logs in.
                if (response.isSuccessful()) {

                    Login login = response.body();
                    String status = login.getStatus();
                    if (status.equals("200") || status.equals("201")) {
                        String key = login.getKey();
                        // Only one Set-Cookie value is passed on, since OkHttp's Headers.get
                        // returns the last value for a name, or null when the header is absent.
                        String cookie = response.headers().get("Set-Cookie");
                        int userId = login.getUser_id();

                        FragmentActivity activity = getActivity();
                        // instanceof is false both for a null activity and for a host that does
                        // not implement the listener; in either case the login result is dropped
                        // and the overlay just closes.
                        if (activity instanceof LoginDataSaveListener) {
                            ((LoginDataSaveListener) activity).saveLoginData(key, cookie, userId);
                        }

                    } else if (login.getStatus().equals("426")) {
                        // アップデートが必要なバージョンの場合の処理
                        UpdateDialog.getInstance(LoginFragment.this,
                                UpdateDialog.REQUEST_CODE_DEFAULT,
                                getResources().getString(R.string.update_message))
                                .show(getFragmentManager(), TAG);
                    } else if (status.equals("503")) {
                        // メンテナンスの場合の処理
                        MaintenanceDialog.getInstance(LoginFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, login.getMessage()).show(getFragmentManager(), TAG);
                    } else {
                        // エラー文
                        error.setVisibility(View.VISIBLE);
                    }

                    // Reached for every body status, so the overlay closes even on success, when
                    // the activity is about to finish.
                    frameLayoutLoading.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // 通信失敗
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // 通信失敗
                showNetworkError();
            }
        });
    }

    /**
     * Shared by the token failure, HTTP error and transport failure paths: it closes the overlay
     * so the button can be pressed again, then shows the generic error dialog with no message
     * text.
     */
    private void showNetworkError() {
        frameLayoutLoading.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        ErrNotifyAlertDialog.getInstance(LoginFragment.this,
                ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,
                null)
                .show(getFragmentManager(), TAG);
    }


    /**
     * キーボードを非表示にする.
     *
     * @param view view
     */
    public void hideKeyboard(View view) {
        // Uses the host activity's input method service; flag 0 asks for no special hide
        // behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * ベースURLの取得.
     *
     * @return ベースURL
     */
    private static String getBaseUrl() {
        // Retrofit resolves the relative paths in LoginApiIF against this base, which must end
        // with a slash.
        return "https://portal.example/api/users/";
    }

    /**
     * The fragment finds its receiver by casting getActivity(), not by registration, so the
     * hosting activity must implement this to get the key, the Set-Cookie value and the user id.
     */
    public interface LoginDataSaveListener{
        void saveLoginData(String key, String cookie, int userId);

    }
}
