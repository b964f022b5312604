/*
 * Builds one welcome page per item from the list returned by Globalvariables.getWelcomeSlides().
 * Each page inflates the item's own layout, gives the title and subtitle an asset typeface, and
 * loads the background image through Glide without animation. The text depends on position: the
 * first page's title gets the legal name appended, and the last page shows no text. The inflated
 * layout itself is the page key, which is why isViewFromObject compares identity and destroyItem
 * removes it directly.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CoorpPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<CoorpWelcomeItem> welcomeSlides;

    public CoorpPagerAdapter(Context context) {
        this.mContext = context;
        welcomeSlides = Globalvariables.getWelcomeSlides();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        CoorpWelcomeItem item = welcomeSlides.get(position);
        // Inflated with attachToRoot false and added explicitly below, so the container receives
        // the layout exactly once.
        ViewGroup layout = (ViewGroup) LayoutInflater
                .from(mContext)
                .inflate(item.getLayoutResId(), container, false);
        container.addView(layout);
        TextView mTitle = (TextView) layout.findViewById(R.id.slide_title);
        Typeface openSansType = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
        mTitle.setTypeface(openSansType);
        TextView mSubtitle = (TextView) layout.findViewById(R.id.slide_subtitle);
        mSubtitle.setTypeface(openSansType);
        ImageView mImg = (ImageView) layout.findViewById(R.id.background);
        Glide.with(mContext).load(item.getmImageResId()).apply(new RequestOptions().dontAnimate()).into(mImg);
        mTitle.setText(item.getTitleResId());
        mSubtitle.setText(item.getmSubtitleResId());

        // The last-page test comes first, so with a single slide that page is blanked rather than
        // given the legal name. With three slides, position 2 shows no text, position 0 shows its
        // title plus a space plus the legal name, and position 1 shows its title and subtitle.
        if (position == getCount() - 1) {
            mSubtitle.setText("");
            mTitle.setText("");
        } else if (position == 0) {
            mTitle.setText(mContext.getString(item.getTitleResId()) + " " + mContext.getString(R.string.legal_name));
            mSubtitle.setText("");
        } else {
            mTitle.setText(item.getTitleResId());
            mSubtitle.setText(item.getmSubtitleResId());
        }

        return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return welcomeSlides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses only the item's title resource, without the legal-name suffix that page 0 displays.
        return mContext.getString(welcomeSlides.get(position).getTitleResId());
    }

}
