package jp.solvadex;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own (AppApi, PrefarenceUtils).
 * MyApp sets it when the application starts.
 */
public class App {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    static void setContext(Context context) {
        App.context = context;
    }
}
