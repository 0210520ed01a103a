/*
 * Hosts the login screen: from API 23 on it asks for external storage write permission when
 * created, and on each resume it reloads its layout and puts a fresh LoginFragment into the
 * container. When that fragment reports a successful login through LoginDataSaveListener,
 * saveLoginData stores the session in SharedPreferences and in MyApp, opens NavigationActivity and
 * closes itself.
 */
package jp.solvadex.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import jp.solvadex.AppLog;
import jp.solvadex.Login.part.LoginFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

/**
 * ログインアクティビティ.
 *
 */
public class LoginActivity extends FragmentActivity implements LoginFragment.LoginDataSaveListener {

    // タグ
    public static final String TAG = "LoginActivity";

    // 変数
    private final int REQUEST_PERMISSION = 1000;

    /**
     * onCreate.
     *
     * @param savedInstanceState savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 外部ストレージの書き込み許可を取得する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from Android 6.0 (API 23); on older versions
            // the permission is granted at install, so nothing is asked.
            checkPermission();
        }

    }

    /**
     * onResume.
     */
    @Override
    protected void onResume() {
        // The fragment is swapped in here rather than in onCreate, so each return to this
        // activity, for example after the permission dialog closes, replaces whatever was showing,
        // such as ReminderFragment, with a new LoginFragment.
        super.onResume();

        // ログインフラグメントの表示
        setFragment();

    }

    /**
     * インスタンス生成.
     *
     * @param activity Activity
     * @return Intent
     */
    public static Intent newInstance(Activity activity) {
        return new Intent(activity, LoginActivity.class);
    }

    /**
     * LoginFragment表示.
     */
    public void setFragment(){

        // レイアウトファイルセット
        setContentView(R.layout.activity_login);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager != null){
            // replace removes any fragment already in container_content, so repeated calls leave
            // one LoginFragment instead of stacking them, and no back stack entry is added.
            fragmentManager.beginTransaction()
                .replace(R.id.container_content, LoginFragment.createInstance(), LoginFragment.TAG)
                .commit();
        }
    }

    /**
     * 権限許可のチェック.
     */
    public void checkPermission(){

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // 権限許可を求める
            requestStoragePermission();
        }

    }
    /**
     *  権限許可の取得.
     */
    private void requestStoragePermission() {
        // When a rationale is due because the user denied before, the request goes out at once;
        // otherwise a toast explains first and the request follows 2500 ms later, so the toast
        // shows before the system dialog covers it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);

        } else {
            Toast.makeText(this, getResources().getString(R.string.permission_conf_before), Toast.LENGTH_LONG).show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
            }, 2500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION) {
            // 使用が許可された、または要求が中断された
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only grantResults[0] is checked because exactly one permission is requested; a
                // denial shows a toast but does not ask again, and login still proceeds.
                return;

            } else {
                // それでも拒否された時の対応
                Toast.makeText(this, getResources().getString(R.string.permission_conf_after), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Called by LoginFragment after a 200 or 201 login status. apply() updates the in-memory
     * preferences at once and writes to disk in the background, and MyApp gets the same three
     * values.
     */
    @Override
    public void saveLoginData(String key, String cookie, int userId) {
        // SharedPreferencesに保存
        SharedPreferences sharedPreferences = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key", key);
        editor.putString("cookie", cookie);
        editor.putInt("userId", userId);
        editor.apply();
        // MyAppに保存
        MyApp.setKey(key);
        MyApp.setCookie(cookie);
        MyApp.setUserId(userId);

        AppLog.d(TAG + ".saveLoginData():");

        // ナビゲーションアクテビティに遷移
        startActivity(new Intent(this, NavigationActivity.class));
        // finish() drops the login screen from the task, so Back from NavigationActivity does not
        // return to it.
        finish();

    }
}
