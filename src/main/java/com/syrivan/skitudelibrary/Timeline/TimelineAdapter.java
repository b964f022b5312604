/*
 * Feeds a RecyclerView with timeline cards for tracks and photos, a loading-more footer for null
 * entries, and, in profile view, a profile header at position 0. The host fills the list through
 * addItem and addItemAtPosition. getItemViewType picks a row type from the list contents,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Binding the
 * header parses the item's profile JSON into a stats pager, with an optional radar page, and wires
 * buttons that replace the fragment in R.id.main_container. Fields such as currentStat,
 * categories, imageAvatar and hasActivities persist across binds, and TrackTypesDialog reports a
 * chosen activity back through onValuesSet, which rebinds the header.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Challenges.Challenges;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.FamilyAndFriends.FFTabs;
import com.syrivan.skitudelibrary.FamilyAndFriends.FamilyAndFriendsList;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.Images.BratadexGallery;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.Rankings;
import com.syrivan.skitudelibrary.Resorts.ResortList;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Statistics.Statistics;
import com.syrivan.skitudelibrary.Statistics.StatisticsItem;
import com.syrivan.skitudelibrary.Statistics.StatisticsTabs;
import com.syrivan.skitudelibrary.TrackingActivities.BratadexTracksList;
import com.syrivan.skitudelibrary.TrackingActivities.TrackTypesDialog;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.ViewPagerIndicator.CirclePageIndicator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TrackTypesDialog.TypeTrackSelectedCallback so the header's activity picker can hand
 * its choice back to onValuesSet. Host actions it cannot perform itself, such as settings, avatar
 * change, add contact and show on map, go through mCallback.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TrackTypesDialog.TypeTrackSelectedCallback {

    // Fields
    ArrayList<TimelineItem> timelineList;
    /**
     * Name of the profile being shown. It is passed as the "username" argument to most fragments
     * opened from the header, used in the add-contact message, and forms the local avatar file
     * name for the owner.
     */
    String username;
    /**
     * When true, getItemViewType treats position 0 as the profile header; otherwise every non-null
     * entry is a timeline card.
     */
    boolean isProfileView;
    /**
     * Switches the header between owner controls (settings, avatar change, first-track button,
     * contacts list) and visitor controls (add contact or show on map). It also limits the
     * invalid-track dialog to the owner.
     */
    boolean isOwnProfile;
    int screenWidth;
    FragmentManager fragmentManager;
    Resources res;
    Context context;
    /**
     * Read for "seasonMode" (default "winter") to choose winter or summer colours, and for
     * "username" to tell the logged-in user's own rows apart.
     */
    SharedPreferences prefs;
    /**
     * Avatar URL taken from the last parsed header JSON. The rankings buttons pass it on only when
     * it is non-empty.
     */
    String imageAvatar = "";
    String lastDataUpdate = "";
    /**
     * Activity type whose stats the header shows. It is empty until the first header bind fills it
     * from "main_activity", and onValuesSet replaces it. It is kept across rebinds so a picked
     * type survives scrolling.
     */
    String currentStat = "";
    boolean isGrid;
    boolean spinnerEnabled = false;
    boolean shouldRemoveAddContactButton = false;
    /**
     * Set to true once a header bind finds an activity named like currentStat. This class only
     * ever sets it to true, so later binds keep the populated header look.
     */
    boolean hasActivities = false;
    /**
     * Records whether the matching activity carried a "radar" object on the last header bind.
     */
    boolean hasRadar = false;
    /**
     * Overwritten with the position of each timeline card as it is bound, so it holds the most
     * recently bound card's position.
     */
    int pos = 1;
    /**
     * These hold the views of the most recently configured header and are overwritten by every
     * configureAddContactButton call. The add-contact click handler reads the field, not a local
     * copy.
     */
    Button buttonAddContact;
    ImageView showInMap;
    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The values must stay distinct.
     */
    private final int VIEW_TIMELINE = 0;
    private final int VIEW_PROGRESS = 1;
    private final int VIEW_HEADER = 2;
    private final int VIEW_PHOTO = 3;
    View view;
    /**
     * Activity names offered by the type picker, with the current one first. The list is rebuilt
     * on each header bind, and the picker's click handler reads the field at click time, so it
     * sees the latest list.
     */
    ArrayList<String> categories;

    // The interface that receives onClick messages.
    OnItemClickListener mItemClickListener;

    /**
     * Actions the header delegates to the hosting screen. The adapter calls them through mCallback
     * when the profile picture, settings, add-contact or map button is tapped.
     */
    interface TimeLineAdapterClickListener {
        void openProfileSettings();

        void openProfilePhoto(String avatarUrl, int userId, String username);

        void addContact(String username);

        void onChangeAvatarClick();

        void openViewOnMapContact();
    }

    /**
     * Stores its collaborators and starts with an empty list. Rows appear only after addItem or
     * addItemAtPosition plus a notify call from the host. Resources are taken from the given
     * context, which must also be a MainActivity for resort links to work.
     */
    public TimelineAdapter(Context context, FragmentManager fragmentManager, int screenWidth, String username,
                           boolean isProfileView, boolean isOwnProfile, SharedPreferences prefs, boolean shouldRemoveAddContactButton) {
        // Fields
        this.res = context.getResources();
        this.timelineList = new ArrayList<>();
        this.context = context;
        this.username = username;
        this.isProfileView = isProfileView;
        this.isOwnProfile = isOwnProfile;
        this.screenWidth = screenWidth;
        this.fragmentManager = fragmentManager;
        this.prefs = prefs;
        this.shouldRemoveAddContactButton = shouldRemoveAddContactButton;
    }

    /**
     * Must be called before the owner taps settings, or before a visitor taps the photo, map or
     * add-contact button. Those handlers call mCallback without checking for null; only the
     * avatar-change handler checks.
     */
    void setTimelineAdapterClickListenerClickListener(TimeLineAdapterClickListener mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Footer row shown for null list entries, used as a loading-more indicator at the end of the
     * list.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    // Interface
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the header actions. It stays null until
     * setTimelineAdapterClickListenerClickListener is called.
     */
    public TimeLineAdapterClickListener mCallback = null;

    /**
     * Caches the views of one track or photo card so binding does no lookups. A tap anywhere on
     * the card is reported to mItemClickListener.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Fields
        TextView userName;
        TextView resortName;
        TextView trackType;
        TextView distance;
        TextView drop;
        TextView climb;
        TextView time;
        TextView meanSpeed;
        ImageView userImage;
        ImageView thumbnail;
        LinearLayout activityInfoLayout;
        ImageView activityImage;
        ImageView privateActivity;
        RelativeLayout cardView;
        LinearLayout linearTime;
        LinearLayout linearAscend;
        LinearLayout linearMeanSpeed;
        LinearLayout linearDescend;
        LinearLayout linearDistance;

        public TimelineViewHolder(View itemView) {
            // ViewHolder implementation
            super(itemView);
            // Fields
            userName = (TextView) itemView.findViewById(R.id.username);
            resortName = (TextView) itemView.findViewById(R.id.resort_name);
            trackType = (TextView) itemView.findViewById(R.id.track_type);
            distance = (TextView) itemView.findViewById(R.id.track_distance);
            drop = (TextView) itemView.findViewById(R.id.track_drop);
            climb = (TextView) itemView.findViewById(R.id.track_climb);
            time = (TextView) itemView.findViewById(R.id.track_time);
            meanSpeed = (TextView) itemView.findViewById(R.id.track_mean_speed);
            userImage = (ImageView) itemView.findViewById(R.id.user_photo);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            activityInfoLayout = (LinearLayout) itemView.findViewById(R.id.activity_info);
            activityImage = (ImageView) itemView.findViewById(R.id.imageView_activity);
            privateActivity = (ImageView) itemView.findViewById(R.id.privateActivity);
            cardView = (RelativeLayout) itemView.findViewById(R.id.card_view);
            linearTime = (LinearLayout) itemView.findViewById(R.id.linearTime);
            linearAscend = (LinearLayout) itemView.findViewById(R.id.linearAscend);
            linearMeanSpeed = (LinearLayout) itemView.findViewById(R.id.linearMeanSpeed);
            linearDescend = (LinearLayout) itemView.findViewById(R.id.linearDescend);
            linearDistance = (LinearLayout) itemView.findViewById(R.id.linearDistance);

            // Set listener
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the card's current position even after items were inserted
            // above it. With no listener registered the tap does nothing.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * The last inflated row is kept in the view field. VIEW_PHOTO has no case here, so that type
     * yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Card rows use card_timeline_track, the footer uses list_item_loadmore, and the header
        // uses card_profile with a ProfileViewHolder that builds its own pager.
        switch (viewType) {
            case (VIEW_TIMELINE):
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_timeline_track, parent, false);
                viewHolder = new TimelineViewHolder(view);
                break;
            case (VIEW_PROGRESS):
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loadmore, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;
            case (VIEW_HEADER):
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_profile, parent, false);
                viewHolder = new ProfileViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Holders are recycled, so most branches set both the shown and the hidden state of a view and
     * reset its listeners. Otherwise a card could keep the look or click action of a previous
     * item.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TimelineAdapter.TimelineViewHolder genericViewHolder;
        // Fetched before the switch. For a footer row the entry is null, and only the card and
        // header cases read from it.
        final TimelineItem item = timelineList.get(position);
        String type;
        String userImageURL;
        String rowUsername;
        String imageTimestamp;
        String resortName;
        String city;
        boolean isLocal;
        int placeholder;
        Uri imageUri;

        switch (holder.getItemViewType()) {

            case VIEW_TIMELINE:

                type = item.getType();
                final String activityThumbnail = item.getActivityThumbnail();
                rowUsername = item.getUserName();
                isLocal = item.isLocal();
                // Formatted date appended after the resort or city text, for example "Resort,
                // date".
                imageTimestamp = DateAndTimeHelper.getDateTimeline(item.getTimestamp(), context);

                // Only records the last bound position; this method does not read it again.
                pos = position;

                TimelineViewHolder thisHolder = (TimelineViewHolder) holder;
                genericViewHolder = thisHolder;
                genericViewHolder.userName.setText(item.getUserName());

                // Privacy 0 marks a private entry. The lock icon is shown, and tapping it opens an
                // explanation whose text depends on whether the type is "track" or anything else.
                // The OK button only dismisses.
                if (item.getPrivacy() == 0) {
                    genericViewHolder.privateActivity.setVisibility(View.VISIBLE);
                    genericViewHolder.privateActivity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder;

                            if (item.getType().equals("track")) {

                                builder = new AlertDialog.Builder(context);
                                builder.setMessage(context.getString(R.string.LAB_PRIVATE_ACTIVITY))
                                        .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int whichButton) {

                                            }
                                        });
                            } else {

                                builder = new AlertDialog.Builder(context);
                                builder.setMessage(context.getString(R.string.LAB_PRIVATE_PHOTO))
                                        .setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int whichButton) {

                                            }
                                        });
                            }

                            builder.show();
                        }
                    });

                } else {
                    // Public entries hide the lock icon again in case this card last showed a
                    // private one.
                    genericViewHolder.privateActivity.setVisibility(View.GONE);
                }

                resortName = item.getResortName();
                city = item.getCity();

                // Cleared first so a recycled card that linked to a resort does not keep that link
                // when the new item has none.
                genericViewHolder.resortName.setOnClickListener(null);

                // A resort name counts as missing when it is null, empty or the literal text
                // "null"; the city gets the same test. For example, resortName "null" with a
                // non-empty city shows "city, date" in grey without a link. When both are missing
                // the line is blank.
                if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
                    genericViewHolder.resortName.setText(resortName + ", " + imageTimestamp);

                    // The resort becomes a blue link only when the legal_name resource equals the
                    // compared literal and shouldOpenResort accepts the id. The tap casts the
                    // context to MainActivity to load and open that resort.
                    if (context.getResources().getString(R.string.legal_name).equals("Bratadex") && shouldOpenResort(item.getResort_id())) {
                        genericViewHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.electric_blue));

                        genericViewHolder.resortName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity) context).loadResortAndOpenMenuResort(item.getResort_id(), item.getResortName());
                            }
                        });
                    } else {
                        genericViewHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                        genericViewHolder.resortName.setOnClickListener(null);
                    }
                } else if (city != null && !city.equals("null") && !city.isEmpty()) {
                    genericViewHolder.resortName.setTextColor(ContextCompat.getColor(context, R.color.text_gris));
                    genericViewHolder.resortName.setText(city + ", " + imageTimestamp);
                    genericViewHolder.resortName.setOnClickListener(null);

                } else {
                    genericViewHolder.resortName.setText("");
                    genericViewHolder.resortName.setOnClickListener(null);
                }
                if (item.getLayoutVisivility() == View.GONE) {
                    genericViewHolder.activityInfoLayout.setVisibility(View.GONE);
                } else {
                    genericViewHolder.activityInfoLayout.setVisibility(View.VISIBLE);
                }

                // Placeholder used for non-track thumbnails while loading.
                placeholder = R.drawable.placeholder_timeline;

                userImageURL = item.getUserImageUrlOrPath();
                // An invalid item shows a 35dp warning icon, with 10dp start, 16dp top and 10dp
                // bottom margins, in place of the avatar. Only on the owner's own profile does
                // tapping it explain the problem.
                if (!item.isValid()) {

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UnitConverter.dpToPx(35, res), UnitConverter.dpToPx(35, res));
                    lp.setMargins(UnitConverter.dpToPx(10, res), UnitConverter.dpToPx(16, res), 0, UnitConverter.dpToPx(10, res));
                    ((TimelineViewHolder) holder).userImage.setLayoutParams(lp);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    ((TimelineViewHolder) holder).userImage.setImageResource(R.drawable.icon_warning);

                    ((TimelineViewHolder) holder).userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (isOwnProfile) {
                                showDialogtTrackNoComputable(item);
                            }
                        }
                    });

                } else {

                    // A valid avatar path or URL is loaded as a bitmap and wrapped in a circular
                    // RoundedBitmapDrawable in setResource, so it shows round. A null or empty
                    // path falls back to the stock profile icon.
                    if (userImageURL != null && !userImageURL.isEmpty()) {

                        // Local items hold a file path, turned into a file Uri. Other items hold a
                        // remote URL passed to Glide as is.
                        if (isLocal) {

                            imageUri = Uri.fromFile(new File(userImageURL));
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.fitCenter();

                            Glide.with(context)
                                    .asBitmap()
                                    .load(imageUri)
                                    .apply(requestOptions)
                                    .into(new BitmapImageViewTarget(((TimelineViewHolder) holder).userImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            ((TimelineViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });

                        } else {

                            RequestOptions requestOptions2 = new RequestOptions();
                            requestOptions2.fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                            Glide.with(context)
                                    .asBitmap()
                                    .load(userImageURL)
                                    .into(new BitmapImageViewTarget(((TimelineViewHolder) holder).userImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            ((TimelineViewHolder) holder).userImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        }


                    } else {
                        Glide.with(context).load(R.drawable.icon_profile).into(((TimelineViewHolder) holder).userImage);
                    }
                }

                // Only valid items get the avatar tap. It opens the row user's profile timeline,
                // unless the row belongs to the logged-in user, in which case the tap does
                // nothing.
                if (item.isValid()) {

                    ((TimelineViewHolder) holder).userImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!rowUsername.equals(prefs.getString("username", ""))) {

                                Bundle bundle = new Bundle();
                                // Tells the opened profile whether this user is already a contact,
                                // so it shows the map button instead of the add-contact button.
                                boolean myContact = DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(rowUsername);
                                bundle.putBoolean("shouldRemoveAddContactButton", myContact);
                                bundle.putBoolean("isProfileView", true);
                                bundle.putString("username", rowUsername);

                                Timeline fragmentTimeline = new Timeline();
                                fragmentTimeline.setArguments(bundle);
                                // Replaces the main container and adds the step to the back stack,
                                // so back returns to this list.
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.main_container, fragmentTimeline, "fragmentTimeline");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        }
                    });
                }

                // Set thumbnail
                if (type.equals("track")) {

                    ((TimelineViewHolder) holder).activityInfoLayout.setVisibility(View.VISIBLE);
                    ((TimelineViewHolder) holder).activityImage.setVisibility(View.VISIBLE);

                    // Each stat block is only shown when its text is present.
                    if (item.getDistance() != null && !item.getDistance().isEmpty()) {
                        ((TimelineViewHolder) holder).distance.setText(item.getDistance());
                        ((TimelineViewHolder) holder).linearDistance.setVisibility(View.VISIBLE);
                    } else {
                        ((TimelineViewHolder) holder).linearDistance.setVisibility(View.GONE);
                    }
                    if (item.getDrop() != null && !item.getDrop().isEmpty()) {
                        ((TimelineViewHolder) holder).drop.setText(item.getDrop());
                        ((TimelineViewHolder) holder).linearDescend.setVisibility(View.VISIBLE);
                    } else {
                        ((TimelineViewHolder) holder).linearDescend.setVisibility(View.GONE);
                    }
                    if (item.getTime() != null && !item.getTime().isEmpty()) {
                        ((TimelineViewHolder) holder).time.setText(item.getTime());
                        ((TimelineViewHolder) holder).linearTime.setVisibility(View.VISIBLE);
                    } else {
                        ((TimelineViewHolder) holder).linearTime.setVisibility(View.GONE);
                    }
                    if (item.getClimb() != null && !item.getClimb().isEmpty()) {
                        ((TimelineViewHolder) holder).linearAscend.setVisibility(View.VISIBLE);
                        ((TimelineViewHolder) holder).climb.setText(item.getClimb());
                    } else {
                        ((TimelineViewHolder) holder).linearAscend.setVisibility(View.GONE);
                    }
                    if (item.getMeanSpeed() != null && !item.getMeanSpeed().isEmpty()) {
                        ((TimelineViewHolder) holder).linearMeanSpeed.setVisibility(View.VISIBLE);
                        ((TimelineViewHolder) holder).meanSpeed.setText(item.getMeanSpeed());
                    } else {
                        ((TimelineViewHolder) holder).linearMeanSpeed.setVisibility(View.GONE);
                    }

                    // A track type picked elsewhere for one card waits in Globalvariables with
                    // that card's position. The matching card shows it and stores it in the item
                    // so later rebinds use the item value. The pending value is then reset to ""
                    // and position 0, so it applies only once. For example, a pending type for
                    // position 3 changes only card 3.
                    if (!Globalvariables.getTrackTypeSelectedUpdated().isEmpty() && position == Globalvariables.getSelectedPositionTimeline()) {
                        ((TimelineViewHolder) holder).trackType.setText(Utils.getTrackTypeTranslated(Globalvariables.getTrackTypeSelectedUpdated(), res, context.getPackageName()));
                        ((TimelineViewHolder) holder).activityImage.setImageResource(Utils.getTrackTypeIcon(Globalvariables.getTrackTypeSelectedUpdated(), res, context.getPackageName()));

                        item.setTrackType(Globalvariables.getTrackTypeSelectedUpdated());

                        Globalvariables.setTrackTypeSelectedUpdated("");
                        Globalvariables.setSelectedPositionTimeline(0);
                    } else if (item.getTrackType() != null && !item.getTrackType().isEmpty()) {
                        ((TimelineViewHolder) holder).trackType.setText(Utils.getTrackTypeTranslated(item.getTrackType(), res, context.getPackageName()));
                        ((TimelineViewHolder) holder).activityImage.setImageResource(Utils.getTrackTypeIcon(item.getTrackType(), res, context.getPackageName()));
                    } else {
                        ((TimelineViewHolder) holder).trackType.setText("");
                        ((TimelineViewHolder) holder).activityImage.setVisibility(View.INVISIBLE);
                    }

                    // A track thumbnail shows placeholder_timeline while loading and cover_std on
                    // error, and cross-fades in. Without a thumbnail URL the fixed
                    // placeholder_track image is set.
                    if (activityThumbnail != null && !activityThumbnail.isEmpty()) {

                        final RequestOptions requestOptions3 = new RequestOptions()
                                .fitCenter()
                                .placeholder(R.drawable.placeholder_timeline)
                                .error(R.drawable.cover_std);

                        Glide.with(context)
                                .load(activityThumbnail)
                                .apply(requestOptions3)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(((TimelineViewHolder) holder).thumbnail);
                    } else {
                        ((TimelineViewHolder) holder).thumbnail.setImageResource(R.drawable.placeholder_track);
                    }

                } else {

                    // Non-track entries, such as photos, load their thumbnail from a file Uri when
                    // local or from the URL otherwise. Exceptions thrown while starting the load
                    // are logged, so a bad path does not stop the bind. The stats block is then
                    // hidden, and the type icon is made invisible but keeps its space.
                    final RequestOptions requestOptions = new RequestOptions()
                            .placeholder(placeholder);

                    if (activityThumbnail != null && !activityThumbnail.isEmpty()) {
                        if (isLocal) {

                            imageUri = Uri.fromFile(new File(activityThumbnail));
                            try {

                                Glide.with(context)
                                        .load(imageUri)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(requestOptions)
                                        .into(((TimelineViewHolder) holder).thumbnail);
                            } catch (Exception e) {
                                Log.i("Glide loadurl ", "ex: " + e);
                            }
                        } else {


                            try {

                                Glide.with(context).load(activityThumbnail)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .apply(requestOptions)
                                        .into(((TimelineViewHolder) holder).thumbnail);
                            } catch (Exception e) {
                                Log.i("Glide loadurl2 ", "ex: " + e);
                            }
                        }

                    }

                    ((TimelineViewHolder) holder).activityInfoLayout.setVisibility(View.GONE);
                    ((TimelineViewHolder) holder).activityImage.setVisibility(View.INVISIBLE);
                }

                // set Font
                Utils.setFontToView(context, holder.itemView, "fonts/OpenSans-Regular.ttf");

                break;

            // The footer only needs its spinner set to indeterminate; it has no item data.
            case VIEW_PROGRESS:
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
                break;

            // VIEW_PHOTO has no handling of its own and falls through into the header case.
            case VIEW_PHOTO:

            case VIEW_HEADER:

                // The header's stats spinner is tinted with the winter or summer accent colour,
                // using MULTIPLY.
                if (prefs.getString("seasonMode", "winter").equals("winter")) {
                    ((ProfileViewHolder) holder).progressStats.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_color), PorterDuff.Mode.MULTIPLY);
                } else {
                    ((ProfileViewHolder) holder).progressStats.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_color_summer), PorterDuff.Mode.MULTIPLY);
                }

                // These defaults remain when there is no profile info. If "content" parses but
                // "avatar" is missing, getString throws before user_id is read, so userId stays 0
                // while imageAvatar keeps the value from an earlier bind.
                JSONObject content = null;
                int userId = 0;
                try {
                    if (item.getProfileInfo() != null) {
                        content = item.getProfileInfo().getJSONObject("content");
                        imageAvatar = content.getString("avatar");
                        userId = content.optInt("user_id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The stats spinner is hidden once the item carries info; for an item without info
                // it is left as the layout has it.
                if (!item.isWithoutInfo()) {
                    ((ProfileViewHolder) holder).progressStats.setVisibility(View.GONE);
                }

                // Uses the adapter's username field, not a value from the item, for the avatar
                // file and the photo callback.
                setProfileSection((ProfileViewHolder) holder, imageAvatar, userId, username);

                // Rebuilt on every header bind, so entries from a previous bind are dropped.
                categories = new ArrayList<>();
                if (content != null) {
                    try {
                        // On the first bind the profile's "main_activity" becomes the selected
                        // type. optString returns "" when the key is missing, so the next bind
                        // tries again.
                        if (currentStat.isEmpty()) {
                            currentStat = content.optString("main_activity");
                        }

                        // The current type goes first, so index 0 is always the selected one and
                        // the list has at least one entry from here on.
                        categories.add(currentStat);

                        // The loop runs from 0 up to and including the array length, one pass more
                        // than there are entries. On that last pass getJSONObject throws for the
                        // out-of-range index, the exception is swallowed, and jMainActivity stays
                        // null. For example, three activities give passes 0 to 3, with pass 3
                        // null; with no "activities" array there is a single null pass.
                        for (int i = 0; i <= (content.optJSONArray("activities") != null ? content.optJSONArray("activities").length() : 0); i++) {

                            JSONObject jMainActivity = null;
                            try {
                                jMainActivity = content.getJSONArray("activities").getJSONObject(i);
                            } catch (Exception e) {

                            }

                            if (jMainActivity != null) {

                                // The entry named like currentStat fills the stats page. Every
                                // other entry only adds its name to the picker list.
                                if (jMainActivity.getString("name").equals(currentStat)) {

                                    hasActivities = true;

                                    // hasRadar is reset for each match, so a type without a
                                    // "radar" object hides the page indicator.
                                    JSONObject radarlevels = jMainActivity.optJSONObject("radar");
                                    hasRadar = false;

                                    if (radarlevels != null) {

                                        hasRadar = true;
                                        ((ProfileViewHolder) holder).titleIndicator.setVisibility(View.VISIBLE);
                                        // The five scores arrive as strings and are parsed with
                                        // Float.valueOf; for example, "75" becomes 75f. The
                                        // chart's Y axis is fixed to 0–100 below, so scores are
                                        // expected in that range.
                                        float resistance = Float.valueOf(radarlevels.getString("resistance"));
                                        float experience = Float.valueOf(radarlevels.getString("experience"));
                                        float velocity = Float.valueOf(radarlevels.getString("speed"));
                                        float versatility = Float.valueOf(radarlevels.getString("polivalence"));
                                        float addiction = Float.valueOf(radarlevels.getString("addiction"));

                                        // The chart page is inflated with no parent, then given
                                        // this data. Description, legend and touch are turned off,
                                        // and the value labels on the Y axis are hidden.
                                        FrameLayout pane = (FrameLayout) ((ProfileViewHolder) holder).inflater.inflate(R.layout.pager_timeline_graph, null);
                                        RadarChart graph = (RadarChart) pane.findViewById(R.id.radarChart);
                                        graph.setData(setRadarGraph(resistance, experience, velocity, versatility, addiction));
                                        Description desc = new Description();
                                        desc.setText("");
                                        graph.setDescription(desc);
                                        graph.getLegend().setEnabled(false);
                                        graph.setTouchEnabled(false);
                                        graph.invalidate();

                                        graph.getYAxis().setDrawLabels(false);
                                        graph.getYAxis().setAxisMaximum(100);
                                        graph.getYAxis().setAxisMinimum(0);

                                        XAxis xAxis = graph.getXAxis();
                                        xAxis.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Regular.ttf"));
                                        xAxis.setTextSize(12);
                                        xAxis.setYOffset(0);
                                        xAxis.setXOffset(0);
                                        xAxis.setAxisMinimum(0);
                                        // The labels are listed in the same order as the entries
                                        // built by setRadarGraph, so each axis spoke carries the
                                        // right name.
                                        xAxis.setValueFormatter(new IAxisValueFormatter() {
                                            private String[] mActivities = new String[]{
                                                    res.getString(R.string.LAB_PROFILE_RADAR_RESISTANCE),
                                                    res.getString(R.string.LAB_PROFILE_RADAR_EXPERIENCE),
                                                    res.getString(R.string.LAB_PROFILE_RADAR_VELOCITY),
                                                    res.getString(R.string.LAB_PROFILE_RADAR_VERSATILITY),
                                                    res.getString(R.string.LAB_PROFILE_RADAR_ADICTION)
                                            };

                                            @Override
                                            public String getFormattedValue(float value, AxisBase axis) {
                                                // The X value is the spoke index. Taking it modulo 5
                                                // keeps the lookup in range; for example, value 6.0
                                                // gives 6 % 5 = 1, the experience label.
                                                return mActivities[(int) value % mActivities.length];
                                            }
                                        });

                                        // Add the radar page only once
                                        if (((ProfileViewHolder) holder).adapter.getCount() == 1) {
                                            ((ProfileViewHolder) holder).adapter.addView(pane, 1);
                                            ((ProfileViewHolder) holder).adapter.notifyDataSetChanged();
                                        }
                                        ((ProfileViewHolder) holder).titleIndicator.setVisibility(View.VISIBLE);
                                    } else {
                                        ((ProfileViewHolder) holder).titleIndicator.setVisibility(View.GONE);
                                    }

                                    // A distance object is shown as its preformatted "value" text.
                                    // Without one, zero is shown in the user's preferred unit
                                    // system via UnitConverter, as number text followed by the
                                    // unit text.
                                    JSONObject distance = jMainActivity.optJSONObject("distance");

                                    if (distance != null) {

                                        String distValue = distance.getString("value");

                                        ((ProfileViewHolder) holder).tDistance.setText(distValue);
                                    } else {

                                        String unit;
                                        double distanceValue = 0;

                                        Pair<String, String> differenceCorrectUnit = UnitConverter.getDistanceWithCurrentUnitSystem(distanceValue, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                                        String correctValue = differenceCorrectUnit.first;
                                        unit = differenceCorrectUnit.second;

                                        ((ProfileViewHolder) holder).tDistance.setText(correctValue + unit);
                                    }

                                    // Missing days show "0 " plus the lower-cased days label.
                                    JSONObject days = jMainActivity.optJSONObject("days");

                                    if (days != null) {

                                        String daysValue = days.getString("value");

                                        ((ProfileViewHolder) holder).tDays.setText(daysValue);
                                    } else {
                                        ((ProfileViewHolder) holder).tDays.setText("0 " + context.getString(R.string.LAB_DIES).toLowerCase());
                                    }

                                    // Missing time shows the zero duration text "00h 00m 00s".
                                    JSONObject time = jMainActivity.optJSONObject("time");

                                    if (time != null) {

                                        String timeValue = time.getString("value");

                                        ((ProfileViewHolder) holder).tTime.setText(timeValue);
                                    } else {
                                        ((ProfileViewHolder) holder).tTime.setText("00h 00m 00s");
                                    }

                                    JSONObject down = jMainActivity.optJSONObject("descent");

                                    if (down != null) {
                                        // The descent row is shown only when "value" is neither
                                        // "0" nor the text "null". If the "value" key itself is
                                        // absent, getString throws a JSONException, which the
                                        // outer catch takes, ending the rest of the loop.
                                        if (down.getString("value") != null && !down.getString("value").equals("0") && down.getString("value") != null && !down.getString("value").equals("null")) {

                                            ((ProfileViewHolder) holder).layoutDown.setVisibility(View.VISIBLE);

                                            String downValue = down.getString("value");

                                            ((ProfileViewHolder) holder).tDown.setText(downValue);
                                        } else {
                                            ((ProfileViewHolder) holder).layoutDown.setVisibility(View.GONE);
                                        }
                                    } else {
                                        ((ProfileViewHolder) holder).layoutDown.setVisibility(View.GONE);
                                    }

                                    JSONObject up = jMainActivity.optJSONObject("ascent");

                                    if (up != null) {
                                        // A shown ascent also sets the pager to 220dp tall with
                                        // 20dp side margins. When ascent is hidden, the pager
                                        // height is not changed here.
                                        if (up.getString("value") != null && !up.getString("value").equals("0") && up.getString("value") != null && !up.getString("value").equals("null")) {

                                            ((ProfileViewHolder) holder).layoutUp.setVisibility(View.VISIBLE);

                                            String upValue = up.getString("value");

                                            ((ProfileViewHolder) holder).tUp.setText(upValue);
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitConverter.dpToPx(220, res));
                                            lp.setMargins(UnitConverter.dpToPx(20, res), 0, UnitConverter.dpToPx(20, res), 0);
                                            ((ProfileViewHolder) holder).pager.setLayoutParams(lp);

                                        } else {
                                            ((ProfileViewHolder) holder).layoutUp.setVisibility(View.GONE);
                                        }
                                    } else {
                                        ((ProfileViewHolder) holder).layoutUp.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For example, with currentStat "a" and activities named "a"
                                    // and "b", categories ends as ["a", "b"]. If the current type
                                    // is not in the array, every name is appended after it.
                                    categories.add(jMainActivity.getString("name"));
                                }
                            } else {
                                // On the null pass, the page indicator is hidden when the only
                                // category is an empty current type, meaning the profile had no
                                // main activity.
                                if (categories.size() != 0) {
                                    if (categories.size() == 1 && categories.get(0).equals("")) {
                                        ((ProfileViewHolder) holder).titleIndicator.setVisibility(View.GONE);
                                    }
                                } else {
                                    ((ProfileViewHolder) holder).titleIndicator.setVisibility(View.GONE);
                                }
                            }

                            // For the owner with no matching activity, the recent-activity area is
                            // swapped for a first-track button, and stats are shown as zero
                            // distance in the current unit system. This runs on the pass past the
                            // end of the activities, once no activity has matched.
                            if (!hasActivities && this.isOwnProfile && jMainActivity == null) {
                                ((ProfileViewHolder) holder).first_separator.setVisibility(View.GONE);
                                ((ProfileViewHolder) holder).recent_activity.setVisibility(View.GONE);
                                ((ProfileViewHolder) holder).buttonFirstTrack.setVisibility(View.VISIBLE);
                                // In summer mode the first-track button uses the black button
                                // image in place of the layout's default.
                                if (prefs.getString("seasonMode", "winter").equals("summer")) {
                                    ((ProfileViewHolder) holder).imageFirstTrack.setImageDrawable(context.getDrawable(R.drawable.button_black));
                                }
                                ((ProfileViewHolder) holder).buttonFirstTrack.bringToFront();

                                ((ProfileViewHolder) holder).buttonFirstTrack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Tracker tracker = new Tracker();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.main_container, tracker, "fragmentTracker");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });

                                // setMargins takes pixels, so the 160 here is applied as is,
                                // unlike the dp-converted sizes elsewhere.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ProfileViewHolder) holder).linear_options.getLayoutParams();
                                params.setMargins(0, 160, 0, 0);
                                ((ProfileViewHolder) holder).linear_options.setLayoutParams(params);

                                ((ProfileViewHolder) holder).textSummaryActivity.setVisibility(View.VISIBLE);

                                // With no matching activity, distance and descent show zero in the
                                // preferred unit system, alongside zero days and zero time.
                                String unit;
                                double distanceValue = 0;

                                Pair<String, String> differenceCorrectUnit = UnitConverter.getDistanceWithCurrentUnitSystem(distanceValue, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                                String correctValue = differenceCorrectUnit.first;
                                unit = differenceCorrectUnit.second;

                                ((ProfileViewHolder) holder).tDistance.setText(correctValue + unit);

                                ((ProfileViewHolder) holder).tDays.setText("0 " + context.getString(R.string.LAB_DIES).toLowerCase());

                                ((ProfileViewHolder) holder).tTime.setText("00h 00m 00s");

                                ((ProfileViewHolder) holder).tDown.setText(correctValue + unit);
                                ((ProfileViewHolder) holder).layoutDown.setVisibility(View.GONE);

                                // The empty-state pager is 160dp tall, shorter than the 220dp used
                                // when an ascent is shown.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UnitConverter.dpToPx(160, res));
                                lp.setMargins(UnitConverter.dpToPx(20, res), 0, UnitConverter.dpToPx(20, res), 0);
                                ((ProfileViewHolder) holder).pager.setLayoutParams(lp);
                            }
                        }

                        // The picker label shows the translated name of the selected activity
                        // type.
                        if (currentStat != null && !currentStat.isEmpty()) {
                            ((ProfileViewHolder) holder).trackTypeText.setText(Utils.getTrackTypeTranslated(currentStat, res, context.getPackageName()));
                        }

                        // The drop-down arrow is hidden when there is nothing to switch to, that
                        // is, only the current type is listed.
                        if (categories.size() <= 1) {
                            ((ProfileViewHolder) holder).arrowImage.setVisibility(View.GONE);
                        }

                        // Let the user pick another activity type when there is more than one
                        ((ProfileViewHolder) holder).trackSelector.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog gets the names in categories and this adapter as its
                                // callback. The chosen type then arrives in onValuesSet.
                                if (categories.size() > 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("trackTypesList", categories);
                                    TrackTypesDialog trackTypesDialog = new TrackTypesDialog();
                                    trackTypesDialog.setArguments(bundle);
                                    trackTypesDialog.show(fragmentManager, "trackTypesDialogFragment");
                                    trackTypesDialog.setInterface(TimelineAdapter.this);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The app_type resource selects which set of button wiring the header gets. Both
                // methods receive the same app name literal and the parsed userId.
                if (context.getString(R.string.app_type).equals("Bratadex")) {
                    setOnClickButtonsBratadex((TimelineAdapter.ProfileViewHolder) holder, "Bratadex", userId);
                } else {
                    setOnClickButtons((TimelineAdapter.ProfileViewHolder) holder, "Bratadex", userId);
                }

                // set Font
                Utils.setFontToView(context, holder.itemView, "fonts/OpenSans-Regular.ttf");
                // The bold font is applied after the regular font pass, so it overrides the
                // regular font for these views only.
                Typeface font = Typeface.createFromAsset(res.getAssets(), "fonts/opensans_bold.ttf");

                ((ProfileViewHolder) holder).trackTypeText.setTypeface(font);

                // The summary text is made bold only when no activity matched, which is the case
                // where the first-track layout made it visible.
                if (!hasActivities) {
                    ((ProfileViewHolder) holder).textSummaryActivity.setTypeface(font);
                }
                // The header background takes the season's primary colour.
                if (prefs.getString("seasonMode", "winter").equals("winter")) {
                    ((ProfileViewHolder) holder).backgroundGradient.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
                } else {
                    ((ProfileViewHolder) holder).backgroundGradient.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
                }

                break;

            default:
                break;

        }
    }

    /**
     * Explains to the owner that a track could not be computed. The positive button only closes
     * the dialog. The negative button opens a mail chooser for the support address, with the legal
     * name as subject and a body built from the stored username and registration id, followed by "
     * TRACK_ID: " and the item id.
     */
    private void showDialogtTrackNoComputable(final TimelineItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.ALERT_TRACK_INVALID_TITLE))
                .setMessage(context.getString(R.string.ALERT_TRACK_INVALID_MESSAGE))
                .setPositiveButton(R.string.ALERT_TRACK_INVALID_CONTINUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.ALERT_TRACK_INVALID_CONTACT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@mail.example", null));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                context.getResources().getString(R.string.legal_name));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, Utils.getEmailBody(context,
                                SharedPreferencesHelper.getInstance(context).getString("username", ""),
                                SharedPreferencesHelper.getInstance(context).getString("registration_id", "")) + " TRACK_ID: " + String.valueOf(item.getId()));
                        // Wrapped in a chooser so the user picks which mail app handles the SENDTO
                        // intent.
                        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.LAB_EMAIL)));
                    }
                });

        builder.show();
    }


    @Override
    public int getItemCount() {
        // Reports zero rather than failing if the list reference is null.
        return (null != timelineList ? timelineList.size() : 0);
    }

    /**
     * Called by TrackTypesDialog after the user picks an activity type. Only the header depends on
     * currentStat, so only position 0 is rebound, and it rebuilds categories and the stats for the
     * new type.
     */
    @Override
    public void onValuesSet(ItemTypeRoute item) {
        currentStat = item.getType();
        notifyItemChanged(0);
    }

    // Handles the row being clicked
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Helper methods
    public void clear() {
        // The list-changing helpers do not notify the RecyclerView, so the caller must call the
        // matching notify method after them.
        timelineList.clear();
    }

    public void addItem(TimelineItem item) {
        timelineList.add(item);
    }

    /**
     * ArrayList.add(index) throws IndexOutOfBoundsException outside 0..size; for example, it
     * throws at index 6 on a list of 5.
     */
    public void addItemAtPosition(TimelineItem item, int position) {
        timelineList.add(position, item);
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored; for example, remove(5) on a list of 5 does nothing.
        if (position >= 0 && position < timelineList.size()) {
            timelineList.remove(position);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, unlike removeItem.
     */
    public TimelineItem getItemAtPosition(int position) {
        return timelineList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // In profile view a null entry is the footer, position 0 is the header, and anything else
        // is a card; for example, [info, track, null] gives header, card, footer. Outside profile
        // view, position 0 is an ordinary card. The list must not be null here.
        if (isProfileView) {

            if (timelineList.get(position) == null) {
                return VIEW_PROGRESS;
            } else if (position == 0) {
                return VIEW_HEADER;
            } else {
                return VIEW_TIMELINE;
            }

        } else {

            if (timelineList.get(position) != null) {
                return VIEW_TIMELINE;
            } else {
                return VIEW_PROGRESS;
            }
        }
    }

    /**
     * Builds one filled radar data set with five entries in a fixed order: resistance, experience,
     * velocity, versatility and addiction. The order matches the axis label formatter in
     * onBindViewHolder.
     */
    public RadarData setRadarGraph(float resistance, float experience, float velocity, float versatility, float addiction) {

        ArrayList<RadarEntry> entries = new ArrayList<>();

        entries.add(new RadarEntry(resistance));
        entries.add(new RadarEntry(experience));
        entries.add(new RadarEntry(velocity));
        entries.add(new RadarEntry(versatility));
        entries.add(new RadarEntry(addiction));

        RadarDataSet set1 = new RadarDataSet(entries, "");

        // The line and the fill both use the season accent colour, so the shape matches the rest
        // of the header.
        if (prefs.getString("seasonMode", "winter").equals("winter")) {
            set1.setColor(ContextCompat.getColor(context, R.color.accent_color));
            set1.setFillColor(ContextCompat.getColor(context, R.color.accent_color));
        } else {
            set1.setColor(ContextCompat.getColor(context, R.color.accent_color_summer));
            set1.setFillColor(ContextCompat.getColor(context, R.color.accent_color_summer));
        }
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setValueTextSize(20);

        RadarData data = new RadarData(set1);

        // Value labels at the points are turned off; the chart shows only the shape and the axis
        // names.
        data.setDrawValues(false);

        return data;
    }


    /**
     * Fills the avatar area and its actions. The owner gets a settings button, the saved local
     * avatar or an empty-state image, and an avatar-change tap. A visitor gets the add-contact or
     * map button, the remote avatar with a tap that opens it full size, or a default icon.
     */
    public void setProfileSection(final ProfileViewHolder holder, final String avatarUrl, final int userId, final String username) {
        // Bind the indicator to the ViewPager
        holder.titleIndicator.setViewPager(holder.pager);

        // The extra bar is hidden when the legal_name resource equals the compared literal.
        if (res.getString(R.string.legal_name).equals("Bratadex")) {
            holder.barSkitue.setVisibility(View.GONE);
        }

        if (prefs.getString("seasonMode", "winter").equals("winter")) {
            holder.titleIndicator.setFillColor(ContextCompat.getColor(context, R.color.primary_color));
        } else {
            holder.titleIndicator.setFillColor(ContextCompat.getColor(context, R.color.primary_color_summer));
        }

        if (this.isOwnProfile) {

            // Masking off the alpha byte and printing hex gives "ffffff" only for pure white; for
            // example, 0xFFFFFFFF becomes "ffffff", while 0xFF0000FF becomes "ff". On a white
            // theme the black settings icon is used so it stays visible.
            String color = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff);

            if (color.equals("ffffff")) {
                holder.btnConfig.setImageDrawable(context.getDrawable(R.drawable.icon_user_config_black));
            }

            holder.btnConfig.setVisibility(View.VISIBLE);
            holder.btnConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.openProfileSettings();
                }
            });

            // The owner's avatar is expected in internal storage as avatar_<username>.jpg. Using
            // the file's last-modified time as the Glide signature makes a replaced file bypass
            // the cached bitmap.
            File avatar = new File(StorageHelper.getInternalStorageDirectory(context) + "/avatar_" + username + ".jpg");

            if (avatar.exists()) {
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.icon_profile)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .signature(new ObjectKey(String.valueOf(avatar.lastModified())))
                        .centerCrop();

                Glide.with(context)
                        .asBitmap()
                        .load(avatar)
                        .apply(requestOptions)
                        .into(new BitmapImageViewTarget(holder.profilePicture) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.profilePicture.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                createBorderImageProfile(holder);

            } else {

                // Without a saved avatar, the empty-state image is sized 103×101dp and centred.
                // This replaces the picture's layout params, and no border is drawn.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UnitConverter.dpToPx(103, res), UnitConverter.dpToPx(101, res));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                holder.profilePicture.setLayoutParams(lp);

                final RequestOptions requestOptions = new RequestOptions();

                requestOptions.centerCrop();
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.icon_photo_emptystate)
                        .apply(requestOptions)
                        .into(new BitmapImageViewTarget(holder.profilePicture));
            }

            // The owner taps the picture to change it. This is the only mCallback call here that
            // checks for null first.
            holder.profilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onChangeAvatarClick();
                    }
                }
            });
        } else {

            // A visitor sees either the add-contact button or the map button, decided by
            // shouldRemoveAddContactButton.
            configureAddContactButton(holder.itemView);

            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                RequestOptions sexyRequestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.icon_profile)
                        .centerCrop();

                Glide.with(context)
                        .asBitmap()
                        .load(avatarUrl)
                        .apply(sexyRequestOptions)
                        .into(new BitmapImageViewTarget(holder.profilePicture) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.profilePicture.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                // Opens the avatar full size, with the user id parsed from the header JSON, which
                // is 0 if missing.
                holder.profilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.openProfilePhoto(avatarUrl, userId, username);
                    }
                });
            } else {

                final RequestOptions requestOptions2 = new RequestOptions();

                requestOptions2.centerCrop();
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.icon_profile)
                        .apply(requestOptions2)
                        .into(new BitmapImageViewTarget(holder.profilePicture) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.profilePicture.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            // Visitors always get the round border, whichever avatar branch ran.
            createBorderImageProfile(holder);
        }
    }

    /**
     * Reads the buttons from the header row given.
     */
    private void configureAddContactButton(View view) {

        // Views are looked up in the header row passed in. The map icon is assumed present
        // whenever the add-contact button is found.
        buttonAddContact = (Button) view.findViewById(R.id.btnAddContact);
        showInMap = (ImageView) view.findViewById(R.id.showInMap);

        if (buttonAddContact != null) {

            // For an existing contact, the map button replaces the add button, using its black
            // icon on a white theme, and the tap asks the host to show the contact on the map.
            if (shouldRemoveAddContactButton) {

                String color = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff);
                if (color.equals("ffffff")) {
                    showInMap.setImageDrawable(context.getDrawable(R.drawable.icon_verenmapa_black));
                }

                showInMap.setVisibility(View.VISIBLE);
                buttonAddContact.setVisibility(View.GONE);

                showInMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.openViewOnMapContact();
                    }
                });

            } else {

                // Otherwise the add button is shown. On a white primary colour its icon, text
                // colour and background switch to the variants that stay visible on white.
                showInMap.setVisibility(View.GONE);
                buttonAddContact.setVisibility(View.VISIBLE);

                // Set color
                String color = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff);
                if (color.equals("ffffff")) {
                    buttonAddContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_addcontact_white_app, 0, 0, 0);
                    buttonAddContact.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
                    buttonAddContact.setBackground(context.getDrawable(R.drawable.addcontact_button_shape_black));
                }

            }

            // The listener is set in both cases, but a hidden button cannot be tapped.
            buttonAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If the button's text equals the delete label, the tap does nothing.
                    if (!buttonAddContact.getText().equals(context.getString(R.string.LAB_DELETE))) {

                        // A logged-in user, meaning a non-empty stored username, gets a
                        // confirmation dialog naming the profile. A logged-out user gets a toast
                        // instead.
                        if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {

                            String createSendMessage = context.getString(R.string.FFSU_ADDCONTACTMESSAGE) + " " + username + "?";
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(createSendMessage)
                                    .setTitle(context.getString(R.string.FFSU_ADDCONTACTTITLE))
                                    .setPositiveButton(R.string.FFSU_ALERTBUTSEND, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // An AlphaAnimation from 0.45 to 0.45 with fillAfter
                                            // leaves the button dimmed at 45% opacity. Disabling
                                            // it stops a second request while the host handles
                                            // addContact.
                                            AlphaAnimation adButtonClick = new AlphaAnimation(0.45F, 0.45F);
                                            adButtonClick.setFillAfter(true);
                                            buttonAddContact.startAnimation(adButtonClick);
                                            buttonAddContact.setEnabled(false);

                                            mCallback.addContact(username);
                                        }
                                    })
                                    .setNegativeButton(R.string.FFSU_ALERTBUTCANCEL, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            builder.show();

                        } else {
                            Toast.makeText(context, context.getString(R.string.ALERT_FAV_MSG), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the round frame image over the avatar, cropped circular the same way as the avatars.
     */
    private void createBorderImageProfile(ProfileViewHolder holder) {
        holder.borderProfilePicture.setVisibility(View.VISIBLE);

        final RequestOptions requestOptions3 = new RequestOptions();

        requestOptions3.centerCrop();

        Glide.with(context)
                .asBitmap()
                .load(R.drawable.border_profile)
                .apply(requestOptions3)
                .into(new BitmapImageViewTarget(holder.borderProfilePicture) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.borderProfilePicture.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Holds the header's views and its own stats pager. The stats page is inflated separately, so
     * the stats TextViews are found in that page, not in itemView.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        private ViewPager pager;
        CirclePageIndicator titleIndicator;
        private ImageView profilePicture;
        ImageView imageFirstTrack;
        private ImageView btnConfig;
        private ImageView borderProfilePicture;
        RelativeLayout backgroundGradient;
        LinearLayout buttonTracks;
        LinearLayout buttonGallery;
        LinearLayout buttonStats;
        LinearLayout buttonRankings;
        LinearLayout buttonChallenges;
        LinearLayout buttonFavs;
        LinearLayout first_separator;
        LinearLayout linear_options;
        LinearLayout buttonContacts;
        ImageView imageContactsChallenges;
        TextView textContactsChallenges;
        TextView textSummaryActivity;
        TextView textbuttonFirstTrack;
        RelativeLayout buttonFirstTrack;
        private TextView favouritesTitle;
        TextView trackTypeText;
        RelativeLayout trackSelector;
        ImageView arrowImage;
        RelativeLayout recent_activity;
        RelativeLayout barSkitue;
        /**
         * Per-holder page list. The radar page is added to it only while it still holds just the
         * stats page.
         */
        MyPagerAdapterTimeline adapter;
        LayoutInflater inflater;
        private TextView tDistance, tTime, tDays, tDown, tUp;
        RelativeLayout layoutDown, layoutUp;
        ProgressBar progressStats;

        public ProfileViewHolder(final View itemView) {
            super(itemView);

            this.pager = (ViewPager) itemView.findViewById(R.id.pager);
            this.titleIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            this.profilePicture = (ImageView) itemView.findViewById(R.id.profile_picture);
            this.imageFirstTrack = (ImageView) itemView.findViewById(R.id.imageFirstTrack);
            this.btnConfig = (ImageView) itemView.findViewById(R.id.btnConfig);
            this.borderProfilePicture = (ImageView) itemView.findViewById(R.id.border_profile_picture);
            this.backgroundGradient = (RelativeLayout) itemView.findViewById(R.id.background_gradient);
            this.buttonTracks = (LinearLayout) itemView.findViewById(R.id.tracks_button);
            this.buttonGallery = (LinearLayout) itemView.findViewById(R.id.media_button);
            this.buttonStats = (LinearLayout) itemView.findViewById(R.id.stats_button);
            this.buttonRankings = (LinearLayout) itemView.findViewById(R.id.rankings_button);
            this.buttonChallenges = (LinearLayout) itemView.findViewById(R.id.challenges_button);
            this.buttonFavs = (LinearLayout) itemView.findViewById(R.id.favs_button);
            this.first_separator = (LinearLayout) itemView.findViewById(R.id.first_separator);
            this.linear_options = (LinearLayout) itemView.findViewById(R.id.linear_options);
            this.buttonContacts = (LinearLayout) itemView.findViewById(R.id.contacts_button);
            this.imageContactsChallenges = (ImageView) itemView.findViewById(R.id.imageContacts);
            this.textContactsChallenges = (TextView) itemView.findViewById(R.id.textContacts);
            this.textSummaryActivity = (TextView) itemView.findViewById(R.id.text_summary_activity);
            this.imageContactsChallenges = (ImageView) itemView.findViewById(R.id.imageContacts);
            this.textbuttonFirstTrack = (TextView) itemView.findViewById(R.id.text_button_green);
            this.buttonFirstTrack = (RelativeLayout) itemView.findViewById(R.id.button_green_first_track);
            this.favouritesTitle = (TextView) itemView.findViewById(R.id.textFavs);
            this.trackTypeText = (TextView) itemView.findViewById(R.id.text_track_type);
            this.trackSelector = (RelativeLayout) itemView.findViewById(R.id.track_selector);
            this.arrowImage = (ImageView) itemView.findViewById(R.id.image_drop_down);
            this.recent_activity = (RelativeLayout) itemView.findViewById(R.id.recent_activity);
            this.barSkitue = (RelativeLayout) itemView.findViewById(R.id.bar_bratadex);

            // The adapter is set on the pager before the stats page is added, and
            // notifyDataSetChanged makes the pager pick the page up.
            adapter = new MyPagerAdapterTimeline();

            pager.setAdapter(adapter);

            // The inflater is kept so onBindViewHolder can inflate the radar page with the same
            // context.
            inflater = LayoutInflater.from(context);
            FrameLayout pane = (FrameLayout) inflater.inflate(R.layout.pager_timeline_stats, null);

            this.tDistance = (TextView) pane.findViewById(R.id.textDistanceData);
            this.tTime = (TextView) pane.findViewById(R.id.textTimeData);
            this.tDays = (TextView) pane.findViewById(R.id.textDayData);
            this.tDown = (TextView) pane.findViewById(R.id.textDownData);
            this.tUp = (TextView) pane.findViewById(R.id.textUpData);
            this.layoutDown = (RelativeLayout) pane.findViewById(R.id.layout_down);
            this.layoutUp = (RelativeLayout) pane.findViewById(R.id.layout_up);
            this.progressStats = (ProgressBar) pane.findViewById(R.id.progressbar_stats);

            // Add the stats page
            adapter.addView(pane, 0);
            adapter.notifyDataSetChanged();
        }

        /**
         * Pager adapter backed by a list of ready-made views. Each page's key object is the view
         * itself, so isViewFromObject is a simple identity check.
         */
        class MyPagerAdapterTimeline extends PagerAdapter {

            // Fields
            private ArrayList<View> views;

            {
                views = new ArrayList<>();
            }

            /**
             * Attaches the stored view for this position to the pager and returns it as the page
             * key.
             */
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View v = views.get(position);
                container.addView(v);
                return v;
            }

            /**
             * Returns POSITION_NONE for a view no longer in the list, so the pager drops that
             * page; otherwise it returns the view's current index.
             */
            @Override
            public int getItemPosition(Object object) {
                final int index = views.indexOf(object);
                if (index == -1)
                    return POSITION_NONE;
                else
                    return index;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            public int addView(View v) {
                return addView(v, views.size());
            }

            /**
             * Inserts at the given index and shifts later pages; the caller must call
             * notifyDataSetChanged afterwards.
             */
            public int addView(View v, int position) {
                views.add(position, v);
                return position;
            }

            public int removeView(ViewPager p, View v) {
                return removeView(p, views.indexOf(v));
            }

            /**
             * The caller's pager must be the one using this adapter. An unknown view passed to the
             * other overload gives index -1, which ArrayList.remove rejects.
             */
            public int removeView(ViewPager p, int position) {
                // ViewPager has no remove method, so the adapter is detached
                // before the view is removed and attached again afterwards.
                p.setAdapter(null);
                views.remove(position);
                p.setAdapter(this);
                return position;
            }

            public View getView(int position) {
                return views.get(position);
            }

            /**
             * Only detaches the view from the container; it stays in the list for later reuse.
             */
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = views.get(position);
                container.removeView(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

        }

    }

    /**
     * Wires the header buttons for apps whose app_type is not the compared literal. Each button
     * replaces the main container and adds to the back stack. Contacts is shown only to the owner,
     * and the favourites button is hidden.
     */
    public void setOnClickButtons(final TimelineAdapter.ProfileViewHolder holder, final String appName, final int userId) {

        holder.buttonTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The owner opens their own tracks list. A visitor opens a Timeline for that user
                // filtered to tracks, not in profile view.
                if (isOwnProfile) {

                    BratadexTracksList fragmentTracks = new BratadexTracksList();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentTracks, "fragmentBratadexTracksList");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isContentLocal", false);
                    bundle.putBoolean("isProfileView", false);
                    bundle.putString("username", username);
                    bundle.putString("filter", "tracks");
                    bundle.putString("subbar", "tracks");

                    Timeline fragmentTimelineTracks = new Timeline();
                    fragmentTimelineTracks.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentTimelineTracks, "fragmentTimelineTracks");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        holder.buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotosSection();
            }
        });

        holder.buttonStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Statistics open as tabs for the profile's username.
                StatisticsTabs fragmentStatistics = new StatisticsTabs();
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                fragmentStatistics.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_container, fragmentStatistics, "fragmentStatistics");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        holder.buttonRankings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rankings need a network connection; without one, a long toast is shown.
                if (Utils.isInternetActive(context)) {

                    boolean filterWithResortId = true;

                    // Rankings are not filtered by resort when legal_name is either of the two
                    // listed names.
                    if (res.getString(R.string.legal_name).equals("Bratadex") || res.getString(R.string.legal_name).equals("N'PY")) {
                        filterWithResortId = false;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("filterWithResortId", filterWithResortId);
                    bundle.putString("username", username);

                    // The avatar URL is passed only when a header bind has parsed one.
                    if (!imageAvatar.isEmpty()) {
                        bundle.putString("userImageUrl", imageAvatar);
                    }

                    Rankings fragmentRankings = new Rankings();
                    fragmentRankings.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentRankings, "fragmentRankings");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(context, res.getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (this.isOwnProfile) {

            holder.buttonContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String myUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");

                    // Does nothing while no user is logged in. Otherwise, a user with at least one
                    // stored contact gets the tabbed contacts screen, and a user with none gets
                    // the contacts list.
                    if (!myUsername.isEmpty()) {

                        if (DataBaseHelperBratadexFF.getInstance(context).getMyContacts(myUsername).size() > 0) {

                            FFTabs fragmentFFTabs = new FFTabs();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, fragmentFFTabs, "fragmentFFTabs");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        } else {

                            FamilyAndFriendsList fragmentListContacts = new FamilyAndFriendsList();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, fragmentListContacts, "fragmentListContacts");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }
            });
        } else {
            // Visitors cannot browse someone else's contacts, so the button is hidden.
            holder.buttonContacts.setVisibility(View.GONE);
        }

        holder.buttonChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                // Opens the challenge list limited to this user, with a screen name passed as an
                // argument.
                bundle.putBoolean("showOnlyUser", true);
                bundle.putString("screenName", "Gamification - Challenge List");

                Challenges fragmentChallenges = new Challenges();
                fragmentChallenges.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_container, fragmentChallenges, "fragmentChallenges");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        holder.buttonFavs.setVisibility(View.GONE);
    }

    /**
     * Wiring used when app_type equals the compared literal. It differs from setOnClickButtons in
     * the statistics target, the rankings check, challenges (visitors only) and the favourites
     * button.
     */
    public void setOnClickButtonsBratadex(final TimelineAdapter.ProfileViewHolder holder, final String appName, final int userId) {

        holder.buttonTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isOwnProfile) {

                    BratadexTracksList fragmentTracks = new BratadexTracksList();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentTracks, "fragmentBratadexTracksList");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isContentLocal", false);
                    bundle.putBoolean("isProfileView", false);
                    bundle.putString("username", username);
                    bundle.putString("filter", "tracks");
                    bundle.putString("subbar", "tracks");

                    Timeline fragmentTimelineTracks = new Timeline();
                    fragmentTimelineTracks.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentTimelineTracks, "fragmentTimelineTracks");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        holder.buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotosSection();
            }
        });

        holder.buttonStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the two listed package names, statistics open on a single Statistics screen
                // preset to StatisticsItem.BRATADEX_STATISTICS; other packages get the tabbed
                // screen.
                String typeApp = context.getPackageName();
                if (typeApp.equals("com.syrivan.Bratadex") || typeApp.equals("com.syrivan.ChileEsqui")) {

                    Statistics fragmentStatistics = new Statistics();
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("selectedStatistic", StatisticsItem.BRATADEX_STATISTICS);
                    fragmentStatistics.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentStatistics, "fragmentStatistics");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {

                    StatisticsTabs fragmentStatistics = new StatisticsTabs();
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    fragmentStatistics.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentStatistics, "fragmentStatistics");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        holder.buttonRankings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isInternetActive(context)) {
                    boolean filterWithResortId = true;

                    // The resort filter check here reads app_type rather than legal_name for its
                    // first comparison.
                    if (context.getString(R.string.app_type).equals("Bratadex") || res.getString(R.string.legal_name).equals("N'PY")) {
                        filterWithResortId = false;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("filterWithResortId", filterWithResortId);
                    bundle.putString("username", username);

                    if (!imageAvatar.isEmpty()) {
                        bundle.putString("userImageUrl", imageAvatar);
                    }

                    Rankings fragmentRankings = new Rankings();
                    fragmentRankings.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentRankings, "fragmentRankings");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(context, res.getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (this.isOwnProfile) {

            // The owner has no challenges button; only visitors get the user-limited challenge
            // list below.
            holder.buttonChallenges.setVisibility(View.GONE);

            holder.buttonContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String myUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");

                    if (!myUsername.isEmpty()) {

                        if (DataBaseHelperBratadexFF.getInstance(context).getMyContacts(myUsername).size() > 0) {

                            FFTabs fragmentFFTabs = new FFTabs();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, fragmentFFTabs, "fragmentFFTabs");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        } else {

                            FamilyAndFriendsList fragmentListContacts = new FamilyAndFriendsList();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, fragmentListContacts, "fragmentListContacts");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }
            });
        } else {
            holder.buttonContacts.setVisibility(View.GONE);
            holder.buttonChallenges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putBoolean("showOnlyUser", true);
                    bundle.putString("screenName", "Gamification - Challenge List");

                    Challenges fragmentChallenges = new Challenges();
                    fragmentChallenges.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_container, fragmentChallenges, "fragmentChallenges");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        // The favourites label reads resorts in winter and destinations in summer.
        if (prefs.getString("seasonMode", "winter").equals("winter")) {
            holder.favouritesTitle.setText(context.getString(R.string.LAB_FAVOURITE_RESORTS));
        } else {
            holder.favouritesTitle.setText(context.getString(R.string.LAB_FAVOURITE_DESTINATIONS));
        }

        holder.buttonFavs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("favouritesFilter", true);

                // The country id is added only when the pais_id resource is non-empty. A
                // non-numeric value would make Integer.parseInt throw NumberFormatException on
                // tap.
                if (!context.getString(R.string.pais_id).isEmpty()) {
                    bundle.putInt("paisId", Integer.parseInt(context.getString(R.string.pais_id)));
                }

                ResortList fragmentResortList = new ResortList();
                fragmentResortList.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.main_container, fragmentResortList, "fragmentPickerFavs");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
    }

    /**
     * Opens the gallery for the profile's username, passing whether it is the viewer's own
     * profile.
     */
    public void openPhotosSection() {
        Bundle bundle = new Bundle();

        if (isOwnProfile) {
            bundle.putBoolean("isOwnProfile", true);
        } else {
            bundle.putBoolean("isOwnProfile", false);
        }

        bundle.putString("username", username);
        BratadexGallery fragmentCloudGallery = new BratadexGallery();
        fragmentCloudGallery.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragmentCloudGallery, "fragmentCloudGallery");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Decides whether a resort name becomes a link. It returns false unless app_type matches the
     * compared literal. Then it returns true outright when legal_name also matches, and otherwise
     * only when the data database's id list contains resortId.
     */
    public boolean shouldOpenResort(int resortId) {

        if (context.getString(R.string.app_type).equals("Bratadex")) {

            if (res.getString(R.string.legal_name).equals("Bratadex")) {
                return true;
            } else {

                // getIdsArray is called again on every pass and compared element by element; an
                // empty list gives false.
                for (int i = 0; i < DataBaseHelperBratadexData.getInstance(context).getIdsArray().size(); i++) {

                    if (resortId == DataBaseHelperBratadexData.getInstance(context).getIdsArray().get(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
