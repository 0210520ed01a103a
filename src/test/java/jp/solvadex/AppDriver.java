package jp.solvadex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.net.AppApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric: against a fresh backend stand-in, launching
 * activities, typing, tapping and waiting for the answers on the main looper.
 */
public final class AppDriver {
    public static final String COMPANY = "samplecorp";
    public static final String USER = "demo.user@company.example";
    public static final String PASSWORD = "demo.user@company.example";

    private static BackendServer server;
    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private static final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();

    private AppDriver() {
    }

    /**
     * Starts a fresh stand-in and points the app at it through its own interceptor hook. AppApi
     * keeps the client it built first, so the hook always forwards to the current stand-in.
     */
    public static BackendServer startServer() {
        if (server != null) server.stop();
        server = BackendServer.start();
        statuses.clear();
        holds.clear();
        AppApi.setInterceptor(chain -> {
            String path = chain.request().url().encodedPath();
            for (Map.Entry<String, CountDownLatch> hold : holds.entrySet()) {
                try {
                    if (path.endsWith(hold.getKey())) hold.getValue().await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
            for (Map.Entry<String, Integer> status : statuses.entrySet()) {
                if (path.endsWith(status.getKey())) {
                    return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1)
                            .code(status.getValue()).message("Error").body(okhttp3.ResponseBody.create(null, "{}")).build();
                }
            }
            return server.interceptor().intercept(chain);
        });
        return server;
    }

    /** From now on the app's requests to paths ending in path get this HTTP status, as a failing backend gives. */
    public static void answer(String path, int status) {
        statuses.put(path, status);
    }

    /** From now on the app's requests to paths ending in path wait until the returned latch is counted down. */
    public static CountDownLatch hold(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        holds.put(path, latch);
        return latch;
    }

    /**
     * Glide fetches images over its own connection, not AppApi's client: this sends them to the
     * stand-in too. Returns the list of images asked for from now on (path and query).
     */
    public static List<String> routeImages() {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        String path = url.toStringUrl().replaceFirst("^\\w+://[^/]+", "");
                        asked.add(path);
                        return new LoadData<>(url, new HttpUrlFetcher(new GlideUrl("http://127.0.0.1:" + server.port() + path), 2500));
                    }

                    @Override
                    public boolean handles(GlideUrl url) { return true; }
                };
            }

            @Override
            public void teardown() { }
        });
        return asked;
    }

    /**
     * Opens the drawer screen and goes on to the other before its answer from path arrives: first a
     * maintenance answer, then a failure, as the stand-in stops.
     */
    public static void answersAfterLeaving(NavigationActivity main, String screen, String path, String other) {
        for (boolean failure : new boolean[] {false, true}) {
            CountDownLatch answer = hold(path);
            drawer(main, screen);
            drawer(main, other);
            if (failure) server.stop(); else server.setMaintenance("ただいま点検中です");
            answer.countDown();
            settle();
            server.setMaintenance(null);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request of the app is left and their answers have run, so none reaches the next test. */
    public static void settle() {
        okhttp3.Dispatcher calls = AppApi.getOkHttpClient().dispatcher();
        waitFor("the app's requests", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return launch(type, intent);
    }

    /** Logs in from the login form and opens the main screen that it starts. */
    public static NavigationActivity login(String company, String user, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.company_code, company);
        type(login, R.id.login_id, user);
        type(login, R.id.password, password);
        // MyApp keeps the last user's values between tests; the wait below reads fresh ones.
        MyApp.setCompanyName(null);
        MyApp.setStaffName(null);
        click(login.findViewById(R.id.login_button));
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        NavigationActivity main = follow(login, NavigationActivity.class);
        waitFor("the company name", () -> MyApp.getCompanyName() != null && MyApp.getStaffName() != null);
        return main;
    }

    public static NavigationActivity login() {
        return login(COMPANY, USER, PASSWORD);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        if (!view.performClick()) throw new AssertionError("nothing handled the click on " + view);
        idle();
    }

    /** Logs in and opens the my page tab, once it shows the text. */
    public static NavigationActivity myPage(String user, String password, String shown) {
        NavigationActivity main = login(COMPANY, user, password);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_user_page);
        waitFor(shown, () -> texts(main.findViewById(R.id.container_content)).contains(shown));
        return main;
    }

    /** Taps the item of the main screen's drawer (shown or not) that has the given name. */
    public static void drawer(Activity activity, String name) {
        click(row(activity.getWindow().getDecorView(), name));
    }

    /** The row of a list (RecyclerView or ListView) under root, shown or not, that has the text. */
    public static View row(View root, String text) {
        View row = find(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView)) row = (View) row.getParent();
        if (row == null) throw new AssertionError("no row " + text);
        return row;
    }

    /** The toolbar's navigation button: the drawer toggle, or the up arrow of a pushed screen. */
    public static View navButton(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        int i = 0;
        while (!(toolbar.getChildAt(i) instanceof ImageButton)) i++;
        return toolbar.getChildAt(i);
    }

    /** The first text view under root, shown or not, that has the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps the button that opens the gallery, picks a new red width x height PNG there, and hands
     * the crop screen that the app then starts its result (needs @GraphicsMode(NATIVE)).
     */
    public static void pickPhoto(Activity activity, View button, int width, int height) throws IOException {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        click(button);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png", activity.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The texts of the dialog on top, or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }
}
