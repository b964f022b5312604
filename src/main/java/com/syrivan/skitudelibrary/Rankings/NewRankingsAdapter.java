/*
 * Feeds a RecyclerView with a leaderboard built from JSON rows. Position 0 is an optional title
 * bar, then comes a slot for the current user's own result, then one row per entry of rankingsList
 * in order. getItemCount and getItemViewType reserve those leading slots, onCreateViewHolder
 * inflates either the bar or a ranking row, and onBindViewHolder maps each adapter position back
 * to a list entry through the one-based getRankingsObject. The user slot is filled from the
 * separate me object, or collapsed to zero height when there is nothing to show. Progress bars are
 * scaled against the first list entry's percent, which later row binds read through the shared
 * progressBarMax field.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.BratadexHeaderHolder;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter positions map as follows. With the header, 0 is the bar, 1 is the user slot, and
 * position p from 2 on is list index p-2. Without it, 0 is the user slot and p from 1 on is list
 * index p-1. For example, a three-entry list with the header gives five items.
 */
public class NewRankingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Private constants
    private static final int TYPE_HEADER = 0;
    /**
     * getItemViewType returns TYPE_HEADER only for position 0 when showHeader is set; every other
     * position, including the user slot, is TYPE_RANKINGS_ITEM.
     */
    private static final int TYPE_RANKINGS_ITEM = 1;

    //Attributes
    Context context;
    Resources res;
    /**
     * Entries in display order, with the first treated as the leader. The constructor stores the
     * caller's list itself, so clear and addItem change that same list.
     */
    ArrayList<JSONObject> rankingsList;
    /**
     * Percent of the leader row. It is written when the leader row binds and read by every later
     * ranking row bind as the progress bar maximum. The user row, bound first, takes the leader's
     * percent from the list instead.
     */
    int progressBarMax = 0;
    private boolean showHeader;
    /**
     * Fetched only when showHeader is true and null otherwise; it is read only for a
     * BratadexHeaderHolder, which is created only with showHeader on.
     */
    private BratadexHeader bratadexHeader;
    /**
     * Unit keys passed to getValuetype for each row's "value" and "value2". An empty valueType2
     * hides the second value in the user slot and leaves data2 alone in list rows.
     */
    String valueType1 = "", valueType2 = "";
    int showOrder = 1; //ASC: 1
    /**
     * The user slot shows me only when me is non-null and hasUserJoinedChallenge is true; if
     * either fails, that slot is collapsed.
     */
    JSONObject me = null;
    String username;
    boolean hasUserJoinedChallenge = false;


    //Methods
    public NewRankingsAdapter(Context context, boolean showHeader, ArrayList<JSONObject> rankingsList,
                              String username, String valueType1, String valueType2,
                              int showOrder, JSONObject me, boolean hasUserJoinedChallenge) {

        this.showHeader = showHeader;
        // The header data is looked up once, and only when the bar will be shown.
        if(showHeader) bratadexHeader = BratadexHeader.getHeader();
        this.context = context;
        this.res = context.getResources();
        this.rankingsList = rankingsList;
        this.valueType1 = valueType1;
        this.valueType2 = valueType2;
        this.showOrder = showOrder;
        this.username = username;
        this.me = me;
        this.hasUserJoinedChallenge = hasUserJoinedChallenge;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;
        // The bar is inflated only for TYPE_HEADER with showHeader on. A TYPE_HEADER request with
        // showHeader off gets a ranking row instead, so the leading slot always has a holder.
        if (viewType == TYPE_HEADER && showHeader) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_bratadex, parent, false);
            vh = new BratadexHeaderHolder(v);
        } else if(viewType == TYPE_RANKINGS_ITEM || (viewType == TYPE_HEADER && !showHeader)){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_rankings, parent, false);
            vh = new RankingsViewHolder(v);

            // The font is applied once at inflation, so recycled rows keep it without reapplying
            // it on every bind.
            Utils.setFontToViewOpenSansRegular(context, v);

        } else {
            // Any view type other than the two constants fails fast here.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BratadexHeaderHolder) {
            BratadexHeaderHolder headerHolder = (BratadexHeaderHolder) holder;
            // When the header text is null, the bar keeps whatever text its layout already has.
            if(bratadexHeader.getHeaderText() !=  null) headerHolder.getTxtTitle().setText(bratadexHeader.getHeaderText());
        }else if (holder instanceof RankingsViewHolder) {
            // The user slot sits at 0 without the header and at 1 with it.
            if ((position==0 && !showHeader) || (position==1 && showHeader)){
                if (me != null && hasUserJoinedChallenge) {
                    // setProgressTintList exists only from API 21, so older devices keep the
                    // default bar colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //Change the color
                        ((RankingsViewHolder)holder).percentprogressBar
                                .setProgressTintList(ColorStateList.valueOf(context.getResources()
                                        .getColor(R.color.bratadex_blau)));
                    }
                    //Put the header to highlight this is our user
                    ((RankingsViewHolder)holder).separator.setVisibility(View.GONE);
                    ((RankingsViewHolder) holder).header.setVisibility(View.VISIBLE);

                    Log.i("Rankings", "me: " + me);
                    // "best" or "last" appends the matching effort label in parentheses after the
                    // "you" label. Any other or missing value shows the "you" label alone.
                    String atemptType = me.optString("attempt_info", "");
                    if (atemptType.equals("best")) {
                        ((RankingsViewHolder) holder).header.setText(context.getString(R.string.LAB_YOU) + " (" + context.getString(R.string.LAB_BEST_EFFORT) + ")");
                    } else if (atemptType.equals("last")) {
                        ((RankingsViewHolder) holder).header.setText(context.getString(R.string.LAB_YOU)
                                + " (" +  context.getString(R.string.LAB_LAST_EFFORT) + ")");
                    } else {
                        ((RankingsViewHolder) holder).header.setText(context.getString(R.string.LAB_YOU));
                    }

                    //Fill out the layout components with user's information
                    ((RankingsViewHolder) holder).userName.setText(me.optString("username"));

                    // optInt yields 0 when "position" is missing or not a number, and the
                    // ascending branch then treats the user as out of rank.
                    int userPosition = me.optInt("position");
                    ((RankingsViewHolder) holder).data.setText(getValuetype(String.valueOf(me.optString("value")),valueType1));
                    // In ascending rankings, position 0 shows the out-of-rank label with the
                    // number hidden, 1 shows the cup, and anything else shows the number itself.
                    if (showOrder == 1) { //ASC rankings
                        if (userPosition == 0) { //Out of rank
                            ((RankingsViewHolder) holder).out_of_rank.setText(context.getString(R.string.LAB_OUT_RANKING));
                            ((RankingsViewHolder) holder).out_of_rank.setVisibility(View.VISIBLE);
                            ((RankingsViewHolder) holder).position.setVisibility(View.INVISIBLE);
                        } else if (userPosition == 1){ //Leader
                            ((RankingsViewHolder) holder).winnerCup.setVisibility(View.VISIBLE);
                            ((RankingsViewHolder) holder).out_of_rank.setVisibility(View.INVISIBLE);
                            ((RankingsViewHolder) holder).position.setVisibility(View.INVISIBLE);

                        } else {
                            ((RankingsViewHolder) holder).position.setText(me.optString("position"));

                            // Positions of 100 and above switch the avatar to a 60dp square
                            // anchored after the position text, with an 8dp start margin. For
                            // smaller positions, the avatar's layout parameters are not changed
                            // here.
                            if (Integer.parseInt(me.optString("position")) >= 100){
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        UnitConverter.dpToPx(60, res),
                                        UnitConverter.dpToPx(60, res)
                                );
                                params.addRule(RelativeLayout.END_OF, ((RankingsViewHolder) holder).position.getId());
                                params.setMargins(
                                        UnitConverter.dpToPx(8, res),
                                        UnitConverter.dpToPx(11, res),
                                        UnitConverter.dpToPx(11, res),
                                        UnitConverter.dpToPx(11, res));
                                ((RankingsViewHolder)holder).userImage.setLayoutParams(params);

                            }

                            ((RankingsViewHolder) holder).out_of_rank.setVisibility(View.GONE);
                        }
                    } else { //DESC rankings
                        ((RankingsViewHolder) holder).position.setVisibility(View.GONE);
                        ((RankingsViewHolder) holder).position.setVisibility(View.GONE);

                        // Descending rankings show no number, so the avatar gets a 60dp square
                        // with a 15dp start margin and no END_OF anchor.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                UnitConverter.dpToPx(60, res),
                                UnitConverter.dpToPx(60, res)
                                );

                        params.setMargins(
                                UnitConverter.dpToPx(15, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res));
                        ((RankingsViewHolder)holder).userImage.setLayoutParams(params);

                    }

                    // The second value appears only when a second type is configured and the value
                    // is neither empty nor "0".
                    if (!valueType2.isEmpty() && !me.optString("value2").isEmpty() && !me.optString("value2").equals("0")){
                        ((RankingsViewHolder) holder).data2.setVisibility(View.VISIBLE);
                        ((RankingsViewHolder) holder).data2.setText(getValuetype(me.optString("value2"),valueType2));
                    } else {
                        ((RankingsViewHolder) holder).data2.setVisibility(View.GONE);
                    }


                    ((RankingsViewHolder) holder).background.setBackgroundColor(Color.WHITE);



                    // The bar appears only for a positive percent and a real value. The string
                    // "null" counts as no value, because optString turns JSON null into "null".
                    // The maximum is the leader's percent.
                    if (me.has("percent") && me.optInt("percent") > 0 && !me.optString("value").isEmpty() && !me.optString("value").equals("null") && !rankingsList.isEmpty()) {
                        // The maximum is getRankingsObject(1), which is list index 0, and the
                        // isEmpty check above keeps that call in range. For example, a leader at
                        // 80 and a user at 40 gives a half-full bar.
                        int percent = me.optInt("percent");
                        ((RankingsViewHolder) holder).percentprogressBar.setMax(getRankingsObject(1).optInt("percent"));
                        ((RankingsViewHolder) holder).percentprogressBar.setProgress(percent);
                        ((RankingsViewHolder) holder).percentprogressBar.setVisibility(View.VISIBLE);
                    } else {
                        ((RankingsViewHolder) holder).percentprogressBar.setVisibility(View.GONE);
                    }

                    // An empty string and the text "null" both count as no avatar and load the
                    // bundled profile icon, which is not made circular.
                    String url = me.optString("avatar");
                    // centerCrop crops the bitmap to the view's shape before it reaches the
                    // target.
                    final RequestOptions options = new RequestOptions().centerCrop();
                    if (url == null || url.equals("null") || url.isEmpty()) {
                        Glide.with(context)
                                .asBitmap()
                                .load(R.drawable.icon_profile)
                                .apply(options)
                                .into(new BitmapImageViewTarget(((RankingsViewHolder) holder).userImage));
                    } else {
                        // For a remote avatar, the overridden setResource wraps the bitmap in a
                        // circular RoundedBitmapDrawable instead of setting it directly.
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .apply(options)
                                .into(new BitmapImageViewTarget(((RankingsViewHolder) holder).userImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ((RankingsViewHolder)holder).userImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }

                } else {
                    //Remove the first item
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0
                    );
                    ((RankingsViewHolder)holder).layout.setLayoutParams(params);
                }
            } else {

                // A recycled holder may have been the collapsed user slot, so list rows first
                // restore the layout parameters captured when the holder was created.
                JSONObject item = null;
                ((RankingsViewHolder) holder).layout.setLayoutParams(((RankingsViewHolder) holder).originalLayoutParams);
                // getRankingsObject is one-based, so position 2 with the header and position 1
                // without it both read list index 0.
                if (showHeader) item = getRankingsObject(position - 1);
                else if (!showHeader) item = getRankingsObject(position);

                // This is the same API 21 guard as in the user slot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                   //Change the color
                    ((RankingsViewHolder) holder).percentprogressBar
                            .setProgressTintList(ColorStateList.valueOf(context.getResources()
                                    .getColor(R.color.bratadex_blau)));
                }

                int percent = 0;
                // When the entry has no "percent" or its value is empty or "null", percent stays 0
                // and the bar is hidden.
                if (item.has("percent") && !item.optString("value").isEmpty() && !item.optString("value").equals("null")) {
                    percent = item.optInt("percent");
                    ((RankingsViewHolder) holder).percentprogressBar.setVisibility(View.VISIBLE);
                } else {
                    ((RankingsViewHolder) holder).percentprogressBar.setVisibility(View.GONE);

                }


                // This is the first list entry, the leader. It shows the header label, and it also
                // sets progressBarMax further down.
                if ((!showHeader && position == 1) || (showHeader && position == 2)) {
                    ((RankingsViewHolder) holder).header.setVisibility(View.VISIBLE);
                    // A non-empty position shows the cup in place of the number. An empty position
                    // hides the number and gives the avatar the 60dp layout with a 15dp start
                    // margin.
                    if (!item.optString("position").isEmpty()) { //the user has a position
                        ((RankingsViewHolder) holder).winnerCup.setVisibility(View.VISIBLE);
                        ((RankingsViewHolder) holder).position.setVisibility(View.INVISIBLE);
                    } else { //No position
                        ((RankingsViewHolder) holder).position.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        UnitConverter.dpToPx(60, res),
                                        UnitConverter.dpToPx(60, res)
                                );

                        params.setMargins(
                                UnitConverter.dpToPx(15, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res));
                        ((RankingsViewHolder)holder).userImage.setLayoutParams(params);

                    }

                } else if ((!showHeader && position != 1) || (showHeader && position != 2)) {
                    ((RankingsViewHolder) holder).header.setVisibility(View.GONE);
                    // Rows after the leader show their number and no cup. Rows without a position
                    // get the same avatar layout as the leader's no-position case.
                    if (!item.optString("position").isEmpty()) { //the user has a position
                        ((RankingsViewHolder) holder).winnerCup.setVisibility(View.GONE);
                        ((RankingsViewHolder) holder).position.setVisibility(View.VISIBLE);
                    } else { //No position
                        ((RankingsViewHolder) holder).position.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                UnitConverter.dpToPx(60, res),
                                UnitConverter.dpToPx(60, res)
                        );

                        params.setMargins(
                                UnitConverter.dpToPx(15, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res),
                                UnitConverter.dpToPx(11, res));

                        ((RankingsViewHolder)holder).userImage.setLayoutParams(params);


                    }

                }


                //FILL OUT THE LAYOUT
                ((RankingsViewHolder) holder).out_of_rank.setVisibility(View.GONE);
                ((RankingsViewHolder) holder).separator.setVisibility(View.VISIBLE);
                ((RankingsViewHolder) holder).userName.setText(item.optString("username"));
                ((RankingsViewHolder) holder).position.setText(item.optString("position"));
                ((RankingsViewHolder) holder).data.setText(getValuetype(item.optString("value"),valueType1));

                // data2 is shown and filled only when a second value type is set; with it empty,
                // this bind does not touch data2.
                if (!valueType2.isEmpty()){
                    ((RankingsViewHolder) holder).data2.setVisibility(View.VISIBLE);
                    ((RankingsViewHolder) holder).data2.setText(getValuetype(item.optString("value2"), valueType2));
                }

                //The leader's percent is the progress bar max
                if ((!showHeader && position == 1) || (showHeader && position == 2)) progressBarMax = percent;


                ((RankingsViewHolder) holder).percentprogressBar.setMax(progressBarMax);
                ((RankingsViewHolder) holder).percentprogressBar.setProgress(percent);


                // List rows count only an empty avatar string as missing. Anything else is passed
                // to Glide as a URL.
                String url = item.optString("avatar");
                final RequestOptions options = new RequestOptions().centerCrop();
                if (url == null || url.isEmpty()) {
                    Glide
                            .with(context)
                            .asBitmap()
                            .load(R.drawable.icon_profile)
                            .apply(options)
                            .into(new BitmapImageViewTarget(((RankingsViewHolder) holder).userImage));
                } else {
                    // This is the same circular crop as the user slot's remote avatar.
                    Glide
                            .with(context)
                            .asBitmap()
                            .load(url)
                            .apply(options)
                            .into(new BitmapImageViewTarget(((RankingsViewHolder) holder).userImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    ((RankingsViewHolder)holder).userImage.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }


            }



        }
    }


    /**
     * Receives the tapped row view and its adapter position. That position counts the leading
     * slots, so the list index is position-2 with the header and position-1 without it.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Stays null until set; while null, taps are ignored.
     */
    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Caches a ranking row's views so each bind only sets content and visibility.
     */
    public class RankingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout background;
        TextView header;
        ImageView userImage;
        ImageView winnerCup;
        TextView userName;
        TextView position;
        TextView data;
        TextView data2;
        ProgressBar percentprogressBar;
        LinearLayout layout;
        /**
         * Captured before any bind changes the layout, so a row collapsed as the user slot can be
         * restored when it is reused.
         */
        ViewGroup.LayoutParams originalLayoutParams;
        TextView out_of_rank;
        View separator;


        public RankingsViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background_ranking);
            header = (TextView) itemView.findViewById(R.id.textView_info);
            userImage = (ImageView) itemView.findViewById(R.id.profile_image);
            winnerCup = (ImageView) itemView.findViewById(R.id.image_cup_winner);
            userName = (TextView) itemView.findViewById(R.id.name);
            position = (TextView) itemView.findViewById(R.id.position);
            data = (TextView) itemView.findViewById(R.id.data);
            data2 = (TextView) itemView.findViewById(R.id.data2);
            percentprogressBar =  itemView.findViewById(R.id.progressBar);
            layout = itemView.findViewById(R.id.listItemRankingsLayout);
            originalLayoutParams = layout.getLayoutParams();
            out_of_rank = itemView.findViewById(R.id.out_of_rank);
            separator = itemView.findViewById(R.id.separator);

            // The whole row is clickable, and taps go through onClick below.
            itemView.setOnClickListener(this);



        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION while the row is not bound
                // to a position, and that value is passed on as-is.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    //Getters
    public JSONObject getRankingsObject(int section) {
        // section is one-based: 1 returns the first entry. A section of 0, or one above the list
        // size, throws IndexOutOfBoundsException from ArrayList.get.
        return rankingsList.get(section-1);
    }


    //Data management
    public void clear() {
        // No change notification is sent here, so the caller must refresh the adapter after
        // clearing.
        rankingsList.clear();
    }

    public void addItem(JSONObject object){
        // Entries are appended after the current last one and become ranking rows. No notification
        // is sent here either.
        rankingsList.add(object);
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position) && showHeader)
            return TYPE_HEADER;

        return TYPE_RANKINGS_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adding 2 reserves the header and the user slot; adding 1 reserves only the user slot. An
        // empty list still yields 2 or 1 items, so the user slot is always bound.
        if (showHeader) return rankingsList.size()+2;
        else return rankingsList.size()+1;
    }





    /**
     * Only "hours" changes the value: it appends the hours unit string unless the value already
     * contains "h". So "5" becomes "5" plus the unit, while "5h" stays as it is. Every other
     * listed type, and any unlisted key such as an empty string, returns the value unchanged.
     */
    public String getValuetype(String value, String type){
        switch(type) {
            case "distance":
                break;
            case "drop":
                break;
            case "time":
                break;
            case "hours":
                if (!value.contains("h")) value = value + res.getString(R.string.LAB_HOURS_UNIT);
                break;
            case "days":
                break;
            case "timestamp":
                break;

        }
        return value;


    }

    /**
     * Only position 0 can be the header; getItemViewType also requires showHeader.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
