/*
 * Checks the app's API helpers against the backend server. Each helper's asyncExec is called,
 * OkHttp's java.util.logging output is captured to read the request line and form body, and the
 * app's own log is read through ShadowLog to find the answer. One test logs in, runs every helper
 * in a table by reflection and then checks the server tables they change. The other checks that
 * the OkHttpClient AppApi shares stays the same object after its interceptor and cookie manager
 * setters are called, and still sends the SID cookie from the login.
 */
package jp.solvadex.net;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.net.api.*;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {
    /**
     * Used as both the login name and the password.
     */
    private static final String DEMO = "demo.user@company.example";

    /** Runs one helper; returns the app's log lines written until its callback ended. */
    private static List<String> run(Runnable helper, String tag) {
        // The count of log lines before the call, so only lines written from then on are read.
        int from = ShadowLog.getLogsForTag(AppLog.TAG).size();
        helper.run();
        List<String> log = new ArrayList<>();
        // Polls until the helper's callback has logged its closing line, for example
        // "LoginApi.asyncExec().onResponse():}" or the onFailure form. The list is rebuilt on
        // every poll, so the lines returned are those present when the wait ended.
        AppDriver.waitFor(tag + "'s answer", () -> {
            log.clear();
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(AppLog.TAG);
            for (ShadowLog.LogItem item : items.subList(from, items.size())) log.add(item.msg);
            return log.stream().anyMatch(l -> l.matches(tag + "\\.asyncExec\\(\\)\\.on(Response|Failure)\\(\\):}"));
        });
        return log;
    }

    private static void login() {
        // Login counts as done when the log holds "LoginApi.onResponse():status=200".
        assertTrue(run(() -> LoginApi.asyncExec("samplecorp", DEMO, DEMO), "LoginApi").contains("LoginApi.onResponse():status=200"));
    }

    @Test
    public void everyHelperPostsItsValuesAndLogsTheOutcome() {
        BackendServer server = AppDriver.startServer();
        // A list that can be written and read from different threads, since OkHttp logs through
        // this handler while the test reads it.
        List<String> http = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) { http.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(handler);
        // Finds the logging interceptor of the shared client so its level can be raised; get()
        // throws if the client has none.
        HttpLoggingInterceptor logging = (HttpLoggingInterceptor) AppApi.getOkHttpClient().interceptors().stream()
                .filter(i -> i instanceof HttpLoggingInterceptor).findFirst().get();
        try {
            login();
            // The app's own log level writes no form fields or cookies; the checks below read them at BODY level.
            assertTrue(http.toString(), http.stream().noneMatch(l -> l.contains("password=") || l.contains("SID=")));
            // At BODY level the form body is logged as the line just before "--> END POST".
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
            JsonElement stored = server.table("users").get(0).get("object_id");
            // The login must have stored the Firebase token as the first user's object_id; a
            // missing field compares as null.
            assertEquals(token, stored == null ? null : stored.getAsString());
            String key = server.table("api_keys").get(0).get("key").getAsString();
            // The helpers send the key from MyApp, here the one the server issued at login.
            MyApp.setKey(key);

            // helper, path, fields it holds (after the key), logged status (FamilyDeleteApi logs none), arguments
            Object[][] helpers = {
                    {ArticleSearchApi.class, "article-searches/index", "keyword=&", "200"},
                    {CategorizeArticleApi.class, "articles/index", "category_id=3&", "200"},
                    {CategoryApi.class, "categories/index", "", "200"},
                    {CompanyApi.class, "companies/index", "", "200"},
                    {DepartmentApi.class, "departments/index", "", "200"},
                    {FamilyDeleteApi.class, "families/delete", "id=2&", null, 2},
                    {FavoriteRankingApi.class, "rankings/getArticleFavoriteRanking/index", "ranking_flag=0&", "200"},
                    {FileApi.class, "files/index", "folder_id=2&", "200"},
                    {FolderApi.class, "folders/index", "", "200"},
                    {HistoryApi.class, "histories/index", "", "200"},
                    {InquiryApi.class, "inquiries/send", "inquiry=Thanks&", "201", "Thanks"},
                    {LoginCheckApi.class, "users/loginCheckAndroid", "", "200"},
                    {NumberApi.class, "numbers/index", "", "200"},
                    {NumberArticleApi.class, "articles/index", "number_id=3&", "200"},
                    {PasswordChangeApi.class, "passwords/save", "user_id=0&", "403"},
                    {QuestionnaireApi.class, "questionnaires/index", "", "200"},
                    {QuestionnaireUserPageApi.class, "questionnaires/index", "my_page_flag=1&", "200"},
                    {SlideApi.class, "slides/index", "number_id=3&", "200"},
                    {ThreadApi.class, "threads/index", "", "200"},
                    {ThreadUserPageApi.class, "threads/index", "user_id=5&", "200"},
                    {TopicApi.class, "topics/index", "", "200"},
                    {UserPageApi.class, "user-pages/index", "id=11&", "404"},
                    {UserPageUpdateApi.class, "user-pages/update", "", "200"},
                    {UserSearchApi.class, "user-searches/index", "staffname=%E4%BD%90%E8%97%A4&department_id=&birth_month=&join_year=&join_month=&", "200"},
                    {ViewRankingApi.class, "rankings/getArticleViewRanking/index", "ranking_flag=0&", "200"},
                    {ReminderApi.class, "pass-reminders/getReminderResult", "email=user%40mail.example&", "200"},
            };
            for (Object[] h : helpers) {
                // The simple class name is also the prefix of the helper's log lines, for example
                // "CategoryApi.onResponse():status=200".
                String tag = ((Class<?>) h[0]).getSimpleName();
                // Cleared so http.get(0) is this helper's request line.
                http.clear();
                List<String> log = run(() -> {
                    try {
                        // Takes the first public method named asyncExec and calls it statically
                        // with the row's entries from index 4 on: 2 for FamilyDeleteApi, "Thanks"
                        // for InquiryApi and nothing for the others.
                        Method exec = Arrays.stream(((Class<?>) h[0]).getMethods()).filter(m -> m.getName().equals("asyncExec")).findFirst().get();
                        exec.invoke(null, Arrays.copyOfRange(h, 4, h.length));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }, tag);
                assertEquals(tag, "--> POST http://127.0.0.1:" + server.port() + "/api/" + h[1], http.get(0));
                int end = 0;
                while (!http.get(end).startsWith("--> END POST")) end++;
                // The expected body is "key=<key>&", then the row's fields, then
                // "os=2&app_version=1.0.4". CategoryApi gives "key=K&os=2&app_version=1.0.4", and
                // ReminderApi sends no key.
                assertEquals(tag, (h[0] == ReminderApi.class ? "" : "key=" + key + "&") + h[2] + "os=2&app_version=1.0.4", http.get(end - 1));
                // Rows with a null status, FamilyDeleteApi here, are checked by their callback's
                // closing line instead.
                assertTrue(tag + log, log.contains(h[3] == null ? tag + ".asyncExec().onResponse():}" : tag + ".onResponse():status=" + h[3]));
            }
            // The helpers' effects on the server: a reminder for the given email, an inquiry
            // saying "Thanks", and family 2 gone.
            assertEquals("user@mail.example", server.table("reminders").get(0).get("email").getAsString());
            assertEquals("Thanks", server.table("inquiries").get(0).get("inquiry").getAsString());
            assertTrue(server.table("families").stream().noneMatch(f -> f.get("id").getAsInt() == 2));
        } finally {
            // Restores the BASIC level and removes the handler even when a check fails.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            okhttp.removeHandler(handler);
        }
    }

    @Test
    public void oneSharedClientKeepsTheInterceptorAndCookieJarItWasBuiltWith() {
        BackendServer server = AppDriver.startServer();
        // Taken before the setters below, so later calls can be compared with this object.
        OkHttpClient client = AppApi.getOkHttpClient();
        // An interceptor that fails every request; the login below still succeeding shows it never
        // reached the built client.
        AppApi.setInterceptor(chain -> { throw new IOException("a later interceptor"); });
        AppApi.setCookieManager(null);
        try {
            // A Retrofit built after the setters must use the same client as its call factory.
            assertSame(client, AppApi.getRetrofit(LoginApiIF.BASE_URL, GsonConverterFactory.create()).callFactory());
            login();
            assertSame(client, AppApi.getOkHttpClient());
            List<String> sent = new ArrayList<>();
            // Asks the client's cookie jar which cookies it would send to a server URL; only the
            // SID from the login may come back.
            for (Cookie c : client.cookieJar().loadForRequest(HttpUrl.get("http://127.0.0.1:" + server.port() + "/api/companies/index"))) {
                sent.add(c.name() + "=" + c.value());
            }
            assertEquals(List.of("SID=" + server.table("api_keys").get(0).get("cookie").getAsString()), sent);
        } finally {
            // Puts back a new cookie manager and calls AppDriver.startServer again for the tests
            // that follow.
            AppApi.setCookieManager(AppApi.newCookieManager());
            AppDriver.startServer();
        }
    }
}
