/*
 * Shows one start page in a WebView inside a NavigationActivity and sends every other page
 * elsewhere. A link to a different URL opens in WebViewActivity, and any URL containing the login
 * or logout address makes the activity log out and is not loaded. onCreateView inflates the layout
 * and calls setWebView, which installs the WebViewClient, configures the settings and loads the
 * start URL. onStart then reloads the page every time the fragment starts, including right after
 * that first load. The start URL comes from the arguments set by createInstance.
 */
package jp.solvadex.WebView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.utils.StringUtils;

public class WebViewNavigationFragment extends Fragment {

    public static final String TAG = WebViewNavigationFragment.class.getSimpleName();
    public static final String URL = "url";

    /**
     * Static, so every instance of the fragment shares it. shouldOverrideUrlLoading overwrites it
     * with each intercepted URL, and setWebView replaces it with the argument URL only when that
     * is not blank; otherwise setWebView loads whatever value it last held.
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

    /**
     * The URL is kept in the arguments so it survives fragment recreation. The view setup and the
     * WebViewClient read it back through getArguments, so instances need these arguments.
     */
    public static WebViewNavigationFragment createInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL,url);
        WebViewNavigationFragment f = new WebViewNavigationFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).setToolbarColor();
        ((NavigationActivity) getActivity()).hideOptionsMenu();
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
        // rootView must be assigned before setWebView, which looks the WebView up inside it.
        rootView = inflater.inflate(R.layout.part_webview_layout, container, false);
        setWebView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        webview.reload();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(){

        // WebViewClient を設定
        webview = rootView.findViewById(R.id.webView);
        webview.clearCache(true);
        // The scale is a percentage, so 1 asks for the most zoomed-out start the WebView allows.
        webview.setInitialScale(1);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                url = String.valueOf(request.getUrl());
                // A login or logout page logs out instead of opening; returning true keeps the
                // WebView from loading it.
                if(!urlCheck(url)){
                    webview.stopLoading();
                    return true;
                }

                // The comparison is an exact string match, so a URL that differs from the start
                // URL only by a trailing slash or a query is still opened in WebViewActivity.
                // Returning true keeps this WebView on its current page.
                if(!url.equals(getArguments().getString(URL))){
                    startArrowWebView(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Repeats the checks for page starts that do not pass through
                // shouldOverrideUrlLoading, such as loadUrl and reload; urlCheck also logs out
                // here when it matches.
                if(urlCheck(url)){
                    if(!url.equals(getArguments().getString(URL))){
                        startArrowWebView(url);
                    }
                    if(url.equals(getArguments().getString(URL))){
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("掲示板");
                    }
                    // onPageFinished hides this overlay again but does not touch progressBar.
                    rootView.findViewById(R.id.frameLayoutLoading).setVisibility(View.VISIBLE);
                    ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                }else{
                    webview.stopLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rootView.findViewById(R.id.frameLayoutLoading).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);

        if(StringUtils.isNotBlank(getArguments().getString(URL))) {
            url = getArguments().getString(URL);
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }

    // Login/logout pages end the session instead of being shown
    private boolean urlCheck(String targetUrl){
        // This is a substring match, so a URL carrying either address anywhere, for example inside
        // a query parameter, counts as a match. Each matching call triggers logout again.
        if(targetUrl.contains("https://app.example/login")  || targetUrl.contains("https://app.example/logout")){
            ((NavigationActivity) getActivity()).logout();
            return false;
        }
        return true;
    }

    private void startArrowWebView(String url){
        // Stops the current load in this WebView before handing the URL to WebViewActivity through
        // its newIntent factory.
        webview.stopLoading();
        Intent intent = WebViewActivity.newIntent(getActivity(), url);
        startActivity(intent);
    }
}
