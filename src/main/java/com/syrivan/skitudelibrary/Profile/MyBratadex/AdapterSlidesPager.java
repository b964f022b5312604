/*
 * Feeds a ViewPager one inflated page per CoorpWelcomeItem in the list. Each page shows the item's
 * title and subtitle string resources in the OpenSans font, and shows the logo image only on the
 * first page. Pages are added to the container when created and removed when the pager drops them.
 * A page is matched to its key by identity, because instantiateItem returns the page view itself
 * as the key.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;

import java.util.ArrayList;

public class AdapterSlidesPager extends PagerAdapter {

    Context mContext;
    LayoutInflater inflater;
    ArrayList<CoorpWelcomeItem> slides;


    public AdapterSlidesPager(Context context, ArrayList<CoorpWelcomeItem> slides) {
        mContext = context;
        this.slides = slides;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return slides.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the page is added to the container once,
        // explicitly, after it has been filled in.
        View page = inflater.inflate(R.layout.item_pager_detail, container, false);

        CoorpWelcomeItem item = slides.get(position);
        ImageView mImageView = (ImageView) page.findViewById(R.id.image_logo);
        TextView mTextView1 = (TextView) page.findViewById(R.id.title);
        TextView mTextView2 = (TextView) page.findViewById(R.id.description);

        // Position 0 shows the logo; every later position hides it with GONE, so the image takes
        // no layout space there.
        if (position==0) {
            mImageView.setVisibility(View.VISIBLE);
        }else{
            mImageView.setVisibility(View.GONE);
        }

        mTextView1.setText(mContext.getString(item.getTitleResId()));
        mTextView2.setText(mContext.getString(item.getmSubtitleResId()));

        Utils.setFontToView(mContext,page,"fonts/OpenSans-Regular.ttf");
        // Add the page to the container
        container.addView(page);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page root returned by instantiateItem, cast to the RelativeLayout
        // type of that layout's root.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem uses the page view as its own key.
        return arg0 == arg1;
    }

}
