/*
 * Binds TimelineItem photos to a single-image row layout for the track gallery. Each photo is
 * loaded with Glide using centre cropping, a placeholder while loading and a fallback image on
 * error. Items flagged local are loaded from a file built from their photo URL, and all others
 * from the URL directly. The list is held by reference, so the caller's additions and the
 * add/remove helpers here change what is shown.
 */
package com.syrivan.skitudelibrary.TrackDetail.Gallery;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class TrackGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<TimelineItem> photosList;
    Resources res;

    public TrackGalleryAdapter(Context context, ArrayList<TimelineItem> photosList) {
        this.context = context;
        this.res = context.getResources();
        // Stored without copying, so this adapter and its creator share one list.
        this.photosList = photosList;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_detail_track, parent, false);
        return new PhotoViewHolder(itemView);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding, leaving the recycled row with whatever image it last showed.
        TimelineItem Photos = (TimelineItem)this.photosList.get(position);
        if (Photos != null) {
            TimelineItem item = Photos;

            RequestOptions cropoptions = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_timeline).error(R.drawable.cover_std);

            if ( item.isLocal() ) {
                // For local items the photo URL field holds a filesystem path, which is turned
                // into a file URI.
                Uri localuri = Uri.fromFile(new File(item.getPhotoUrl()));
                try {
                    // field is the image view field declared in viewholder obj
                    Glide.with(context).load(localuri).apply(cropoptions).into(((PhotoViewHolder)holder).image);
                } catch ( Exception e ) {
                    Log.i("Glide loadurl ", "ex: " + e );
                }

            } else {
                try {
                    Glide.with(context).load(item.getPhotoUrl()).apply(cropoptions).into(((PhotoViewHolder)holder).image);
                } catch ( Exception e ) {
                    Log.i("Glide loadurl2 ", "ex: " + e );
                }
            }
        }
    }

    public int getItemCount() {
        return this.photosList.size();
    }

    public void clear() {
        this.photosList.clear();
    }

    public void addItem(TimelineItem item) {
        this.photosList.add(item);
    }

    public void addItemAtPosition(TimelineItem item, int position) {
        this.photosList.add(position, item);
    }

    public void removeItem(int position) {
        this.photosList.remove(position);
    }

    public TimelineItem getItemAtPosition(int position) {
        return photosList.get(position);
    }

    public int getItemViewType(int position) {
        // Every row uses the same view type, matching the single layout inflated in
        // onCreateViewHolder.
        return 0;
    }


    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView)itemView.findViewById(R.id.photo_detail_track);
        }

    }
}
