/*
 * Hands out Android SharedPreferences, either the app's default file or a named private file.
 * Every getInstance overload ends in one of the two that take a Context. Those store the Context
 * in a static field, and the named variant also stores the file name, so later calls and the
 * getters see the most recent values. A null Context makes them return null and leaves the stored
 * state untouched.
 */
package jp.solvadex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.solvadex.App;

public class PrefarenceUtils {
    public static final String TAG = PrefarenceUtils.class.getSimpleName();
    static Context context;
    static String prefName = "local_pref"; // default pref name

    // ----------------------------------------------------------------------
    // _ゲッターセッター
    // ----------------------------------------------------------------------
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        PrefarenceUtils.context = context;
    }

    public static String getPrefName() {
        return prefName;
    }

    public static void setPrefName(String prefName) {
        PrefarenceUtils.prefName = prefName;
    }

    // ----------------------------------------------------------------------
    // _オーバーロード
    // ----------------------------------------------------------------------
    public static SharedPreferences getInstance() {

        return getInstance(App.getContext());
    }

    public static SharedPreferences getInstance(String prefName) {

        return getInstance(App.getContext(), prefName);
    }

    /**
     * Ignores prefName and opens the default preferences file for this Context.
     */
    public static SharedPreferences getInstance(Context context) {
        SharedPreferences pref = null;

        if(context != null){
            // グローバル変数としてセット
            setContext(context);

            pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return pref;
    }

    public static SharedPreferences getInstance(Context context, String prefName) {
        SharedPreferences pref = null;

        if(context != null){
            // グローバル変数としてセット
            setContext(context);
            // A blank name keeps the previously stored one, which starts as "local_pref": after
            // getInstance(ctx, "a"), a call to getInstance(ctx, " ") opens "a" again.
            if(StringUtils.isNotBlank(prefName)) setPrefName(prefName);
            pref = getContext().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        }
        return pref;
    }
}
