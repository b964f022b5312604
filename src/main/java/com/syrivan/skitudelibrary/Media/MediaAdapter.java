/*
 * Binds a list of MediaItem objects into a RecyclerView with one row layout, choosing the binding
 * by the type string given at construction: "webcam" or "video". Each row shows an image loaded
 * with Glide, a play or photo icon, a name and an updated label, and a text view whose value is
 * null or empty is hidden. Any other type string leaves rows as inflated. The adapter keeps the
 * caller's list reference, so changes made through clear() or by the owner show up in
 * getItemCount, but no notify calls are made here.
 */
package com.syrivan.skitudelibrary.Media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Same list object the caller passed in; rows index straight into it by adapter position.
     */
    private ArrayList<MediaItem> mediaItems;
    private Context context;
    /**
     * Selects the binding branch in onBindViewHolder; it is compared with equals, so it must not
     * be null by the time rows are bound.
     */
    private String type="";

    /**
     * Caches the four child views once per inflated row so binding does no view lookups.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView mediaImage;
        ImageView playButton;
        TextView mediaName;
        TextView mediaUpdated;


        public MediaViewHolder(View itemView) {
            super(itemView);
            mediaImage = (ImageView) itemView.findViewById(R.id.mediaImage);
            playButton = (ImageView) itemView.findViewById(R.id.playButton);
            mediaName = (TextView) itemView.findViewById(R.id.mediaTitle);
            mediaUpdated = (TextView) itemView.findViewById(R.id.mediaUpdated);
        }
    }

    public MediaAdapter (Context context,  ArrayList<MediaItem> media,String type) {
        this.mediaItems = media;
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Passing the parent supplies layout params while attachToRoot false leaves attaching the
        // row to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media, parent, false);
        // Applied once per inflated row rather than per bind, so recycled rows keep the font.
        Utils.setFontToViewOpenSansRegular(context,itemView);
        viewHolder = new MediaViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder only ever creates MediaViewHolder, so this check holds for every row
        // this adapter creates.
        if (viewHolder instanceof MediaViewHolder) {

            if (type.equals("webcam")){
                MediaItem webcamTitle = getItemAtPosition(position);
                String labelName = webcamTitle.getName();
                    // Both branches set visibility and background because a recycled holder keeps
                    // the previous row's state; a streaming row reused for a still webcam would
                    // otherwise keep its play icon.
                    if (webcamTitle.getType() != null && webcamTitle.getType().equals("streaming")){
                        ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setVisibility(View.VISIBLE);
                        ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setBackgroundResource(R.drawable.resource_play);
                    }else{
                        ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setVisibility(View.GONE);
                        ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setBackgroundResource(0);
                    }
                    if (labelName !=null && !labelName.isEmpty()){
                        ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setVisibility(View.VISIBLE);
                        ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setText(labelName);
                    }else{
                        ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setVisibility(View.GONE);
                    }
                String updated = webcamTitle.getUpdated();
                if (updated != null && !updated.isEmpty()){
                    ((MediaViewHolder) viewHolder).mediaUpdated.setVisibility(View.VISIBLE);
                    ((MediaViewHolder) viewHolder).mediaUpdated.setText(updated);
                }else{
                    ((MediaViewHolder) viewHolder).mediaUpdated.setVisibility(View.GONE);
                }
                // A recycled row must have its image replaced or cleared here, or it would keep
                // showing the previous webcam's picture.
                String urlImg = webcamTitle.getImage_url();
                if (urlImg!= null && !urlImg.isEmpty()) {
                    // RESOURCE caches the decoded image on disk; the placeholder shows while
                    // loading and the error drawable if the load fails.
                    RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.resource_webcamdefecte).error(R.drawable.resource_webcamerror);
                    Glide.with(context)
                        .asBitmap()
                        .apply(options)
                            .load(urlImg)
                            .into(((MediaViewHolder) viewHolder).mediaImage);
                }else{
                    // Cancels any pending load into this view and empties it, since there is no
                    // URL to load.
                    Glide.with(context).clear(((MediaViewHolder) viewHolder).mediaImage);
                }
            }else if (type.equals("video")){
                // As in the webcam branch, a null name or type from the item is tolerated when
                // bound.
                MediaItem videoTitle = getItemAtPosition(position);
                ((MediaViewHolder) viewHolder).mediaName.setText(videoTitle.getName());
                ((MediaViewHolder) viewHolder).mediaUpdated.setText(videoTitle.getUpdated());
                String name = videoTitle.getName();
                // Writing the constant first makes a null type fall through to the play icon;
                // playButton visibility is not changed in this branch, so it stays as the layout
                // defines it.
                if ("photo".equals(videoTitle.getType())){
                    ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setBackgroundResource(R.drawable.resource_viewphoto);
                }else{
                    ((MediaAdapter.MediaViewHolder) viewHolder).playButton.setBackgroundResource(R.drawable.resource_play);
                }
                if (name == null || name.isEmpty()){
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setVisibility(View.GONE);
                }else{
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setVisibility(View.VISIBLE);
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaName.setText(videoTitle.getName());
                }
                String updated = videoTitle.getUpdated();
                if (updated != null && !updated.isEmpty()){
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaUpdated.setVisibility(View.VISIBLE);
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaUpdated.setText(updated);
                }else{
                    ((MediaAdapter.MediaViewHolder) viewHolder).mediaUpdated.setVisibility(View.GONE);
                }
                String urlImg = videoTitle.getImage_url();
                // The same drawable serves as placeholder and error image, and no disk cache
                // strategy is set, so Glide's default applies.
                RequestOptions options = new RequestOptions().error(R.drawable.resource_webcamdefecte).placeholder(R.drawable.resource_webcamdefecte);

                if (urlImg!= null && !urlImg.isEmpty()) Glide.with(context).load(urlImg).apply(options).into(((MediaViewHolder) viewHolder).mediaImage);
                else Glide.with(context).clear(((MediaViewHolder) viewHolder).mediaImage);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    /**
     * Empties the shared list without notifying, so the RecyclerView only reflects it once the
     * caller notifies the adapter.
     */
    public void clear() {
        mediaItems.clear();
    }

    public MediaItem getItemAtPosition(int position) {
        // Positions outside 0 to size minus one throw IndexOutOfBoundsException from the list.
        return mediaItems.get(position);
    }
}
