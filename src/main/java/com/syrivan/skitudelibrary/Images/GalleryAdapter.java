/*
 * Binds a list of TimelineItem photos to RecyclerView cards, with one optional header row at
 * adapter position 0. Every bind turns an adapter position into a list index by subtracting one
 * when the header is shown. The click listener passes back raw adapter positions, so with a header
 * a click at position 3 means list index 2. The list methods take list indexes and change only the
 * backing list without notifying the RecyclerView, so the caller must call the adapter's notify
 * methods after them.
 */
package com.syrivan.skitudelibrary.Images;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.BratadexHeaderHolder;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos of BratadexGallery, one card each, below the brand header when showHeader is set.
 * Photos still on the phone show from their file, uploaded ones from their thumbnail URL. Like the
 * other list adapters, the list methods take list indexes and the click listener gets adapter
 * positions (header included).
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only position 0 gets TYPE_HEADER, and only when
     * showHeader is set.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final boolean showHeader;
    private final int screenWidth;
    private final String username;
    /**
     * Backing list, indexed without the header; with the header the item count is its size plus
     * one.
     */
    private final ArrayList<TimelineItem> photos = new ArrayList<>();
    /**
     * Set only when showHeader is true; onBindViewHolder reads it only for a header holder, which
     * exists only in that case.
     */
    private BratadexHeader bratadexHeader;
    private TimelineOnItemClickListener itemClickListener;

    public interface TimelineOnItemClickListener {
        void onItemClick(View view, int position);
    }

    public GalleryAdapter(Context context, boolean showHeader, FragmentManager fragmentManager, int screenWidth,
                          String username, SharedPreferences prefs) {
        this.context = context;
        this.showHeader = showHeader;
        // The fragment manager and preferences the gallery passes are not needed by the cards.
        this.screenWidth = screenWidth;
        this.username = username;
        if (showHeader) {
            bratadexHeader = BratadexHeader.getHeader();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_bratadex, parent, false);
            Utils.setFontToViewOpenSansRegular(context, header);
            return new BratadexHeaderHolder(header);
        }
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_timeline_track, parent, false);
        Utils.setFontToViewOpenSansRegular(context, card);
        return new PhotoViewHolder(card);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are recognised by holder class and carry only the title text; a null header
        // text leaves the layout's default.
        if (holder instanceof BratadexHeaderHolder) {
            if (bratadexHeader.getHeaderText() != null) {
                ((BratadexHeaderHolder) holder).getTxtTitle().setText(bratadexHeader.getHeaderText());
            }
            return;
        }
        // Example: with a header, adapter position 1 is list index 0; without one, positions and
        // indexes match.
        TimelineItem item = photos.get(showHeader ? position - 1 : position);
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        // Items without a user name show the gallery owner's name instead.
        photoHolder.userName.setText(item.getUserName() != null ? item.getUserName() : username);
        String place = item.getResortName();
        // The resort name is used first; a missing, empty or literal "null" resort falls back to
        // the city, which gets the same checks below before it is shown.
        if (place == null || place.isEmpty() || place.equals("null")) {
            place = item.getCity();
        }
        String date = DateAndTimeHelper.getDateTimeline(item.getTimestamp(), context);
        if (place != null && !place.isEmpty() && !place.equals("null")) {
            photoHolder.resortName.setText(place + ", " + date);
        } else {
            photoHolder.resortName.setText(date);
        }
        // Privacy 0 is a private photo; photos still on the phone have no privacy yet.
        photoHolder.privateActivity.setVisibility(!item.isLocal() && item.getPrivacy() == 0 ? View.VISIBLE : View.GONE);
        // The shared card layout has activity details that photos do not use, so they are hidden
        // on every bind, including on a recycled card.
        photoHolder.activityInfo.setVisibility(View.GONE);
        // Checked for null because the card layout may not contain this view.
        if (photoHolder.activityImage != null) {
            photoHolder.activityImage.setVisibility(View.INVISIBLE);
        }

        // The picture is as wide as the screen and three quarters as high.
        if (screenWidth > 0) {
            ViewGroup.LayoutParams params = photoHolder.thumbnail.getLayoutParams();
            // Example: a 1080 px wide screen gives an 810 px high thumbnail; integer division
            // rounds down. A width of 0 or less keeps the layout height.
            params.height = screenWidth * 3 / 4;
            photoHolder.thumbnail.setLayoutParams(params);
        }

        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_timeline);
        // Local photos load from their file: the Uri's path is wrapped again as a file Uri, and
        // the raw Uri is used when it has no path.
        if (item.isLocal() && item.getImageUri() != null) {
            String path = item.getImageUri().getPath();
            Glide.with(context).load(path != null ? Uri.fromFile(new File(path)) : item.getImageUri())
                    .apply(options).into(photoHolder.thumbnail);
        } else if (item.getActivityThumbnail() != null && !item.getActivityThumbnail().isEmpty()) {
            // Uploaded photos fade in from their thumbnail URL.
            Glide.with(context).load(item.getActivityThumbnail()).apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(photoHolder.thumbnail);
        } else {
            // With no source at all the image view is set to the placeholder, replacing whatever a
            // recycled card showed.
            photoHolder.thumbnail.setImageResource(R.drawable.placeholder_timeline);
        }
    }

    @Override
    public int getItemCount() {
        return showHeader ? photos.size() + 1 : photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (showHeader && position == 0) ? TYPE_HEADER : TYPE_PHOTO;
    }

    public void setTimelineOnItemClickListener(TimelineOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void clear() {
        photos.clear();
    }

    public void addItem(TimelineItem item) {
        photos.add(item);
    }

    /**
     * position is a list index, so with a header the new card appears at adapter position plus
     * one.
     */
    public void addItemAtPosition(TimelineItem item, int position) {
        photos.add(position, item);
    }

    /**
     * Indexes outside the list are ignored instead of throwing.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < photos.size()) {
            photos.remove(position);
        }
    }

    /**
     * Takes a list index; a position from the click listener must be reduced by one when the
     * header is shown. An index outside the list throws.
     */
    public TimelineItem getItemAtPosition(int position) {
        return photos.get(position);
    }

    /**
     * Looks up the card's views once; the whole card is the click target.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView userName, resortName;
        ImageView thumbnail, privateActivity, activityImage;
        View activityInfo;

        PhotoViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.username);
            resortName = (TextView) itemView.findViewById(R.id.resort_name);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            privateActivity = (ImageView) itemView.findViewById(R.id.privateActivity);
            activityImage = (ImageView) itemView.findViewById(R.id.imageView_activity);
            activityInfo = itemView.findViewById(R.id.activity_info);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending; it is passed on unchanged.
                itemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
}
