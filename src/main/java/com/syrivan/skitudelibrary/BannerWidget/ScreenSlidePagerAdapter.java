/*
 * Supplies banner pages to a ViewPager. Each page is a layout inflated per position, with the
 * BannerItem's image loaded into it by Glide. Tapping a page opens the item's link in one of two
 * ways: in a WebviewGeneral fragment swapped into main_container, or in an outside app through an
 * ACTION_VIEW intent. The returned layout doubles as the page key that isViewFromObject compares
 * against.
 */
package com.syrivan.skitudelibrary.BannerWidget;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.WebviewGeneral;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ScreenSlidePagerAdapter extends PagerAdapter {


    private Context context;
    private ArrayList<BannerItem> bannerItemArray = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int numPages = 0;

    public ScreenSlidePagerAdapter(Context context, ArrayList<BannerItem> bannerItemArray, FragmentManager fragmentManager) {
        this.bannerItemArray = bannerItemArray;
        // The count is read once here, so later changes to the list's size do not change getCount.
        this.numPages = bannerItemArray.size();
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the page is attached explicitly by addView below, while the
        // container still supplies its layout params.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.screen_slide_page_banner, collection, false);
        ImageView imageView = layout.findViewById(R.id.imageView);
        // Declared final so the click listener can capture the item for this position.
        final BannerItem bannerItem = bannerItemArray.get(position);
        String url = bannerItem.getImage();

        Glide.with(context).load(url).into(imageView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = bannerItem.getUrl();
                boolean showInApp = bannerItem.isShowInApp();
                // A null or empty link makes the tap do nothing.
                if (url != null && !url.isEmpty()) {
                    if (showInApp) {
                        Bundle args = new Bundle();
                        // The link is passed under both "url" and "thirdDimension", and the title
                        // comes from the global resort name.
                        args.putString("url", url);
                        args.putString("title", Globalvariables.getResortName());
                        args.putString("screenName", "External - Banner");
                        args.putString("thirdDimension", url);
                        args.putBoolean("openInApp", true);
                        WebviewGeneral webviewFragment = new WebviewGeneral();
                        webviewFragment.setArguments(args);

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.main_container, webviewFragment, "bannerWebview");
                        // The back-stack entry lets Back return to the screen holding the banner.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets startActivity succeed even when the view's context is not
                        // an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(url));
                        v.getContext().startActivity(i);
                    }
                }
            }
        });

        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "pageTitle";
    }

    @Override
    public int getCount() {
        return numPages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very layout it added.
        return view == object;
    }

    public interface OnItemClick {
        void onClick(BannerItem item, View v);
    }
}
