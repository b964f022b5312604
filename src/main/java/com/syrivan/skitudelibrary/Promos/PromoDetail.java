/*
 * Fills a promotion detail screen from the PromosItem handed over before the view is created.
 * onCreateView inflates and fills the layout only on its first call and keeps it in a field, so
 * later calls return the same view and only reset the title. fillPromo writes each field, and the
 * helpers hide any view whose text is null, empty or the literal "null". The web and coupon
 * buttons log an analytics event and then open their link in a tab tinted with the season's
 * primary colour.
 */
package com.syrivan.skitudelibrary.Promos;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * One promotion in full: picture, shop, price or slogan, availability, description and
 * conditions, and buttons for the promotion's web page and coupon. PromosList hands the item over
 * with setPromosItem before the fragment is shown.
 */
public class PromoDetail extends BratadexFragment {

    /**
     * Kept across onCreateView calls so that the layout is built and filled once per fragment
     * instance.
     */
    private View view;
    /**
     * Null until setPromosItem is called; onCreateView treats null as nothing to show.
     */
    private PromosItem promosItem;

    public void setPromosItem(PromosItem promosItem) {
        this.promosItem = promosItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Stores - Shop Promo Detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; a view cached while promosItem was null is returned
        // unfilled on later calls.
        if (view == null) {
            view = inflater.inflate(R.layout.promo_detail, container, false);
            // The item is only held in a field, so after the system recreates the screen there is
            // nothing to show and the list is shown again.
            if (promosItem == null) {
                popBackStack();
                return view;
            }
            fillPromo();
            Utils.setFontToViewOpenSansRegular(context, view);
        }
        // Set on every call, so the title comes back when the screen is shown again from the back
        // stack.
        if (promosItem != null) {
            activity.setTitle(promosItem.titulo);
        }
        return view;
    }

    private void fillPromo() {
        ImageView image = (ImageView) view.findViewById(R.id.image_promo);
        // The large picture first, the list picture as fallback.
        String picture = notEmpty(promosItem.foto) ? promosItem.foto : promosItem.foto2;
        if (notEmpty(picture)) {
            Glide.with(context).load(picture).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.titol_promo)).setText(promosItem.titulo);
        setTextOrHide(R.id.establiment_promo, promosItem.nomEstabliment);

        TextView slogan = (TextView) view.findViewById(R.id.slogan_preudescompte);
        TextView price = (TextView) view.findViewById(R.id.preu);
        // Same rule as the list row: type "0" is a price offer, anything else a text offer.
        if (promosItem.tipo != null && promosItem.tipo.equals("0")) {
            // The discount goes in the slogan view and the price in its own view, each with a euro
            // sign appended: descuento "15" shows "15€".
            slogan.setText(promosItem.descuento + "€");
            price.setText(promosItem.precio + "€");
        } else {
            slogan.setText(promosItem.slogan);
            price.setVisibility(View.GONE);
        }

        TextView available = (TextView) view.findViewById(R.id.textViewAvailable);
        // fechafinal is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as day, short month
        // and year after the LAB_AVAILABLE label.
        if (notEmpty(promosItem.fechafinal)) {
            available.setText(getString(R.string.LAB_AVAILABLE) + " " + DateAndTimeHelper.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", promosItem.fechafinal));
        } else {
            available.setVisibility(View.GONE);
        }

        setHtmlOrHide(R.id.promo_description, promosItem.descripcion);
        setHtmlOrHide(R.id.promo_conditions, promosItem.condiciones);
        // This code only ever shows the conditions heading and never hides it.
        if (notEmpty(promosItem.condiciones)) {
            view.findViewById(R.id.promo_conditions_title).setVisibility(View.VISIBLE);
        }

        setLinkButton(R.id.promo_button_web, promosItem.url, "View promotion web");
        setLinkButton(R.id.promo_button_coupon, promosItem.url_coupon, "View promotion coupon");
    }

    /**
     * A button whose URL fails notEmpty is hidden and gets no listener.
     */
    private void setLinkButton(int buttonId, final String url, final String analyticsAction) {
        Button button = (Button) view.findViewById(buttonId);
        if (!notEmpty(url)) {
            button.setVisibility(View.GONE);
            return;
        }
        // Any seasonMode other than "summer", including a missing one, which defaults to "winter",
        // uses the standard primary colour.
        String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
        // Resolved when the button is set up rather than on click, so a season change while the
        // screen is open does not recolour the tab.
        final int color = ContextCompat.getColor(context, seasonMode.equals("summer") ? R.color.primary_color_summer : R.color.primary_color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the tab opens, with the promotion title as its label.
                sendEventToAnalytics("Promotions", analyticsAction, promosItem.titulo);
                startChromeTabWebView(url, color);
            }
        });
    }

    private void setTextOrHide(int textId, String text) {
        TextView textView = (TextView) view.findViewById(textId);
        if (notEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Descriptions and conditions may carry simple HTML markup.
     */
    private void setHtmlOrHide(int textId, String html) {
        TextView textView = (TextView) view.findViewById(textId);
        if (notEmpty(html)) {
            textView.setText(Html.fromHtml(html));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The literal string "null" counts as empty as well, so a field that holds that text is hidden
     * just like a missing one.
     */
    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty() && !s.equals("null");
    }
}
