/*
 * Shows a stored HTML page in a WebView, or, when its arguments ask for it, hands a challenge to
 * the hosting activity instead. On a fresh inflation onCreateView copies the arguments into
 * fields. On every call it then either sets the title, reports the screen name and calls setData,
 * or calls openChallengeDetail. setData looks up the page language and HTML in the app-data
 * database and, if HTML is found, calls setWebview. setWebview routes each link click by marker
 * text in its URL. The view is kept in a field until onDestroyView clears it, so the arguments are
 * read again only after the view has been destroyed.
 */
package com.syrivan.skitudelibrary.Page;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syrivan.skitudelibrary.Challenges.ChallengeItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.facebook.FacebookSdk;

public class Page extends BratadexFragment {

    /**
     * Reused while non-null; reset in onDestroyView so the next onCreateView inflates again and
     * re-reads the arguments.
     */
    protected View view;
    protected String reference;
    protected String title;
    protected String description;
    private String lang;
    private ProgressBar progressBar;
    /**
     * Bundle.getString can replace this with null when the key is absent, hence the null check
     * before analytics.
     */
    private String screenName = "";
    /**
     * -1 means no challenge to open, but once a bundle is present getInt overwrites it, giving 0
     * when the key is missing.
     */
    private int id_challenge = -1;
    private boolean showChallengeDetail = false;
    /**
     * Decides whether an unmarked link loads inside this WebView or is handed to another app.
     */
    private boolean openInApp = false;

    /**
     * Stays null when the activity does not implement ChallangeListener; openChallengeDetail
     * checks for that.
     */
    public ChallangeListener mCallback;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // A failed cast is swallowed, leaving mCallback null, so challenge hand-off is
            // silently skipped.
            mCallback = (ChallangeListener) activity;

        } catch (ClassCastException e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read only here, so changes to them reach the fields only after a new
        // inflation.
        if (view == null) {

            Bundle bundle = getArguments();

            if (bundle != null) {

                reference = bundle.getString("reference");
                title = bundle.getString("title");
                screenName = bundle.getString("screenName");
                showChallengeDetail = bundle.getBoolean("showChallengeDetail");
                openInApp = bundle.getBoolean("openInApp");
                id_challenge = bundle.getInt("id_challenge");

            }

            // attachToRoot is false because the fragment framework attaches the returned view
            // itself.
            view = inflater.inflate(R.layout.page, container, false);

        }

        // Set the title
        if (!showChallengeDetail){

            activity.setTitle(title);

            if (screenName != null && !screenName.isEmpty()) {

                sendScreenNameToAnalytics(screenName);

            }

            // Set the config data
            setData();

        } else {

            // In this branch neither the title nor the WebView is set up.
            openChallengeDetail();

        }

        return view;

    }

    private void openChallengeDetail(){

        // The id is looked up only when the arguments supplied one.
        if (id_challenge != -1){

            DataBaseHelperAppData dbApp = DataBaseHelperAppData.getInstance(FacebookSdk.getApplicationContext());

            // The table is checked first so the query never runs against a database without
            // challenge data.
            if (dbApp.existTableInAppData("bratadex_challenges")) {

                String challengesLang = Utils.getLang(FacebookSdk.getApplicationContext());
                // The challenge is fetched in the device language; a null result skips the
                // hand-off.
                ChallengeItem item = dbApp.getPushChallenge(id_challenge, challengesLang);

                if (item != null){

                    int id = item.getId();

                    if (mCallback != null) {

                        // Evita que se vuelva a abrir el detalle del Challenge al recrear la vista
                        getArguments().putBoolean("showChallengeDetail", false);

                        // Passes the id read from the loaded item together with the item itself.
                        mCallback.openChallengeDetailWithId(id, item);

                    }


                }
            }

        }

    }

    /**
     * Needs view and description to be set; setData calls it only after finding non-empty HTML.
     */
    protected void setWebview() {

        // Kept in a field so the client callbacks below can show and hide it around each load.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        WebView br = (WebView) view.findViewById(R.id.webView);

        WebSettings webSettings = br.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        //Bratadex specific functionality begin
        br.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Markers are checked in this order, so a URL holding several markers takes the
                // first branch that matches, and all of them win over openInApp.
                if (url.contains("x_bratadex_push_page=false")) {
                    Log.i("tram", "x_bratadex_push_page=false");
                    // Returning false lets the WebView load the URL itself.
                    return false;
                } else if (url.contains("x_bratadex_push_page=true")) {
                    Log.i("tram", "x_bratadex_push_page=true");
                    // The URL opens in a new WebviewGeneral fragment with openInApp set, added to
                    // the back stack so Back returns here.
                    Bundle page = new Bundle();
                    page.putString("url",url);
                    page.putBoolean("openInApp",true);

                    WebviewGeneral fpage = new WebviewGeneral();
                    fpage.setArguments(page);

                    FragmentTransaction fT = mainFM.beginTransaction();
                    fT.replace(R.id.main_container,fpage, "fragmentWebviewDetail");
                    fT.addToBackStack(null);
                    fT.commit();

                    return true;
                } else if (url.contains("x_bratadex_external_page=true")) {
                    // External-marked links open through Utils in a browser activity, and this
                    // WebView does not load them.
                    Utils.startChromeActivity(url,activity);
                    return  true;
                }

                if (openInApp) {
                    Log.i("tram", "openInApp");
                    view.loadUrl(url);
                    return false;
                } else {
                    // ACTION_VIEW hands the URL to whichever app handles it, then the current
                    // activity finishes with no transition animation.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));

                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                    activity.finish();
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);

            }
        });
        //Bratadex specific functionality end

        br.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    }

    /**
     * Reads the page HTML for reference, preferring the stored pages language when there is one.
     */
    protected void setData() {

        DataBaseHelperAppData dbApp = DataBaseHelperAppData.getInstance(getActivity().getApplicationContext());

        if (dbApp.existTableInAppData("pages")) {

            // Recuperamos el idioma
            String query = QueryHelper.getPagesLangQuery();
            // Uses the context field from BratadexFragment, while the line above uses the
            // activity's application context.
            lang = DataBaseHelperAppData.getInstance(context).getPagesLang(query, context);

            if (lang != null && !lang.isEmpty()) {

                query = QueryHelper.getPagesDataWithLangQuery(reference, lang);

            } else {

                // A null or empty language falls back to the query without a language filter.
                query = QueryHelper.getPagesDataQuery(reference);

            }

            description = DataBaseHelperAppData.getInstance(context).getPageInfo(query);

            // With no HTML, setWebview is not called and the WebView stays empty.
            if (description != null && !description.isEmpty()) {

                setWebview();

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    public interface  ChallangeListener {

        void openChallengeDetailWithId(int idChallenge, ChallengeItem item);

    }


}
