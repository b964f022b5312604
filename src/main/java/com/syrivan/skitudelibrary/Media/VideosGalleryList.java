/*
 * Fragment listing videos read from the local RTDATA database for the current season mode and
 * language, and opening a video's URL in another app when its row is tapped. onCreate starts with
 * an empty list, and onCreateView builds the view once and caches it in the view field, so later
 * calls return it without querying again. When the videos table is missing or yields no rows, a
 * placeholder layout with the no-videos message is cached instead. configureRecyclerView gives the
 * same list to the MediaAdapter and to the click listener, so a clicked position indexes the item
 * that row shows.
 */
package com.syrivan.skitudelibrary.Media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

public class VideosGalleryList extends BratadexFragment {
    protected ArrayList<MediaItem> arrayVideos;
    protected RecyclerView llistaVideos;
    private View view;

    private static final int VIDEOS_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        checkConnectionQuality = true;
        super.onCreate(savedInstanceState);
        arrayVideos = new ArrayList<MediaItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls reuse the cached view, including a
        // cached placeholder.
        if (view == null) {
            view = inflater.inflate(R.layout.video_gallery, container, false);
            llistaVideos = (RecyclerView) view.findViewById(R.id.recycler_videos);
            sendScreenNameToAnalytics("Content - Videos");

            Bundle args = getArguments();
            String title = "";
            // Without arguments fall back to the default title
            if (args == null) {
                title = getResources().getString(R.string.SN_VIDEOS);
            } else {
                title = args.getString("title");
            }
            getActivity().setTitle(title);
            // The table is checked first so getVideos is only called when the videos table exists.
            boolean tableVideos = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext()).existTableInRTDATA("videos");
            if(tableVideos) {
                // Falls back to "winter" when no season mode has been stored.
                String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");
                arrayVideos = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext()).getVideos(seasonMode, Utils.getLang(getActivity()));
                if (!arrayVideos.isEmpty()) {
                    configureRecyclerView(arrayVideos);
                } else {
                    // Replaces the view reference with the placeholder, so the placeholder is what
                    // gets cached and returned from then on.
                    view = inflater.inflate(R.layout.placeholder, container, false);
                    TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
                    placeholder.setText(getString(R.string.LAB_PLACEHOLDER_NO_VIDEOS));
                }
            } else {
                view = inflater.inflate(R.layout.placeholder, container, false);
                TextView placeholder = (TextView) view.findViewById(R.id.placeholder_text);
                placeholder.setText(getString(R.string.LAB_PLACEHOLDER_NO_VIDEOS));
            }
        }
        return view;
    }

    /**
     * Configure the RecyclerView
     *
     * @param videos: array with the videos
     */

    protected void configureRecyclerView(final ArrayList<MediaItem> videos) {
        // The "video" type selects the video binding in MediaAdapter, which picks a photo or play
        // icon per item.
        MediaAdapter adapter = new MediaAdapter(getActivity(), videos,"video");
        // Row content does not change the RecyclerView's own size, which lets it skip full
        // relayouts on adapter changes.
        llistaVideos.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llistaVideos.setLayoutManager(llm);
        llistaVideos.setAdapter(adapter);
        ItemClickSupport.addTo(llistaVideos).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The URL is opened with ACTION_VIEW only when it is present; a link that no
                // installed app can open is ignored.
                String url = videos.get(position).getUrl();
                if (url == null) {
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
