/*
 * Holds the app's shared networking setup in static state: one lazily built OkHttpClient and one
 * Retrofit built on it. getRetrofit calls newRetrofit, which gets the cached client from
 * getOkHttpClient. The first call runs newOkHttpClient, which reads the interceptor, cookie jar,
 * logging flag and SSL flag from the static fields. The client is cached and never rebuilt, so
 * setInterceptor, setCookieManager, setOutputHttpLogging and setIgnoreSSL only take effect if they
 * are called before the first client is built. MyX509TrustManager passes certificate checks on to
 * the platform's default trust manager.
 */
package jp.solvadex.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.solvadex.App;
import jp.solvadex.AppLog;
import jp.solvadex.net.persistentcookiejar.ClearableCookieJar;
import jp.solvadex.net.persistentcookiejar.PersistentCookieJar;
import jp.solvadex.net.persistentcookiejar.cache.SetCookieCache;
import jp.solvadex.net.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppApi {
    public final static String TAG = "AppApi";
    public final static String BASE_URL = "http://localhost/";

    /**
     * All three are in seconds and are applied in newOkHttpClient: 20 s to connect, and 15 s for
     * reads and for writes.
     */
    public final static long TimeoutConnection = 20; // 通信タイムアウト
    public final static long TimeoutRead = 15; // 読込タイムアウト
    public final static long TimeoutWrite = 15; // 書込タイムアウト

    /**
     * Created on the first getInstance call and reused after that; it carries no state of its own,
     * since every field shown here is static.
     */
    static AppApi instance;

    public static AppApi getInstance() {
        AppLog.d(TAG + ".getInstance():{");
        if(instance == null) {
            instance = new AppApi();
        }
        return instance;
    }

    /* インスタンス */

    private static Retrofit mRetrofit = null;

    public static Retrofit newRetrofit(String baseUrl, Converter.Factory converterFactory) {
        AppLog.d(TAG + ".newRetrofit():" + baseUrl);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converterFactory)
                .client(getOkHttpClient())
                .build();
    }

    /**
     * When the cached instance is kept, the converterFactory passed in is not applied, and the
     * factory from the build that created it stays in effect.
     */
    public static Retrofit getRetrofit(String baseUrl, Converter.Factory converterFactory) {
        if (mRetrofit == null) {
            mRetrofit = newRetrofit(baseUrl, converterFactory);
        } else {
            if(!mRetrofit.baseUrl().equals(baseUrl)) {
                // BaseUrl が変わった場合
                mRetrofit = newRetrofit(baseUrl, converterFactory);
            }
        }
        return mRetrofit;
    }

    /**
     * Default entry point: BASE_URL with a new GsonConverterFactory on each call, which only
     * matters when a rebuild happens.
     */
    public static Retrofit getRetrofit() {
        return getRetrofit(BASE_URL, GsonConverterFactory.create());
    }

    private static OkHttpClient mOkHttpClient = null;

    private static  OkHttpClient newOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /* timeOut */
        builder.connectTimeout(TimeoutConnection, TimeUnit.SECONDS);
        builder.readTimeout(TimeoutRead, TimeUnit.SECONDS);
        builder.writeTimeout(TimeoutWrite, TimeUnit.SECONDS);

        /* interceptor */
        builder.addInterceptor(getInterceptor());

        /* cookie */
        ClearableCookieJar cookieJar = getCookieManager();
        // getCookieManager returns null until setCookieManager is called, so without that earlier
        // call the client keeps no cookies.
        if(cookieJar != null) {
            builder.cookieJar(cookieJar);
            AppLog.d(TAG + ".newOkHttpClient():cookieマネージャーを追加しました");
        }

        /* 通信ログ */
        if (getOutputHttpLogging()) {
            // Added after the common interceptor, so the log shows the rewritten request. BASIC
            // level prints only the request and response lines, no headers or bodies.
            builder.addInterceptor(getHttpLoggingInterceptor());
            AppLog.d(TAG + ".newOkHttpClient():通信ログの出力を追加しました");
        }

        /* SSL証明書チェック */
        if(getIgnoreSSL()) {
            // Swaps in an SSL socket factory whose trust manager forwards to the platform default;
            // if setup throws, the builder keeps OkHttp's default SSL setup.
            ignoreSSL(builder);
            AppLog.d(TAG + ".newOkHttpClient():SSL証明書チェックの指定を追加しました");
        }

        return builder.build();
    }

    public static  OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = newOkHttpClient();
        }
        return mOkHttpClient;
    }

    /* Interceptor */
    private static Interceptor mInterceptor = null;

    /**
     * Rebuilds each request with its own method and body and proceeds, so as shown the request
     * goes out unchanged; setInterceptor can replace this before the client is built.
     */
    private static Interceptor newInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request newRequest = request.newBuilder() // interceptorを使った変更(共通処理等)
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(newRequest);
            }
        };
    }

    // アプリ内ですべてのinterceptor Settingを共通化できる
    private static Interceptor getInterceptor() {
        if (mInterceptor == null) {
            mInterceptor = newInterceptor();
        }
        return mInterceptor;
    }

    /**
     * Has effect only before getOkHttpClient first runs, because the interceptor is read once,
     * when the client is built.
     */
    public static void setInterceptor(Interceptor interceptor) {
        AppApi.mInterceptor = interceptor;
    }

    /* Cookie */

    // 初期CookieFileName
    public static String COOKIE_FILE_NAME = "local_pref_cookie";

    public static String getCookieFileName() {return COOKIE_FILE_NAME;}

    public static void setCookieFileName(String cookieFileName) {
        COOKIE_FILE_NAME = cookieFileName;
    }

    public static ClearableCookieJar newCookieManager() {
        return newCookieManager(getCookieFileName());
    }

    /**
     * Stores the given name through setCookieFileName, then builds a PersistentCookieJar from a
     * SetCookieCache and a SharedPrefsCookiePersistor on the app context. The new jar is not
     * installed anywhere; it is only used once it is passed to setCookieManager before the client
     * is built.
     */
    public static ClearableCookieJar newCookieManager(String cookieFileName) {
        setCookieFileName(cookieFileName);
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getContext()));
    }

    private static ClearableCookieJar mCookieManager = null;

    public static ClearableCookieJar getCookieManager() {
        return mCookieManager;
    }

    public static void setCookieManager(ClearableCookieJar cookieManager) {
        AppApi.mCookieManager = cookieManager;
    }

    /* Log */

    private static boolean outputHttpLogging = true;

    public static boolean getOutputHttpLogging() {
        return outputHttpLogging;
    }

    public static void setOutputHttpLogging(boolean outputHttpLogging) {
        AppApi.outputHttpLogging = outputHttpLogging;
    }

    private static HttpLoggingInterceptor newHttpLoggingInterceptor(HttpLoggingInterceptor.Level logLevel) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(logLevel);
        return loggingInterceptor;
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        return newHttpLoggingInterceptor(HttpLoggingInterceptor.Level.BASIC);
    }

    /* SSL検証 */
    private static boolean ignoreSSL = false;

    public static boolean getIgnoreSSL() {
        return ignoreSSL;
    }

    public static void setIgnoreSSL(boolean ignoreSSL) {
        AppApi.ignoreSSL = ignoreSSL;
    }

    /**
     * SSL証明書チェックをプラットフォーム標準の検証で行います。
     * @param builder
     */
     private static void ignoreSSL(OkHttpClient.Builder builder) {
        try {
            MyX509TrustManager trustManager = new MyX509TrustManager();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // OkHttp takes the trust manager together with the socket factory; passing the same
            // instance keeps its chain handling matched to the sockets it creates.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // On failure the stack trace is printed and the builder is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the first X509TrustManager from the default TrustManagerFactory when first needed,
     * and forwards every trust check to it.
     */
    static class MyX509TrustManager implements X509TrustManager {

        private X509TrustManager delegate;

        /**
         * Synchronized so that concurrent first checks build the delegate only once. If no manager
         * is found, a CertificateException is thrown and delegate stays null, so the next call
         * tries the lookup again.
         */
        private synchronized X509TrustManager delegate() throws CertificateException {
            if (delegate == null) {
                try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the platform's default trust anchors.
                    tmf.init((KeyStore) null);
                    for (TrustManager tm : tmf.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            delegate = (X509TrustManager) tm;
                            break;
                        }
                    }
                    if (delegate == null) {
                        throw new KeyStoreException("No X509TrustManager available");
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
            }
            return delegate;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                // getAcceptedIssuers cannot throw CertificateException, so a failed lookup returns
                // an empty array.
                return new X509Certificate[0];
            }
        }
    }

}
