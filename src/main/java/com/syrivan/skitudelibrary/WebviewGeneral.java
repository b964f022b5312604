package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrivan.skitudelibrary.AdsBratadex.AdsBratadex;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * Shows the "url" argument in a WebView. The page itself always loads here; links tapped inside it
 * stay in the WebView when "openInApp" is set and open in an outside viewer otherwise. While it is
 * shown the host is told through WebViewCallback, so Up goes back in the page history first.
 */
public class WebviewGeneral extends BratadexFragment {

    protected View view;
    protected WebView webView;
    protected ProgressBar progressBar;

    protected String url = "";
    protected String title = "";
    protected String screenName = "";
    protected String screenNameDetail = "";
    protected String thirdDimension = "";
    protected boolean openInApp = false;
    protected boolean showLoading = true;
    protected boolean showAds = false;
    protected boolean sendWebViewCallback = true;
    /**
     * Stays false until the first onPageFinished. Until then, web links load here even with
     * openInApp off, so redirects of the first page are kept. It is never reset.
     */
    private boolean initialPageLoaded = false;

    private WebViewCallback webViewCallback;
    private AdsBratadex adsBratadex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both are optional: a host without them gets no callbacks and no banner.
        if (activity instanceof WebViewCallback) {
            webViewCallback = (WebViewCallback) activity;
        }
        if (activity instanceof AdsBratadex) {
            adsBratadex = (AdsBratadex) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url", "");
            title = args.getString("title", "");
            screenName = args.getString("screenName", "");
            screenNameDetail = args.getString("screenNameDetail", "");
            thirdDimension = args.getString("thirdDimension", "");
            openInApp = args.getBoolean("openInApp", false);
            showLoading = args.getBoolean("showLoading", true);
            showAds = args.getBoolean("showAdsBratadex", false);
            sendWebViewCallback = args.getBoolean("sendWebViewCallback", true);
        }
        if (url == null) {
            url = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across back-stack returns, so the page and its history survive.
        if (view == null) {
            view = inflater.inflate(R.layout.page, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            webView = (WebView) view.findViewById(R.id.webView);
            setWebview();

            if (screenName != null && !screenName.isEmpty()) {
                if (thirdDimension != null && !thirdDimension.isEmpty()) {
                    sendScreenNameToAnalytics(screenName, thirdDimension);
                } else {
                    sendScreenNameToAnalytics(screenName);
                }
            }

            // The toast only warns; the page is still requested.
            if (!Utils.isInternetActive(context)) {
                Toast.makeText(activity, R.string.GUA_INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
            }
            // A URL that is not http or https (the deep-link check turns it into "") loads nothing.
            if (!url.isEmpty()) {
                webView.loadUrl(url);
            }
        }

        // Runs on every view creation, so the title is restored on back-stack returns too.
        setScreenTitle();

        // Inside a pager (webcams) only the page on screen handles the banner, so pages dropped
        // while swiping leave it alone.
        if (showAds && adsBratadex != null && getUserVisibleHint()) {
            adsBratadex.showAdsBratadex();
        }
        return view;
    }

    /**
     * An empty title leaves the current one, so pages opened from links keep their caller's title.
     */
    protected void setScreenTitle() {
        if (title != null && !title.isEmpty()) {
            activity.setTitle(title);
        }
    }

    protected void setWebview() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (showLoading && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set for any finished page, including one that failed to load.
                initialPageLoaded = true;
                // Hidden even when showLoading is false, since the bar may be visible from the
                // layout.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                boolean isWeb = link.startsWith("http://") || link.startsWith("https://");
                if (isWeb && openInApp) {
                    // Pages opened from a list (events, news...) report their detail screen.
                    if (screenNameDetail != null && !screenNameDetail.isEmpty() && isFragmentActive) {
                        sendScreenNameToAnalytics(screenNameDetail);
                    }
                    return false;
                }
                // Redirects of the page given in "url" still load here.
                if (isWeb && !initialPageLoaded) {
                    return false;
                }
                // Links outside the app, and mailto:, tel: and similar, go to whatever handles them.
                openOutside(link);
                return true;
            }
        });
    }

    protected void openOutside(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; other errors from startActivity propagate.
            Toast.makeText(activity, R.string.rss_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Only the page the user sees reports open and close, so hidden pager pages send nothing.
        if (sendWebViewCallback && webViewCallback != null && getUserVisibleHint()) {
            webViewCallback.onOpenWebview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        if (sendWebViewCallback && webViewCallback != null && getUserVisibleHint()) {
            webViewCallback.onCloseWebview();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal uses the same conditions as showing in onCreateView.
        if (showAds && adsBratadex != null && getUserVisibleHint()) {
            adsBratadex.removeAdsSktiude();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here, not in onDestroyView, because the view is kept across
        // back-stack returns. Clearing view then makes a recreated fragment inflate afresh.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        view = null;
    }

    /**
     * Up walks back through the page history first; the host skips its own pop while a web view
     * is showing, so the last step pops this screen here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (mainFM.getBackStackEntryCount() > 0) {
                // With an empty back stack, Up is still consumed and does nothing.
                mainFM.popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean customOnBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Once the page history is exhausted, back is handled as on any other screen.
        return super.customOnBackPressed();
    }
}
