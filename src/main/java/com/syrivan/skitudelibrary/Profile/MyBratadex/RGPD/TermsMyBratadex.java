/*
 * Shows the usage-conditions page in a WebView and sets the activity title in place of the
 * layout's own top bar. The title depends on the legal_name resource. The page address comes from
 * getPolicy, which fills a stored format string with the current language. An empty address leaves
 * the WebView blank.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

public class TermsMyBratadex extends BratadexFragment {

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_terms, container, false);

        RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.topbar);
        toolbar.setVisibility(View.GONE);

        // The title depends on whether the legal_name resource is exactly "Bratadex", which lets
        // branded builds get a different label.
        if (getString(R.string.legal_name).equals("Bratadex")) {
            activity.setTitle(getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_BRATADEX));
        } else {
            activity.setTitle(getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_APP));
        }

        WebView wv = (WebView) view.findViewById(R.id.webview);

        final String url = getPolicy();
        // getPolicy gives an empty string when no format is stored, and this check then skips
        // loading altogether.
        if (url != null && !url.isEmpty()) {
            wv.loadUrl(url);
        }

        return view;
    }

    /**
     * The stored value is used as a format pattern with the language as its only argument. For
     * example, a pattern ending in %s with lang es yields that address ending in es. A pattern
     * without a placeholder comes back unchanged.
     */
    public String getPolicy() {
        String lang = Utils.getLang(activity);

        String usageConditionsUrlFragment = SharedPreferencesHelper.getInstance(activity).getString("usageConditionsBratadexURL", "");

        return String.format(usageConditionsUrlFragment, lang);
    }
}
