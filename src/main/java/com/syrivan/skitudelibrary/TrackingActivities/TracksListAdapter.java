/*
 * Supplies a RecyclerView with timeline cards for tracked activities, with an optional single
 * header row at adapter position 0. getItemCount and getItemViewType add the header slot.
 * onCreateViewHolder inflates either the header bar or a track card. onBindViewHolder maps each
 * adapter position back to a list index, shifted by one when the header is shown, and fills the
 * card: privacy marker, resort or city line, user photo or invalid-track warning, stat rows, track
 * type and thumbnail. The backing list belongs to the caller and is edited in place by the add and
 * remove helpers, which send no notify calls, so callers must notify the RecyclerView themselves.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.BratadexHeaderHolder;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the track-type dialog callback so a choice made there can refresh a row. The main
 * rule is the position mapping: adapter position p reads list index p - 1 when showHeader is true,
 * and index p otherwise.
 */
public class TracksListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TrackTypesDialog
        .TypeTrackSelectedCallback {

    /**
     * View type for the header bar; getItemViewType returns it only for position 0 and only when
     * showHeader is true.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_TIMELINE = 1;
    /**
     * Fixed at construction; it decides the +1 in getItemCount, the index shift in
     * onBindViewHolder and whether a header holder can exist.
     */
    private boolean showHeader;
    private Context context;
    /**
     * Stored by reference, not copied, so changes made by the caller and by clear, addItem or
     * removeItem all act on the same list.
     */
    private ArrayList<TimelineItem> timelineList;
    /**
     * Null until setOnItemClickListener is called; card taps are ignored while it is null.
     */
    private OnItemClickListener mItemClickListener;
    private Resources res;
    /**
     * Left null when showHeader is false; it is read only for BratadexHeaderHolder instances, and
     * those are created only when showHeader is true.
     */
    private BratadexHeader bratadexHeader;
    /**
     * Read for the "username" key to tell the logged-in user's own rows apart from other users'
     * rows.
     */
    private SharedPreferences prefs;
    private String username;
    private int screenWidth;
    /**
     * Used to swap a profile Timeline fragment into main_container when a user photo is tapped.
     */
    private FragmentManager fragmentManager;

    public TracksListAdapter(Context mContext, boolean showHeader, FragmentManager fragmentManager,
                             ArrayList<TimelineItem> mListData, int screenWidth, String username,
                             SharedPreferences prefs) {
        this.showHeader = showHeader;
        if (showHeader) {
            // The header object is fetched once here; its text is read again each time the header
            // row is bound.
            bratadexHeader = BratadexHeader.getHeader();
        }
        context = mContext;
        // Cached for dp-to-px conversion and track-type text and icon lookups during binding.
        res = mContext.getResources();
        timelineList = mListData;
        this.username = username;
        this.screenWidth = screenWidth;
        this.fragmentManager = fragmentManager;
        this.prefs = prefs;
    }

    /**
     * Inflates the header bar only for TYPE_HEADER with showHeader; TYPE_TIMELINE, or TYPE_HEADER
     * without a header, inflates a track card. Any other viewType, for example 2, throws a
     * RuntimeException. getItemViewType returns only 0 or 1.
     */
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER && showHeader) {
            View barBratadex = LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_bratadex, parent, false);
            // The font is applied once per inflated view, and recycled holders keep it, so binding
            // does not repeat this step.
            Utils.setFontToViewOpenSansRegular(context, barBratadex);
            return new BratadexHeaderHolder(barBratadex);
        } else if (viewType == TYPE_TIMELINE || viewType == TYPE_HEADER && !showHeader) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .card_timeline_track, parent, false);
            Utils.setFontToViewOpenSansRegular(context, itemView);
            return new TimelineViewHolder(itemView);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    /**
     * Takes a list index, not an adapter position; ArrayList.get throws IndexOutOfBoundsException
     * outside 0..size-1.
     */
    private TimelineItem getItem(int position) {
        return timelineList.get(position);
    }

    /**
     * Branches on the holder's class rather than on the view type. Because holders are recycled,
     * the else branches below reset visibility, colour and listeners so a card does not keep state
     * from a row bound earlier.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BratadexHeaderHolder) {
            BratadexHeaderHolder bratadexHeaderHolder = (BratadexHeaderHolder) holder;
            // A null header text leaves whatever text the bar already shows.
            if (bratadexHeader.getHeaderText() != null) {
                bratadexHeaderHolder.getTxtTitle().setText(bratadexHeader.getHeaderText());
            }
        } else {

            // With a header, list positions are shifted by one.
            final TimelineItem item;
            if (showHeader) {
                // For example, with the header shown, adapter position 1 reads list index 0 and
                // position 3 reads index 2.
                item = getItem(position - 1);
            } else {
                item = getItem(position);
            }

            // A null list entry leaves the holder exactly as it was.
            if (item != null) {

                if (holder instanceof TimelineViewHolder) {

                    // Captured as finals so the click listeners created below use this row's
                    // values even after the holder is rebound.
                    final String activityThumbnail = item.getActivityThumbnail();
                    final String rowUsername = item.getUserName();

                    final TimelineViewHolder timelineHolder = (TimelineViewHolder)
                            holder;

                    // Made visible again on every bind because the branch with no track type sets
                    // it INVISIBLE, and a recycled holder would keep that.
                    timelineHolder.activityImage.setVisibility(View.VISIBLE);

                    DateAndTimeHelper.getDateTimeline(item.getTimestamp(), context);
                    timelineHolder.userName.setText(item.getUserName());

                    final String resortName = item.getResortName();
                    final String city = item.getCity();
                    String date = DateAndTimeHelper.getDateTimeline(item.getTimestamp(), context);

                    // A privacy value of 0 shows the private marker; any other value hides it.
                    if (item.getPrivacy() == 0) {
                        timelineHolder.privateActivity.setVisibility(View.VISIBLE);
                        timelineHolder.privateActivity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // getType() must not be null here. "track" shows the
                                // private-activity message and every other type shows the
                                // private-photo message; OK only dismisses.
                                if (item.getType().equals("track")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                    builder1.setMessage(context.getString(R.string.LAB_PRIVATE_ACTIVITY))
                                            .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    builder1.show();
                                } else {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                    builder1.setMessage(context.getString(R.string.LAB_PRIVATE_PHOTO))
                                            .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                    builder1.show();
                                }
                            }
                        });
                    } else {
                        timelineHolder.privateActivity.setVisibility(View.GONE);
                    }

                    // Null, the literal text "null" and the empty string all count as missing, so
                    // a resort name of "null" falls through to the city branch.
                    if ((resortName != null && !resortName.equals("null")) && !resortName.isEmpty()) {

                        // The resort name and the formatted timestamp are joined with ", "; the
                        // city branch shows no date.
                        timelineHolder.resortName.setText(resortName + ", " + date);

                        // A resort name is clickable only when the legal name is "Bratadex" and
                        // shouldOpenResort allows the id. The click casts context to MainActivity,
                        // so this adapter must be given a MainActivity context.
                        if (context.getResources().getString(R.string.legal_name).equals("Bratadex") && shouldOpenResort(item.getResort_id())) {

                            // The blue colour marks the name as a link; the else branch restores
                            // grey and clears the listener so a recycled card loses a link set by
                            // an earlier row.
                            timelineHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.electric_blue));
                            timelineHolder.resortName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) context).loadResortAndOpenMenuResort(item.getResort_id(), item.getResortName());
                                }
                            });


                        } else {
                            timelineHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                            timelineHolder.resortName.setOnClickListener(null);
                        }
                    } else if ((city != null && !city.equals("null")) && !city.isEmpty()) {

                        // The city is shown in grey with no click action, since only resorts open
                        // a screen.
                        timelineHolder.resortName.setText(city);
                        timelineHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                        timelineHolder.resortName.setOnClickListener(null);

                    } else {

                        // With neither a resort nor a city, the line is blanked and any earlier
                        // listener is removed.
                        timelineHolder.resortName.setText("");
                        timelineHolder.resortName.setOnClickListener(null);

                    }

                    if (item.getLayoutVisivility() == View.GONE) {
                        timelineHolder.activityInfoLayout.setVisibility(View.GONE);
                    } else {
                        timelineHolder.activityInfoLayout.setVisibility(View.VISIBLE);
                    }

                    // Invalid track: show a warning icon instead of the user photo
                    if (!item.isValid()) {

                        // Shrinks the photo slot to a 35 dp square with margins of 10 dp left, 16
                        // dp top and 10 dp bottom; dpToPx scales these values by the screen
                        // density from res.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UnitConverter.dpToPx(35, res), UnitConverter.dpToPx(35, res));
                        layoutParams.setMargins(UnitConverter.dpToPx(10, res), UnitConverter.dpToPx(16, res), 0, UnitConverter.dpToPx(10, res));
                        timelineHolder.userImage.setLayoutParams(layoutParams);

                        // The rule is added to the same params object the view now holds.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

                        timelineHolder.userImage.setImageResource(R.drawable.icon_warning);

                        // Tapping the warning icon opens the invalid-track dialog instead of a
                        // profile.
                        timelineHolder.userImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showDialogtTrackNoComputable();
                            }
                        });

                    } else {

                        // Holds a file path when isLocal() is true and a URL otherwise; nothing is
                        // loaded when it is null or empty.
                        String mImage = item.getUserImageUrlOrPath();

                        if (mImage != null && !mImage.isEmpty()) {

                            if (item.isLocal()) {

                                // The local path is wrapped as a file Uri so Glide reads it from
                                // storage.
                                Uri uriFile = Uri.fromFile(new File(mImage));
                                RequestOptions requestOptions = new RequestOptions().fitCenter();
                                // The BitmapImageViewTarget override replaces Glide's plain bitmap
                                // with a circular RoundedBitmapDrawable before it is shown.
                                Glide.with(context).asBitmap().load(uriFile).apply(requestOptions).into
                                        (new BitmapImageViewTarget(timelineHolder.userImage) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(context.getResources(),
                                                                resource);
                                                circularBitmapDrawable.setCircular(true);
                                                ((TimelineViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });

                            } else {

                                // DiskCacheStrategy.RESOURCE keeps the decoded result on disk, so
                                // re-showing the same URL skips a new download and decode.
                                RequestOptions requestOptions = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                                Glide.with(context).asBitmap().load(mImage)
                                        .apply(requestOptions).into(new BitmapImageViewTarget(timelineHolder.userImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ((TimelineViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                            }
                        }

                        // Opens the tapped user's profile; rowUsername must be non-null for the
                        // equals test.
                        timelineHolder.userImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Tapping your own photo does nothing; the stored username
                                // defaults to "" when none is saved.
                                if (!rowUsername.equals(prefs.getString("username", ""))) {

                                    Bundle args = new Bundle();
                                    // The profile hides its add-contact button when the local
                                    // contacts database already lists this user.
                                    args.putBoolean("shouldRemoveAddContactButton", DataBaseHelperBratadexFF
                                                    .getInstance(context).isUserMyContact(rowUsername));
                                    args.putBoolean("isProfileView", true);
                                    args.putString("username", rowUsername);

                                    Timeline timeline = new Timeline();
                                    timeline.setArguments(args);

                                    // Replaces main_container under the tag "fragmentTimeline" and
                                    // adds the change to the back stack, so Back returns to this
                                    // list.
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.replace(R.id.main_container, timeline, "fragmentTimeline");
                                    ft.addToBackStack(null);
                                    ft.commit();

                                }
                            }
                        });

                    }

                    // The stats container is forced visible; the stat rows below hide themselves
                    // one by one when they have no value.
                    timelineHolder.activityInfoLayout.setVisibility(View.VISIBLE);

                    // Each stat row is shown only when the item has that figure, so recycled
                    // views do not keep stats from an earlier row.
                    if (item.getDistance() != null && !item.getDistance().isEmpty()) {
                        // Stat values are shown exactly as the item gives them; no formatting
                        // happens here.
                        timelineHolder.distance.setText(item.getDistance());
                        timelineHolder.linearDistance.setVisibility(View.VISIBLE);
                    } else timelineHolder.linearDistance.setVisibility(View.GONE);

                    if (item.getDrop() != null && !item.getDrop().isEmpty()) {
                        timelineHolder.drop.setText(item.getDrop());
                        timelineHolder.linearDescend.setVisibility(View.VISIBLE);
                    } else timelineHolder.linearDescend.setVisibility(View.GONE);

                    if (item.getTime() != null && !item.getTime().isEmpty()) {
                        timelineHolder.time.setText(item.getTime());
                        timelineHolder.linearTime.setVisibility(View.VISIBLE);
                    } else timelineHolder.linearTime.setVisibility(View.GONE);

                    if (item.getClimb() != null && !item.getClimb().isEmpty()) {
                        timelineHolder.linearAscend.setVisibility(View.VISIBLE);
                        timelineHolder.climb.setText(item.getClimb());
                    } else timelineHolder.linearAscend.setVisibility(View.GONE);

                    if (item.getMeanSpeed() != null && !item.getMeanSpeed().isEmpty()) {
                        timelineHolder.linearMeanSpeed.setVisibility(View.VISIBLE);
                        timelineHolder.meanSpeed.setText(item.getMeanSpeed());
                    } else timelineHolder.linearMeanSpeed.setVisibility(View.GONE);

                    // Applies a track type picked elsewhere: when a pending type is stored in
                    // Globalvariables and this adapter position (header included) equals the
                    // stored selected position, the new label is shown.
                    if (!Globalvariables.getTrackTypeSelectedUpdated().isEmpty() && position ==
                            Globalvariables.getSelectedPositionTimeline()) {
                        timelineHolder.trackType.setText(Utils.getTrackTypeTranslated
                                (Globalvariables.getTrackTypeSelectedUpdated(), res, context.getPackageName()));
                        timelineHolder.activityImage.setImageResource(Utils.getTrackTypeIcon(item.getTrackType(),
                                res, context.getPackageName()));
                        // Writing the new type into the item lets later binds of this row use the
                        // plain track-type branch.
                        item.setTrackType(Globalvariables.getTrackTypeSelectedUpdated());
                        // The pending type and position are cleared, so the update applies to a
                        // single bind; the next bind of any row sees an empty pending type.
                        Globalvariables.setTrackTypeSelectedUpdated("");
                        Globalvariables.setSelectedPositionTimeline(0);
                    } else if (item.getTrackType() != null && !item.getTrackType().isEmpty()) {
                        // The stored type key is turned into translated text and an icon through
                        // resources looked up in this package.
                        timelineHolder.trackType.setText(Utils.getTrackTypeTranslated(item.getTrackType(), res,
                                context.getPackageName()));
                        timelineHolder.activityImage.setImageResource(Utils.getTrackTypeIcon(item.getTrackType(),
                                res, context.getPackageName()));

                    } else {
                        timelineHolder.trackType.setText("");
                        // No track type: hide the activity icon
                        timelineHolder.activityImage.setVisibility(View.INVISIBLE);
                    }

                    if (activityThumbnail != null && !activityThumbnail.isEmpty()) {

                        new RequestOptions().fitCenter().placeholder(R.drawable
                                .placeholder_timeline).error(R.drawable
                                .placeholder_track);

                        // Glide loads the thumbnail URL with a cross-fade into the card's
                        // thumbnail view.
                        Glide.with(context).load(activityThumbnail)
                                .transition(DrawableTransitionOptions.withCrossFade()).into
                                (timelineHolder.thumbnail);

                    } else {

                        // With no thumbnail, the track placeholder also replaces any image left
                        // from a recycled row.
                        timelineHolder.thumbnail.setImageResource(R.drawable.placeholder_track);
                    }

                } else {
                    // Any holder that is neither the header nor a track card is treated as a
                    // loading row with an indeterminate spinner.
                    ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                    progressHolder.progressBar.setIndeterminate(true);
                }
            }
        }

    }

    /**
     * Builds the invalid-track dialog: Continue only dismisses it, and Contact opens an email
     * draft to support.
     */
    private void showDialogtTrackNoComputable() {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1 = builder1
                .setTitle(context.getString(R.string.ALERT_TRACK_INVALID_TITLE))
                .setMessage(context.getString(R.string.ALERT_TRACK_INVALID_MESSAGE))
                .setPositiveButton(R.string.ALERT_TRACK_INVALID_CONTINUE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.ALERT_TRACK_INVALID_CONTACT, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // ACTION_SENDTO with a mailto Uri limits the choices to apps that handle
                        // email.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "info@support.example", null));
                        // The subject is the app's legal_name string.
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString
                                (R.string.legal_name));
                        // The body is built from the username and registration_id read through
                        // SharedPreferencesHelper, not the prefs field; both default to "".
                        SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper
                                .getInstance(context);
                        intent.putExtra(Intent.EXTRA_TEXT,
                                Utils.getEmailBody(context, sharedPreferences.getString
                                                ("username", ""),
                                        sharedPreferences.getString("registration_id", "")));
                        // createChooser shows the app picker each time instead of using a saved
                        // default.
                        context.startActivity(Intent.createChooser(intent, context.getString
                                (R.string.LAB_EMAIL)));
                    }
                });
        builder1.show();

    }

    /**
     * With the header, 10 list items give 11 rows, and an empty list still gives 1 header row.
     */
    @Override
    public int getItemCount() {
        if (showHeader) {
            return timelineList.size() + 1;
        } else {
            return timelineList.size();
        }
    }

    /**
     * Without a header, position 0 is an ordinary card, so every position returns TYPE_TIMELINE.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position) && showHeader) {
            return TYPE_HEADER;
        } else {
            return TYPE_TIMELINE;
        }
    }

    /**
     * Redraws only adapter position 0: the header when one is shown, otherwise the first card.
     */
    @Override
    public void onValuesSet(ItemTypeRoute newItem) {
        notifyItemChanged(0);


    }

    /**
     * Replaces any earlier listener; passing null turns card taps off.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Changes the list only; the caller must call notifyDataSetChanged or a matching notify method
     * so the RecyclerView redraws.
     */
    public void clear() {

        timelineList.clear();
    }

    /**
     * The item is appended at the end of the list; with the header shown, its adapter position is
     * size, one more than its index.
     */
    public void addItem(TimelineItem item) {

        timelineList.add(item);
    }

    /**
     * Takes a list index from 0 to size; with the header shown, the row appears at adapter
     * position index + 1. Later items shift down by one.
     */
    public void addItemAtPosition(final TimelineItem item, final int position) {
        timelineList.add(position, item);
    }

    /**
     * Removes by list index, shifting later items up by one; no notify call is made.
     */
    public void removeItem(final int position) {
        timelineList.remove(position);
    }

    /**
     * Indexes the list directly, so with the header shown, adapter position p corresponds to
     * getItemAtPosition(p - 1).
     */
    public TimelineItem getItemAtPosition(int position) {
        return timelineList.get(position);
    }

    /**
     * Returns true for every resort when app_type and legal_name are both "Bratadex". When only
     * app_type is "Bratadex", it returns true only for ids in the local resort id list. Otherwise
     * it always returns false.
     */
    public boolean shouldOpenResort(int resortId) {
        if (context.getString(R.string.app_type).equals("Bratadex")) {
            if (res.getString(R.string.legal_name).equals("Bratadex")) {

                return true;

            } else {

                // Scans the stored resort ids in order and returns at the first match; for
                // example, ids [3, 7] with resortId 7 returns true on the second pass.
                for (int i = 0; i < DataBaseHelperBratadexData.getInstance(context).getIdsArray().size(); i++) {
                    // Each stored id is cast to int before comparison, so the list must hold
                    // Integer values.
                    if (resortId == (int) DataBaseHelperBratadexData
                            .getInstance(context).getIdsArray().get(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Receives the card's root view and its adapter position, which counts the header row when one
     * is shown.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Callers also check showHeader, because position 0 is a normal card when there is no header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Looks up every child view once per inflation, so binding only sets values, and acts as the
     * click listener for the whole card.
     */
    private class TimelineViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {
        TextView distance, drop, climb, time, meanSpeed, userName, resortName, trackType;
        ImageView thumbnail, activityImage, userImage, privateActivity;
        RelativeLayout cardView;
        LinearLayout activityInfoLayout;
        LinearLayout linearTime;
        LinearLayout linearAscend;
        LinearLayout linearMeanSpeed;
        LinearLayout linearDescend;
        LinearLayout linearDistance;

        public TimelineViewHolder(final View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.username);
            resortName = (TextView) itemView.findViewById(R.id.resort_name);
            trackType = (TextView) itemView.findViewById(R.id.track_type);
            distance = (TextView) itemView.findViewById(R.id.track_distance);
            drop = (TextView) itemView.findViewById(R.id.track_drop);
            climb = (TextView) itemView.findViewById(R.id.track_climb);
            time = (TextView) itemView.findViewById(R.id.track_time);
            meanSpeed = (TextView) itemView.findViewById(R.id.track_mean_speed);
            activityImage = (ImageView) itemView.findViewById(R.id.imageView_activity);
            privateActivity = (ImageView) itemView.findViewById(R.id.privateActivity);
            userImage = (ImageView) itemView.findViewById(R.id.user_photo);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            activityInfoLayout = (LinearLayout) itemView.findViewById(R.id
                    .activity_info);
            cardView = (RelativeLayout) itemView.findViewById(R.id.card_view);
            linearTime = (LinearLayout) itemView.findViewById(R.id.linearTime);
            linearAscend = (LinearLayout) itemView.findViewById(R.id.linearAscend);
            linearMeanSpeed = (LinearLayout) itemView.findViewById(R.id.linearMeanSpeed);
            linearDescend = (LinearLayout) itemView.findViewById(R.id.linearDescend);
            linearDistance = (LinearLayout) itemView.findViewById(R.id.linearDistance);

            // The whole card forwards taps to mItemClickListener through onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the layout is
                // changing; the value is passed on unfiltered.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }


    }

    /**
     * Declared static so it holds no reference to the adapter; it only caches the progressBar
     * view.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;


        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
