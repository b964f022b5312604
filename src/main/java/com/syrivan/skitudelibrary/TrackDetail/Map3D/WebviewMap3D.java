package com.syrivan.skitudelibrary.TrackDetail.Map3D;

import android.os.Bundle;

import com.syrivan.skitudelibrary.WebviewGeneral;

/**
 * 3D tab of the track detail: the track's "map3d_url" page in a WebView. It lives inside the tab
 * pager, so it keeps the detail screen's title and, with "sendWebViewCallback" false, leaves the
 * host's Up handling alone. The 3D viewer works by dragging, so every link stays inside.
 */
public class WebviewMap3D extends WebviewGeneral {

    private int resortId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // 0 when the argument is missing.
            resortId = args.getInt("resort_id", 0);
        }
        // Set after super.onCreate, so it overrides whatever the base class set there.
        openInApp = true;
        // The resort of the track goes with the analytics hit, as the extra dimension.
        if (thirdDimension == null || thirdDimension.isEmpty()) {
            // With no resort_id argument, this sends "0".
            thirdDimension = String.valueOf(resortId);
        }
    }

    @Override
    protected void setScreenTitle() {
        // The tab shares the screen with the other track tabs, which own the title.
    }
}
