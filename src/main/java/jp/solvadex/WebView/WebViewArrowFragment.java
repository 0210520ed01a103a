/*
 * Shows one web page in a WebView with a loading overlay and JavaScript enabled, and puts the page
 * title in the toolbar of the host WebViewActivity. Link taps are routed: a few site pages open
 * native dialogs instead of loading, links off the site go to outside apps, and the rest load in
 * place. JavaScript confirm prompts become native dialogs. Downloads are handed to the system
 * DownloadManager with the WebView's cookies, after storage permission is requested if it is
 * missing.
 */
package jp.solvadex.WebView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.solvadex.MyApp;
import jp.solvadex.R;
import jp.solvadex.common.dialog.AnsweredDialog;
import jp.solvadex.common.dialog.ThreadDialog;
import jp.solvadex.model.Pair;

/**
 * 目的の機能を持ったWebView
 */
public class WebViewArrowFragment extends Fragment {

    public final static String TAG = "WebViewArrowFragment";
    /**
     * Argument key under which createInstance stores the URL and setWebView reads it.
     */
    private static final String URL = "url";
    /**
     * Static, so it outlives fragment instances and is shared by all of them. getInstance(null)
     * reuses the last value; setWebView reads the instance's own URL from the arguments.
     */
    private static String url = "";
    WebView webview;
    View rootView;
    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    // ページ読み込み中またはエラー発生時にtrue
    private boolean loadingOrErrored;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each new view starts with the flag cleared, so the first onPageStarted for the new
        // WebView shows the overlay.
        loadingOrErrored = false;
        super.onViewCreated(view, savedInstanceState);
    }


    // urlがnullの場合は前回のurlを使用する
    public static WebViewArrowFragment getInstance(String url) {

        // Reassigns only the parameter; createInstance then writes it back to the shared field
        // unchanged.
        if (url == null) url = WebViewArrowFragment.url;
        return createInstance(url);
    }

    public static WebViewArrowFragment createInstance(String url) {
        // Each new instance overwrites the shared URL and keeps its own in the arguments, which
        // survive a rebuilt view and a restored process.
        WebViewArrowFragment.url = url;
        Bundle args = new Bundle();
        args.putString(URL, url);
        WebViewArrowFragment fragment = new WebViewArrowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        rootView = inflater.inflate(R.layout.part_webview_layout, container, false);
        setWebView();
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        String url = getArguments().getString(URL);
        webview = rootView.findViewById(R.id.webView);
        // Passing true also clears the disk cache, so pages and their resources are fetched fresh.
        webview.clearCache(true);
        // The scale is in percent. Together with the wide viewport below, this starts the page
        // zoomed out.
        webview.setInitialScale(1);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The flag keeps a second onPageStarted, for example from a redirect, from showing
                // the overlay again. A flag left set by onReceivedError also skips it.
                if (!loadingOrErrored) {
                    super.onPageStarted(view, url, favicon);
                    rootView.findViewById(R.id.frameLayoutLoading).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    loadingOrErrored = true;
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Finishing clears the flag and hides the overlay. Trace: start sets it true, an
                // error keeps it true, and finish hides the overlay and resets it to false.
                if (loadingOrErrored) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    if (title != null) {
                        // titleからサイト名を削除し、画面上部に表示
                        title = title.replace("| Sample Portal", "");
                        // The activity must be a WebViewActivity for this cast. A null activity
                        // means the fragment is detached, so the title is skipped.
                        if (getActivity() != null) {
                            ((WebViewActivity) getActivity()).setToolbarTitle(title);
                        }
                    }
                    rootView.findViewById(R.id.frameLayoutLoading).setVisibility(View.GONE);
                    loadingOrErrored = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also reports errors in subresources, not only in the page. It only
                // sets the flag, and the overlay is still hidden at onPageFinished.
                loadingOrErrored = true;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true in these three cases stops the WebView from loading the page and
                // shows a dialog instead. The first is an exact match; the other two use contains,
                // so extra text around the matched part still matches.
                if (url.equals("https://portal.example/questionnaires/answered")) {
                    // アンケートが回答済みのときの表示
                    AnsweredDialog.getInstance(null, 50000, null)
                            .show(getFragmentManager(), WebViewArrowFragment.TAG);
                    return true;
                } else if (url.contains("https://portal.example/boards?app=2")) {
                    // スレッドが作成されたときのポップアップ表示
                    ThreadDialog.getInstance(null, 50000,
                            new Pair<>(getResources().getString(R.string.create_title_thread),
                                    getResources().getString(R.string.message_thread)))
                            .show(getFragmentManager(), WebViewArrowFragment.TAG);
                    return true;
                } else if (url.contains("https://portal.example/boards/delete-complete")) {
                    // スレッドが削除されたときのポップアップ表示
                    ThreadDialog.getInstance(null, 50000,
                            new Pair<>(getResources().getString(R.string.delete_title_thread),
                                    getResources().getString(R.string.message_thread)))
                            .show(getFragmentManager(), WebViewArrowFragment.TAG);
                    return true;
                }

                // app内リンク以外はbrowserで開く
                if (!isAppUrl(url)) {
                    // Other schemes such as mailto or tel also go to an outside app. When no app
                    // handles the intent, the link does nothing.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 開けるアプリがない
                    }
                    return true;
                }

                // Returning false lets the WebView load pages on the app's own site in place.
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            // Returning true hands the JsResult to this dialog. Each button, and closing it by back
            // or an outside tap, must call confirm or cancel, or the page script stays blocked. A
            // reload after OK shows the updated page.
            @Override

            // 予約投稿の確認
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            result.confirm();
                            webview.reload();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            result.cancel();
                        })
                        .setOnCancelListener(dialog -> result.cancel())
                        .create()
                        .show();
                return true;
            }
        });

        // 詳細な設定
        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // ズーム機能の追加
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // 縮小させず画面に合わせる
        webSettings.setUseWideViewPort(true); // 両方指定で広いほうに合わす

        // The cookie is set before loadUrl, so the first request already carries it. Any URL
        // containing the privacy page path is loaded without it.
        if (!url.contains("/privacy.html")) {
            CookieManager.getInstance().setCookie(url, MyApp.getCookie());
        }

        webview.loadUrl(url);
        // downloadListenerの設定を追加
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Without storage permission, nothing is downloaded. After a permission is
                // granted, the user has to start the download again, because
                // onRequestPermissionsResult only shows a toast.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    request.setMimeType(mimetype);
                    //cookie
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    //user-agent
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file goes to the public Downloads folder under a name guessed from the
                    // URL, the Content-Disposition header and the MIME type.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getActivity(), getResources().getString(R.string.file_downloading), Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.file_access_conf), Toast.LENGTH_LONG).show();
                    Handler handler = new Handler();
                    // The permission request waits 2.5 seconds so the toast can be read first. The
                    // fragment may be gone by then, hence the check inside.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 破棄済なら何もしない
                            if(!isAdded()) {
                                return;
                            }

                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                        }
                    }, 2500);
                }
            }
        });
    }

    /**
     * Code matched in onRequestPermissionsResult. Support-library fragments accept only request
     * codes that fit in the lower 16 bits, and this one does.
     */
    private final int REQUEST_PERMISSION = 1000;

    private static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Only an https link whose host matches exactly, ignoring case, counts as in-app. An http
        // link to the same host, or a subdomain, returns false and is opened outside.
        return "https".equalsIgnoreCase(uri.getScheme())
                && "portal.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION) {
            // Only one permission is requested, so the first result decides. An empty result
            // array, which happens when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getResources().getString(R.string.file_access_OK), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.file_access_NG), Toast.LENGTH_LONG).show();
            }
        }
    }
}
