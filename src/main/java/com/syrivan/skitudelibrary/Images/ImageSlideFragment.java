/*
 * Builds one page of the viewer from its arguments the first time onCreateView runs and returns
 * the same view on later calls. The picture comes from the file behind "imageUrl" when that is a
 * local path or file Uri, otherwise from "imageUrl" or, if that is empty, "imageThumbUrl". Place,
 * date and author use FullScreenFragment.setInfoText, and deletion reuses its confirmDelete, which
 * removes the file and its geophotos queue row together.
 */
package com.syrivan.skitudelibrary.Images;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;

/**
 * One page of the photo viewer (ScreenSlidePagerFragment): the photo with its place, date and
 * author. The user's own photos still waiting on the phone can be deleted here; the gallery then
 * gets { Result: "OK", type: "photo" } through "receiver" with "ResultCode" (17) and the viewer
 * closes.
 */
public class ImageSlideFragment extends BratadexFragment {

    /**
     * Kept across onCreateView calls, so a second call returns the built view without reading the
     * arguments again.
     */
    private View view;
    private String imageUrl;
    private String imageThumbUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            final Bundle args = getArguments() != null ? getArguments() : new Bundle();
            imageUrl = args.getString("imageUrl");
            imageThumbUrl = args.getString("imageThumbUrl");

            view = inflater.inflate(R.layout.full_screen_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_full);

            // Null for web addresses and for files no longer on the phone; in both cases the
            // delete button stays hidden.
            File localFile = FullScreenFragment.getLocalFile(imageUrl);
            if (localFile != null) {
                Glide.with(this).load(localFile).into(imageView);
            } else {
                String url = (imageUrl != null && !imageUrl.isEmpty()) ? imageUrl : imageThumbUrl;
                if (url != null && !url.isEmpty()) {
                    Glide.with(this).load(url).into(imageView);
                }
            }

            // The location already carries the date when the gallery knew the place.
            String location = args.getString("location", "");
            FullScreenFragment.setInfoText(view, R.id.text_image_location, location);
            // An empty location shows the separate date; with a location the date view gets "" and
            // setInfoText hides it.
            FullScreenFragment.setInfoText(view, R.id.text_image_date, location.isEmpty() ? args.getString("date", "") : "");
            FullScreenFragment.setInfoText(view, R.id.text_image_username, args.getString("username", ""));

            View deleteButton = view.findViewById(R.id.button_delete_image);
            // Deletion needs both the caller's isOwnFoto flag and a file still on the phone; an
            // uploaded photo has no local file.
            if (args.getBoolean("isOwnFoto", false) && localFile != null) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FullScreenFragment.confirmDelete(activity, imageUrl, new Runnable() {
                            @Override
                            public void run() {
                                // The receiver is read at click time from the same arguments;
                                // without one the photo is still deleted but no one is told.
                                DetachableResultReceiver receiver = args.getParcelable("receiver");
                                if (receiver != null) {
                                    Bundle result = new Bundle();
                                    result.putString("Result", "OK");
                                    result.putString("type", "photo");
                                    // Without "ResultCode" in the arguments the code 17 is used,
                                    // whereas FullScreenFragment falls back to Activity.RESULT_OK.
                                    receiver.send(args.getInt("ResultCode", FullScreenFragment.RESULT_CODE_DELETED), result);
                                }
                                // Closes the whole viewer, which holds this page.
                                popBackStack();
                            }
                        });
                    }
                });
            }
            // Fonts are applied once, when the view is first built.
            Utils.setFontToViewOpenSansRegular(context, view);
        }
        return view;
    }
}
