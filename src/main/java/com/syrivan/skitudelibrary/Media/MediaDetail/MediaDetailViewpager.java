/*
 * Fragment that shows the webcam pages in a swipeable pager with a circle indicator, opening at
 * the position given in its arguments. The inflated view is cached in a field, so later
 * onCreateView calls return the same tree without building a new adapter or reading the arguments
 * again.
 */
package com.syrivan.skitudelibrary.Media.MediaDetail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;

public class MediaDetailViewpager extends BratadexFragment {
	ViewPager pager;
	int postionClicked;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		if (view == null) {

			Bundle b = this.getArguments();
			if (b != null) {
				// With no arguments or no "postionClicked" key the value stays 0, which opens the
				// first page.
				postionClicked = b.getInt("postionClicked", 0);

			}

			view = inflater.inflate(R.layout.media_detail_viewpager, container,
					false);

			pager = (ViewPager) view.findViewById(R.id.pager);
			// Uses the child fragment manager, so the page fragments are nested in this fragment
			// rather than in the activity.
			pager.setAdapter(new MediaDetailViewPagerAdapter(
					getChildFragmentManager(), postionClicked, getString(R.string.LAB_WEBCAMS)));

			CirclePageIndicator indicator = (CirclePageIndicator) view
					.findViewById(R.id.indicator);
			indicator.setViewPager(pager);

			// Must come after setViewPager, since only then is the indicator bound to the pager.
			indicator.setCurrentItem(postionClicked);

		}
		return view;
	}

}
