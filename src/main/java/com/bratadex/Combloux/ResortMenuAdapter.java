/*
 * Resort menu adapter that adds no behaviour and only forwards its arguments to
 * CoorpResortMenuAdapter.
 */
package com.bratadex.Combloux;

import android.app.FragmentManager;
import android.content.Context;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuAdapter;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuItem;

import java.util.ArrayList;

public class ResortMenuAdapter extends CoorpResortMenuAdapter {

	/**
	 * ResortMenu builds this with the season menu items, banners, screen width and fragment
	 * manager.
	 */
	public ResortMenuAdapter(Context context, ArrayList<CoorpResortMenuItem> objects, ArrayList<BannerItem> banners, int screenWidth, FragmentManager fm) {
		super(context, objects, banners, screenWidth, fm);
	}

}
