/*
 * Builds a scrolling resort screen from a list of ResortMenuItem rows. Each row's type string
 * picks one of six layouts: a header with cover, avatar, distance and favourite toggle, section
 * titles, a leader card, a grid of menu entries, photo cards, or a loading spinner for null rows.
 * getItemViewType maps the string to a view type constant, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the row to a per-type bind method. Photo and leader
 * clicks go out through StationMenuClickListener, while avatar and grid taps open fragments
 * directly through the shared FragmentManager.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperFavResorts;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Menu.CalculableHeightGridView;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuHelper;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Utils.RoundedCornersTransformation;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

class ResortMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and switched on in onCreateViewHolder; they
     * only need to be distinct from each other.
     */
    private final int VIEW_PROGRESS = 1;
    private final int VIEW_HEADER = 2;
    private final int VIEW_TITLE = 3;
    private final int VIEW_LEADER = 4 ;
    private final int VIEW_COORP_MENU = 5 ;
    private final int VIEW_TIMELINE = 0 ;
    private Context context;
    /**
     * Favourite flag shared by the header row: bindHeaderViewHolder loads it from the favourites
     * database, onFavStateChanged flips it, and configureFavButton reads it to pick which button
     * shows.
     */
    private boolean isFavorite;
    private SharedPreferences prefs;
    private StationMenuClickListener stationMenuClickListener;
    private Resources res;
    String date_text = "";
    private int screenWidth;
    /**
     * Held by reference, so clear, addItem and removeItem change the caller's list too; none of
     * them notifies the RecyclerView, so a notify call must follow, as addStationMenuList does.
     */
    private ArrayList<ResortMenuItem> stationMenuList;
    private FragmentManager fragmentManager;
    protected CoorpResortMenuHelper menuHelper;

    ResortMenuAdapter(Context context, FragmentManager fragmentManager, ArrayList<ResortMenuItem> stationMenuList, int screenWidth, SharedPreferences prefs, CoorpResortMenuHelper menuHelper) {
        this.context = context;
        res = context.getResources();
        this.stationMenuList = stationMenuList;
        this.screenWidth = screenWidth;
        this.fragmentManager = fragmentManager;
        this.prefs = prefs;
        this.menuHelper = menuHelper;
    }

    /**
     * The listener receives photo taps and both leader events; it may stay null, because every use
     * checks for null before calling it.
     */
    void setTimelineOnItemClickListener(StationMenuClickListener stationMenuClickListener) {
        this.stationMenuClickListener = stationMenuClickListener;
    }

    public void clear(){
        stationMenuList.clear();
    }

    public void addItem(ResortMenuItem item){
        stationMenuList.add(item);
    }
    /**
     * Removes by position, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int i){
        stationMenuList.remove(i);
    }

    public ResortMenuItem getItemAtPosition(int i){
        return stationMenuList.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case VIEW_TIMELINE:
                v = inflater.inflate(R.layout.card_timeline_track, parent, false);
                vh = new PhotoViewHolder(v);
                break;
            case VIEW_PROGRESS:
                v = inflater.inflate(R.layout.list_item_loadmore, parent, false);
                vh = new ProgressViewHolder(v);
                break;
            case VIEW_HEADER:
                v = inflater.inflate(R.layout.station_menu_header, parent, false);
                vh = new HeaderViewHolder(v);
                break;
            case VIEW_TITLE:
                v = inflater.inflate(R.layout.station_menu_title, parent, false);
                vh = new TitleViewHolder(v);
                break;
            case VIEW_LEADER:
                v = inflater.inflate(R.layout.station_menu_leader, parent, false);
                vh = new LeaderViewHolder(v);
                break;
            case VIEW_COORP_MENU:
                v = inflater.inflate(R.layout.station_menu_grid, parent, false);
                vh = new CoorpMenuViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // For spinner rows this is null; only the final progress branch runs then, and it never
        // touches the item.
        ResortMenuItem currentItem = stationMenuList.get(i);

        if (holder instanceof PhotoViewHolder) {
            bindPhotoViewHolder( (PhotoViewHolder) holder, currentItem);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder( (HeaderViewHolder) holder, currentItem);
        } else if (holder instanceof CoorpMenuViewHolder) {
            bindCoorpMenuViewHolder( (CoorpMenuViewHolder) holder, currentItem);
        } else if (holder instanceof LeaderViewHolder) {
            bindLeaderViewHolder( (LeaderViewHolder) holder, currentItem);
        } else if (holder instanceof TitleViewHolder) {

            // Only the leader distance title is hidden when the resort has no leader, matching
            // bindLeaderViewHolder, which hides the leader card in the same case. The title must
            // be non-null here.
            if (!currentItem.getTitle().isEmpty() && (currentItem.getTitle().equals(res.getString(R.string.LAB_LEADER_DISTANCE)))) {
                if (currentItem.getResortItem().getLeaderUsername() != null) {
                    ((TitleViewHolder) holder).sectionTitle.setText(currentItem.getTitle());
                } else {
                    ((TitleViewHolder)holder).sectionTitle.setVisibility(View.GONE);
                }
            } else {
                ((TitleViewHolder) holder).sectionTitle.setText(currentItem.getTitle());
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    /**
     * Fills the leader card when the resort has a leader username. It loads the avatar as a
     * circle, picks the distance string by unit system, and sends avatar and card taps to the
     * click listener.
     */
    private void bindLeaderViewHolder(final LeaderViewHolder holder, final ResortMenuItem currentItem) {

        if (currentItem.getResortItem().getLeaderUsername() != null) {
            String leaderAvatar = currentItem.getResortItem().getLeaderAvatar();
            // If the avatar URL fails to load, icon_profile is shown instead.
            RequestOptions timelineOptions = new RequestOptions().error(R.drawable.icon_profile).centerCrop();
            Glide.with(context).asBitmap()
                    .load(leaderAvatar).apply(timelineOptions).into(new BitmapImageViewTarget(holder.leader_profilePicture) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.leader_profilePicture.setImageDrawable(circularBitmapDrawable);
                }
            });
            holder.leader_profilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stationMenuClickListener != null)
                        stationMenuClickListener.onLeaderAvatarClick(currentItem.getResortItem().getLeaderUsername());
                }
            });

            // Any preference value other than "metric" falls through to the imperial distance
            // string.
            if (SharedPreferencesHelper.getInstance( context).getPreferenceReferenceUnitSystem().equals("metric")) {
                holder.leaderDistance.setText(currentItem.getResortItem().getLeaderDistanceMetric());
            }
            else
            {
                holder.leaderDistance.setText(currentItem.getResortItem().getLeaderDistanceImperial());
            }

            holder.leaderUsername.setText(currentItem.getResortItem().getLeaderUsername());

            holder.leader_profile_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stationMenuClickListener != null)
                        stationMenuClickListener.onLeaderLayoutClick();
                }
            });

        } else {
            // With no leader the whole card is hidden, so no avatar, name or distance shows.
            holder.leader_profile_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the resort header: cover, avatar, location line and favourite buttons. The favourite
     * state is read fresh from the database on each bind.
     */
    private void bindHeaderViewHolder(final HeaderViewHolder holder, ResortMenuItem currentItem) {

        RequestOptions options = new RequestOptions().centerCrop();

        // A null or empty cover URL falls back to the bundled cover_std image, so the header never
        // stays blank.
        if (currentItem.getResortItem().getCover() != null && !currentItem.getResortItem().getCover().isEmpty()) {
            Glide.with(context).load(currentItem.getResortItem().getCover()).apply(options).into(holder.cover);
        } else {
            Glide.with(context).load(R.drawable.cover_std).apply(options).into(holder.cover);
        }

        final String country = currentItem.getResortItem().getCountry();
        final int distance = currentItem.getResortItem().getDistance();

        // Distance and country are shown only when the country is non-empty and the distance is
        // neither 0 nor Integer.MAX_VALUE; both of those values count as unknown. The country must
        // be non-null or isEmpty throws.
        if(!country.isEmpty() && distance != 0 && distance != Integer.MAX_VALUE) {
            Pair<String, String> order_distance = UnitConverter.getDistanceWithCurrentUnitSystem(distance, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
            // The converter's two parts are joined with no space between them, then prefixed by
            // the AT_DISTANCE string and one space.
            String distance_dist = order_distance.first + order_distance.second;
            String resortDistance = context.getString(R.string.AT_DISTANCE) + " " + distance_dist;
            holder.resortDistance.setText(resortDistance);
            holder.resortCountry.setText(country + ",");
        }

        String avatar = currentItem.getResortItem().getAvatar();
        RequestOptions optionsAvatar = new RequestOptions().placeholder(R.drawable.image_resort);
        // Resort avatar is drawn with rounded corners; a missing URL loads the bundled
        // image_resort with the same rounding.
        RequestOptions transformation = RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,15, 2));
        if (avatar != null && !avatar.isEmpty()) {
            Glide.with(context).load(avatar).apply(transformation).into(holder.avatar);
        } else {
            new RequestOptions();
            RequestOptions options_imagen = RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,15, 2));
            Glide.with(context).load(R.drawable.image_resort).apply(options_imagen).into(holder.avatar);
        }

        new RequestOptions();
        // The frame behind the avatar always comes from a bundled drawable, rounded with the
        // smaller arguments 8 and 1.
        RequestOptions optionsBackground = RequestOptions.bitmapTransform(new RoundedCornersTransformation(context,8, 1));
        Glide.with(context).load(R.drawable.background_avatar).apply(optionsBackground).into(holder.background_avatar);


        // Looks up the resort id held in Globalvariables, not an id from this row. The user name
        // comes from prefs, where an empty string is the default.
        isFavorite = DataBaseHelperFavResorts.getInstance(context).isfavorite(Globalvariables.getIdResort(), prefs.getString("username", ""), context);

        // Must run after isFavorite is set, because it chooses the visible button from that flag.
        configureFavButton(holder);

        // Both buttons run the same toggle; configureFavButton keeps only one of them visible at a
        // time.
        holder.favBtnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onFavStateChanged(holder);
            }
        });

        holder.favBtnInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavStateChanged(holder);
            }
        });
    }

    /**
     * Fills a photo card with user name, location and date line, round profile picture and
     * thumbnail. A tap on the picture opens that user's timeline.
     */
    private void bindPhotoViewHolder(PhotoViewHolder holder, ResortMenuItem currentItem) {

        String activityThumbnail = currentItem.getPhotoItem().getActivityThumbnail();
        String rowUsername = currentItem.getPhotoItem().getUserName();
        String dateText = DateAndTimeHelper.getDateTimeline(currentItem.getPhotoItem().getTimestamp(), context);

        holder.userName.setText(currentItem.getPhotoItem().getUserName());

        String resortNameStation = currentItem.getPhotoItem().getResortName();
        String cityStation = currentItem.getPhotoItem().getCity();

        // Clears any click listener on the resort name, since holders are reused and this binding
        // attaches none.
        holder.resortName.setOnClickListener(null);

        // Resort name is preferred, then city. Null, empty and the literal text "null" all count
        // as missing. Example: resort "Alpha" with date text "D" gives "Alpha, D"; with no resort
        // and city "Beta" it gives "Beta, D"; with neither the line is empty.
        if (resortNameStation != null && !resortNameStation.equals("null") && !resortNameStation.isEmpty()) {
            holder.resortName.setText(resortNameStation +", " + dateText);
        } else if (cityStation != null && !cityStation.equals("null") && !cityStation.isEmpty()) {
            holder.resortName.setText(cityStation+", " + dateText);
        } else {
            holder.resortName.setText("");
        }

        if (currentItem.getPhotoItem().getLayoutVisivility() == View.GONE) {
            holder.activityInfoLayout.setVisibility(View.GONE);
        } else {
            holder.activityInfoLayout.setVisibility(View.VISIBLE);
        }

        // The image source may be a URL or a local path; both are parsed into a Uri for Glide.
        Uri urlProfileImage = Uri.parse(currentItem.getPhotoItem().getUserImageUrlOrPath());

        int placeHolder_timeline = R.drawable.placeholder_timeline;
        RequestOptions timelineOptions = new RequestOptions().error(R.drawable.icon_profile).fitCenter();


        Glide.with(context).asBitmap()
                .load(urlProfileImage).apply(timelineOptions).into(new BitmapImageViewTarget(holder.userImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.userImage.setImageDrawable(circularBitmapDrawable);
            }
        });


        // Tapping your own avatar does nothing. Any other user opens a Timeline fragment in
        // profile mode, replacing main_container. The transaction goes on the back stack, so Back
        // returns here.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!rowUsername.equals(prefs.getString("username", ""))) {

                    Bundle args = new Bundle();
                    // Whether the user is already a contact decides the
                    // shouldRemoveAddContactButton flag passed to the profile.
                    boolean isMyContact = DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(rowUsername);

                    args.putBoolean("shouldRemoveAddContactButton", isMyContact);
                    args.putBoolean("isProfileView", true);
                    args.putString("username", rowUsername);
                    Timeline fragment = new Timeline();
                    fragment.setArguments(args);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.main_container, fragment, "fragmentTimeline");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });


        // The thumbnail is loaded only when a URL is present; placeholder_timeline shows while it
        // loads.
        if (activityThumbnail != null && !activityThumbnail.isEmpty()) {
            RequestOptions thumbnailOptions = new RequestOptions().placeholder(placeHolder_timeline);
            Glide.with(context).asBitmap()
                    .load(activityThumbnail).apply(thumbnailOptions).into(holder.thumbnail);
        }

        holder.activityInfoLayout.setVisibility(View.GONE);
        holder.iconDistance.setImageResource(0);
    }

    @Override
    public int getItemCount() {
        return stationMenuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (stationMenuList.get(position) != null) {
            switch (stationMenuList.get(position).getItemType()) {
                case "header":
                    return VIEW_HEADER;
                case "title":
                    return VIEW_TITLE;
                case "photo":
                    return VIEW_TIMELINE;
                case "leader":
                    return VIEW_LEADER;
                case "coorp_menu":
                    return VIEW_COORP_MENU;
                default:
                    return VIEW_TITLE;
            }
        }
        else {
            return VIEW_PROGRESS;
        }
    }

    /**
     * Holder for the spinner row shown for null list entries.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds two favourite buttons; configureFavButton makes one VISIBLE and the other INVISIBLE,
     * so both keep their layout space.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder  {
        Button favBtnInactive;
        Button favBtnActive;
        ImageView background_avatar;
        ImageView cover;
        ImageView avatar;
        TextView resortDistance;
        TextView resortCountry;

        HeaderViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar_image);
            cover = (ImageView) itemView.findViewById(R.id.cover_image);
            favBtnInactive = (Button) itemView.findViewById(R.id.buttonFavouriteInactive);
            favBtnActive = (Button) itemView.findViewById(R.id.buttonFavouriteActive);
            background_avatar = (ImageView) itemView.findViewById(R.id.background_avatar);
            resortCountry = (TextView) itemView.findViewById(R.id.resort_country);
            resortDistance = (TextView) itemView.findViewById(R.id.resort_distance);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        TitleViewHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.station_menu_title);

        }
    }



    /**
     * Holder for the leader card. The layout wraps avatar, name and distance, so hiding it hides
     * the whole card.
     */
    private class LeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout leader_profile_layout;
        ImageView leader_profilePicture;
        TextView leaderUsername;
        TextView leaderDistance;

        LeaderViewHolder(View v) {
            super(v);
            leader_profilePicture = (ImageView) v.findViewById(R.id.profile_lider_picture);
            leader_profile_layout = (RelativeLayout) v.findViewById(R.id.lider_profile_layout);
            leaderDistance = (TextView) v.findViewById(R.id.distancia_lider);
            leaderUsername = (TextView) v.findViewById(R.id.name_lider);
        }
    }

    /**
     * The grid gets its adapter once, when the holder is created. The grid's cells come from
     * CoorpMenuItemsAdapter, which reads the row at index 1.
     */
    private class CoorpMenuViewHolder extends RecyclerView.ViewHolder {
        CalculableHeightGridView gridview;

        CoorpMenuViewHolder(View v) {
            super(v);

            gridview = (CalculableHeightGridView) v.findViewById(R.id.gridview);
            gridview.setAdapter(new CoorpMenuItemsAdapter(context));
        }
    }

    /**
     * The whole card is clickable. Taps report the holder's adapter position, which RecyclerView
     * gives as NO_POSITION (-1) while the holder is being removed.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userName;
        TextView resortName;
        TextView trackType;
        TextView distance;
        ImageView userImage;
        ImageView thumbnail;
        ImageView iconDistance;
        LinearLayout activityInfoLayout;
        RelativeLayout cardView;

        PhotoViewHolder(View v) {
            super(v);
            userName = (TextView) v.findViewById(R.id.username);
            resortName = (TextView) v.findViewById(R.id.resort_name);
            trackType = (TextView) v.findViewById(R.id.track_type);
            distance = (TextView) v.findViewById(R.id.track_distance);
            userImage = (ImageView) v.findViewById(R.id.user_photo);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            iconDistance = (ImageView) v.findViewById(R.id.imageView_distance);
            activityInfoLayout = (LinearLayout) v.findViewById(R.id.activity_info);
            cardView = (RelativeLayout) v.findViewById(R.id.card_view);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (stationMenuClickListener != null) {
                stationMenuClickListener.onPhotoClick(itemView, getAdapterPosition());
            }
        }
    }


    /**
     * Callbacks the hosting screen implements to handle photo and leader taps.
     */
    interface StationMenuClickListener {
        void onPhotoClick(View v, int position);
        void onLeaderAvatarClick(String username);
        void onLeaderLayoutClick();
    }

    /**
     * Returns true only when app_type equals the fixed brand string. Then, if legal_name matches
     * it too, every resort opens. Otherwise resortId must appear in the ids list from the
     * database. Example: resortId 12 with ids [5, 12] returns true at y = 1; with ids [5, 7] the
     * loop ends and returns false. getIdsArray is called again for each size check and each
     * comparison.
     */
    private boolean shouldOpenResort(int resortId)
    {
        if(context.getString(R.string.app_type).equals("Bratadex")) {
            if (res.getString(R.string.legal_name).equals("Bratadex") ) {
                return true;
            }
            else {
                for (int y = 0; y < DataBaseHelperBratadexData.getInstance(context).getIdsArray().size(); y++) {
                    if (resortId == ((Integer) DataBaseHelperBratadexData.getInstance(context).getIdsArray().get(y)))
                        return true;
                }
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Styles the favourite buttons from isFavorite and the "seasonMode" preference, where "summer"
     * selects the summer accent colour and any other value the default accent.
     */
    private void configureFavButton(HeaderViewHolder holder) {

        if (isFavorite) {
            holder.favBtnActive.setVisibility(View.VISIBLE);
            holder.favBtnInactive.setVisibility(View.INVISIBLE);
            String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "");
            if (seasonMode.equals("summer")) {
                holder.favBtnActive.setBackgroundResource(R.drawable.favourite_button_active_shape_summer);
            }
            if (seasonMode.equals("summer")) {
                holder.favBtnActive.setBackgroundColor(context.getResources().getColor(R.color.accent_color_summer));
            } else {
                holder.favBtnActive.setBackgroundColor(context.getResources().getColor(R.color.accent_color));
            }
        } else {
            // Labels of 7 characters or fewer get negative icon padding and a small left padding,
            // so the icon sits close to short text. Example: a 3-letter label is adjusted, a
            // 9-letter one keeps the layout's padding.
            if (res.getString(R.string.LAB_FAV).length() <= 7) {
                holder.favBtnInactive.setCompoundDrawablePadding(-14);
                holder.favBtnInactive.setPadding(3, 0, 0, 0);
            }

            // The inactive button is a transparent rounded rectangle with a 2-pixel accent
            // outline. Its icon is tinted with SRC_ATOP, so only the icon's opaque pixels take the
            // colour.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.TRANSPARENT);
            shape.setCornerRadius(6);

            if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "").equals("summer")) {
                shape.setStroke(2, context.getResources().getColor(R.color.accent_color_summer));
                holder.favBtnInactive.setBackground(shape);
                holder.favBtnInactive.setTextColor(context.getResources().getColor(R.color.accent_color_summer));
                Drawable imagen = context.getResources().getDrawable(R.drawable.icon_home_favoritos_normal);
                imagen.setColorFilter(context.getResources().getColor(R.color.accent_color_summer), PorterDuff.Mode.SRC_ATOP);
                holder.favBtnInactive.setCompoundDrawablesWithIntrinsicBounds(imagen, null, null, null);
            } else {
                shape.setStroke(2, context.getResources().getColor(R.color.accent_color));
                holder.favBtnInactive.setBackground(shape);
                holder.favBtnInactive.setTextColor(context.getResources().getColor(R.color.accent_color));
                Drawable imagen = context.getResources().getDrawable(R.drawable.icon_home_favoritos_normal);
                imagen.setColorFilter(context.getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                holder.favBtnInactive.setCompoundDrawablesWithIntrinsicBounds(imagen, null, null, null);
            }

            holder.favBtnInactive.setVisibility(View.VISIBLE);
            holder.favBtnActive.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The toggle needs a network connection and a non-empty stored username; otherwise it only
     * shows a toast and nothing changes. The flag is flipped and written locally before the
     * buttons are restyled. Sync then runs on a new thread, so it never blocks the UI thread and
     * sees the new value.
     */
    private void onFavStateChanged(final HeaderViewHolder holder) {

        if (Utils.isInternetActive(context)) {
            if (!SharedPreferencesHelper.getInstance(context).getString("username", "").isEmpty()) {
                String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
                isFavorite = !isFavorite;
                DataBaseHelperFavResorts.getInstance(context).setFavorite(isFavorite, Globalvariables.getIdResort(), username, context);
                configureFavButton(holder);
                Thread t1 = new Thread() {
                    public void run() {
                        DataBaseHelperFavResorts.getInstance(context).favoritesSync(context);
                    }
                };
                t1.start();
            } else {
                Toast.makeText(context, R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.ERR_NO_INTERNET, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces all rows with the given list and redraws everything at once. Passing the adapter's
     * own list would empty it, because clear runs before the copy.
     */
    public void addStationMenuList(ArrayList<ResortMenuItem> resortMenuList) {

        clear();
        for (int i = 0 ; i < resortMenuList.size(); i++)
            addItem(resortMenuList.get(i));

        notifyDataSetChanged();
    }

    private void bindCoorpMenuViewHolder(CoorpMenuViewHolder holder, ResortMenuItem currentItem) {

    }

    /**
     * Grid adapter for the menu row. Every cell reads its entry from the menu list of the row at
     * index 1, so the header must be at index 0 and the menu row at index 1.
     */
    public class CoorpMenuItemsAdapter extends BaseAdapter {
        private Context mContext;


        public CoorpMenuItemsAdapter(Context context) {
            mContext = context;
        }

        /**
         * Throws if the adapter holds fewer than two rows, or if row 1 has no menu list.
         */
        public int getCount() {
            return stationMenuList.get(1).getCoorpResortMenuList().size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a cell only when there is no recycled view. It tints the icon by season, sets the
         * title and image of the entry at this position, and wires the tap to menuHelper.
         * Inflating with a null parent ignores the root layout params from the XML.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View grid;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                grid = inflater.inflate(R.layout.generic_resort_menu_item, null);
                RelativeLayout cardView = (RelativeLayout)grid.findViewById(R.id.cardView);
                TextView textView = (TextView)grid.findViewById(R.id.title);
                ImageView imageView = (ImageView)grid.findViewById(R.id.image);

                // Preferences, colours and font use the outer adapter's context, while inflation
                // uses this adapter's own mContext.
                String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "");

                if (seasonMode.equals("summer")) {
                    imageView.setColorFilter(context.getResources().getColor(R.color.accent_color_summer));
                } else {
                    imageView.setColorFilter(context.getResources().getColor(R.color.accent_color));
                }

                textView.setText(stationMenuList.get(1).getCoorpResortMenuList().get(position).getTitle());
                imageView.setImageResource(stationMenuList.get(1).getCoorpResortMenuList().get(position).getImageResource());

                cardView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is read again when tapped, so the click uses whatever entry
                        // sits at this position at that moment.
                        CoorpResortMenuItem item = stationMenuList.get(1).getCoorpResortMenuList().get(position);

                        // Entries with a submenu open the submenu; all others open their section
                        // directly.
                        if (item.HasSubmenu())
                            menuHelper.openSubmenu(item, fragmentManager, context);
                        else
                            menuHelper.openSection(item, fragmentManager, context);
                    }
                });

                // These menu entries get a highlighted card
                int menuItemTag = stationMenuList.get(1).getCoorpResortMenuList().get(position).getId();
                // Ids are compared one by one. Example: id 138 matches the third test and gets the
                // fixed background colour and white text, while id 140 keeps the layout's default
                // look.
                if(menuItemTag == 1
                        || menuItemTag == 44
                        || menuItemTag == 138
                        || menuItemTag == 139
                        || menuItemTag == 132
                        || menuItemTag == 133
                        || menuItemTag == 144
                        || menuItemTag == 145
                        || menuItemTag == 202
                        || menuItemTag == 203)
                {
                    cardView.setBackgroundColor(Color.parseColor("#1c56ff"));
                    textView.setTextColor(Color.WHITE);
                }

                // The font is applied to the whole cell after its text is set, so it reaches every
                // text view inside.
                Utils.setFontToView(context, grid, "fonts/OpenSans-Regular.ttf");

            } else {
                // A recycled cell is returned as it is, without being bound again.
                grid = convertView;
            }

            return grid;
        }
    }
}
