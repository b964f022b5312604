/*
 * Feeds a pager with one page per WelcomePagerEnum constant, in declaration order. instantiateItem
 * inflates the constant's layout into the container, loads its background through Glide with
 * animation off, and sets the title and subtitle; destroyItem removes that same view. The inflated
 * layout is itself the key object, which is why isViewFromObject compares by identity.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class WelcomePagerAdapter extends PagerAdapter {
    private Context mContext;

    public WelcomePagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // position indexes values() directly, so it must lie between 0 and getCount() minus 1.
        WelcomePagerEnum customPagerEnum = WelcomePagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
        collection.addView(layout);

        TextView titleTextView = (TextView) layout.findViewById(R.id.slide_title);
        TextView subTitleTextView = (TextView) layout.findViewById(R.id.slide_subtitle);

        ImageView backgroundImageView = (ImageView) layout.findViewById(R.id.background);

        Glide.with(mContext).load(customPagerEnum.getmImageResId()).apply(new RequestOptions().dontAnimate()).into(backgroundImageView);

        titleTextView.setText(customPagerEnum.getTitleResId());
        subTitleTextView.setText(customPagerEnum.getmSubtitleResId());

        // White-label builds, where legal_name is not "Bratadex", replace the first page with a
        // welcome plus the brand name and no subtitle.
        if (position==0 && !mContext.getString(R.string.legal_name).equals("Bratadex")) {
            titleTextView.setText(mContext.getString(R.string.LAB_BRATADEX_WELCOME)+" "+mContext.getString(R.string.legal_name));
            subTitleTextView.setText("");
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return WelcomePagerEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the added view itself, so identity is the correct match.
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        WelcomePagerEnum customPagerEnum = WelcomePagerEnum.values()[position];
        // This returns the enum title even for page 0, where instantiateItem may show the
        // welcome-plus-brand text instead.
        return mContext.getString(customPagerEnum.getTitleResId());
    }

}
