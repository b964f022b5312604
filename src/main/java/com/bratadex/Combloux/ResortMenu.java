package com.bratadex.Combloux;

import android.content.Context;
import android.content.res.Resources;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Menu.CoorpMainResortMenu;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuItem;

import java.util.ArrayList;

/**
 * Classe del panell del Menu general del Resort
 */
public class ResortMenu extends CoorpMainResortMenu {

	/**
	 * Chooses menu items by season and whether a banner slot is needed.
	 */
	@Override
	protected ArrayList<CoorpResortMenuItem> creteSeasonMenu(String season, boolean hasBanner, Resources res, Context context) {
		return menuHelper.getMainResortMenuList(season, hasBanner, res, context);
	}

	/*
	 * Funció que s'encarrega de crear l'Adapter del Menu amb les dades corresponents
	 */
	@Override
	public void setResortMenuAdapter() {
		// Season is read from preferences each time, defaulting to "winter" when none is stored;
		// changing it takes effect only when this is called again.
		adapter = new ResortMenuAdapter(activity, 
				creteSeasonMenu(
						SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter"),
						hasBanner,
						res,
						context),
						bannerArray,
						screenWidth,
                        mainFM);
	}
}
