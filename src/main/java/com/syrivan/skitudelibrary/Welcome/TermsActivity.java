/*
 * Shows the legal terms page. It sets a title chosen by comparing the legal_name resource with
 * Bratadex, then loads into a WebView the policy address that getPolicy builds from a stored
 * template and the current language.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;

public class TermsActivity extends WelcomesBaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);
        // Asigna su layout
        setContentView(R.layout.activity_terms);
        ButterKnife.bind(this);

        TextView titleView = (TextView)findViewById(R.id.title);

        // The title depends on whether the legal_name resource equals "Bratadex".
        if(getString(R.string.legal_name).equals("Bratadex"))
        {
            titleView.setText(getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_BRATADEX));
        }else {
            titleView.setText(getResources().getString(R.string.LAB_SETTINGS_ITEM_LEGAL_APP));
        }

        WebView webView = (WebView)findViewById(R.id.webview);


        String policyURL = getPolicy();

        // An empty stored template gives an empty address, and then nothing is loaded.
        if(policyURL != null && !policyURL.isEmpty())
        {
            webView.loadUrl(policyURL);
        }


    }


    public String getPolicy()
    {
        String url = "";

        String lang = Utils.getLang(this);

        SharedPreferencesHelper sphelper = SharedPreferencesHelper.getInstance(this);
        // The template comes from the helper's saved preferences under usageConditionsBratadexURL,
        // with an empty default.
        String urlPolicy = sphelper.getString("usageConditionsBratadexURL", "");

        // String.format puts the language code in place of %s, so a template ending in /%s/terms
        // with lang es gives /es/terms. A template with no specifier comes back unchanged.
        url = String.format(urlPolicy, lang);

        return url;
    }

}
