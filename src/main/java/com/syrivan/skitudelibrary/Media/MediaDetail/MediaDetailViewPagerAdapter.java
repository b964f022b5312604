/*
 * Supplies the pages of a ViewPager, one per entry of the shared webcam list. Each page is a new
 * WebviewGeneral fragment whose arguments carry the common title, that entry's URL and two flags,
 * both set to true. As a FragmentStatePagerAdapter, it may drop pages that are far from the
 * current one and build them again later through getItem.
 */
package com.syrivan.skitudelibrary.Media.MediaDetail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Media.MediaItem;
import com.syrivan.skitudelibrary.WebviewGeneral;

import java.util.ArrayList;

public class MediaDetailViewPagerAdapter extends FragmentStatePagerAdapter {
	private int postionClicked;
	private Context mContext;

	String title = "";
	int positionAnt = -1;
	/**
	 * Read once, when the adapter is created; getCount and getItem both use this same list, so
	 * page index i always refers to entry i.
	 */
	private ArrayList<MediaItem> webcamArray = Globalvariables.getWebcamArray();

	public MediaDetailViewPagerAdapter(FragmentManager fm, int postion, String title) {
		super(fm);

		this.postionClicked = postion;
		this.title = title;

	}

	@Override
	public int getCount() {
		return webcamArray.size();
	}

	@Override
	public Fragment getItem(int i) {

		// A fresh fragment and Bundle are built on every call, because the pager asks again each
		// time a dropped page has to be shown.
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", webcamArray.get(i).getUrl());
        bundle.putBoolean("openInApp", true);
        bundle.putBoolean("showAdsBratadex", true);

		WebviewGeneral webViewGeneral = new WebviewGeneral();
		webViewGeneral.setArguments(bundle);

		return webViewGeneral;

	}
}
