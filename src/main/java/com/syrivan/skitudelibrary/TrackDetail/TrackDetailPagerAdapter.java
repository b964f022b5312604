/*
 * Creates the pages of the track detail pager, giving each one the same track id, resort id,
 * result receiver and own-profile flag. Position 0 is always the TrackDetail page. Position 1 is
 * the photo gallery when hasPhotos is set, and otherwise the 3D map web view. Position 2 exists
 * only with photos and then holds the 3D web view. The page count is whatever the caller passes
 * in, so it has to match these rules.
 */
package com.syrivan.skitudelibrary.TrackDetail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.TrackDetail.Gallery.TrackGallery;
import com.syrivan.skitudelibrary.TrackDetail.Map3D.WebviewMap3D;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;

public class TrackDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Returned unchanged by getCount, so the pager asks only for positions 0 to numTabs-1.
     */
    private int numTabs;
    String idTrack;
    FragmentManager mainFM;
    int resortID;
    protected DetachableResultReceiver mReceiver;
    private String urlMap3D = "";
    private boolean hasPhotos = false;
    private boolean isOwnProfile = false;

    public TrackDetailPagerAdapter(FragmentManager mainFM, String idTrack, DetachableResultReceiver mReceiver, int resortID, boolean hasPhotos, String urlMap3D, int numTabs, boolean isOwnProfile) {
        super(mainFM);
        this.idTrack = idTrack;
        this.mainFM = mainFM;
        this.mReceiver = mReceiver;
        this.resortID = resortID;
        this.urlMap3D = urlMap3D;
        this.hasPhotos = hasPhotos;
        this.numTabs = numTabs;
        this.isOwnProfile = isOwnProfile;
    }

    @Override
    public Fragment getItem(int i) {
        BratadexFragment fragment = null;
        Bundle args = null;

        switch (i) {
            case 0:
                // DETALLS
                args = new Bundle();

                args.putString("track_id", idTrack);
                args.putInt("resort_id", resortID);
                args.putParcelable("receiver", mReceiver);
                args.putBoolean("isOwnProfile", isOwnProfile);

                // The detail page sends its delete result back through mReceiver with code 17,
                // which lets the receiver tell it apart.
                args.putInt("ResultCode", 17);

                fragment = new TrackDetail();
                fragment.setArguments(args);
                break;
            case 1:
                // Photos shift the layout. With photos the gallery is at 1 and 3D at 2; without
                // photos 3D moves to 1.
                if (hasPhotos) {
                    // GALLERY
                    args = new Bundle();
                    args.putString("track_id", idTrack);
                    args.putInt("resort_id", resortID);
                    args.putParcelable("receiver", mReceiver);
                    args.putBoolean("isOwnProfile", isOwnProfile);

                    fragment = new TrackGallery();
                    fragment.setArguments(args);
                    break;
                } else {
                    // WEB VIEW MODELO 3D
                    args = new Bundle();
                    args.putString("track_id", idTrack);
                    args.putInt("resort_id", resortID);
                    args.putParcelable("receiver", mReceiver);
                    args.putBoolean("isOwnProfile", isOwnProfile);
                    // The web view gets a screen name, the 3D URL and flags that open it inside
                    // the app without a web-view callback.
                    args.putString("screenName", "Content - Mapa 3D");
                    args.putString("url", urlMap3D);
                    args.putBoolean("openInApp", true);
                    args.putBoolean("sendWebViewCallback", false);

                    fragment = new WebviewMap3D();
                    fragment.setArguments(args);
                    break;
                }
            // Without photos there is no third page, so the fragment stays null here.
            case 2:
                if (hasPhotos) {
                    // WEB VIEW MODELO 3D
                    args = new Bundle();
                    args.putString("track_id", idTrack);
                    args.putInt("resort_id", resortID);
                    args.putParcelable("receiver", mReceiver);
                    args.putBoolean("isOwnProfile", isOwnProfile);
                    args.putString("screenName", "Content - Mapa 3D");
                    args.putString("url", urlMap3D);
                    args.putBoolean("openInApp", true);
                    args.putBoolean("sendWebViewCallback", false);

                    fragment = new WebviewMap3D();
                    fragment.setArguments(args);
                }
                break;
        }
        // Positions outside 0 to 2 match no case and return null.
        return fragment;
    }

    @Override
    public int getCount() {
        // For example, a count of 2 with hasPhotos false makes the pager use positions 0 (detail)
        // and 1 (3D).
        return numTabs;
    }
}
