/*
 * Binds a list of challenge items to RecyclerView cards, optionally preceded by one header row,
 * and lets the logged-in user join a challenge from its card. When showHeader is true every
 * adapter position is one ahead of its data index, so binding and card clicks subtract one, while
 * the join button carries the data index in its tag. Each bind fills the text fields, picks a
 * colour scheme by status through the setTextviews methods, wires the join button through
 * configureActionButton and finally sets the joined band through updateJoinedStatus. A join tap
 * may first show a sponsored-conditions or name dialog, then runs JoinChallengeTask, which posts
 * the request off the main thread, sets the item's joined flag in the shared data list and, back
 * on the main thread, hides the button of the row stored in clickedRow.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.ChallengesHelper;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.MyBratadex.WelcomeMyBratadex;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.BratadexHeaderHolder;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This adapter shows a list of challenges.
 */

public class ChallengesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    protected static final String TAG = "Challenges";
    /**
     * Compared against ChallengeItem.getStatus(); in the status block of onBindViewHolder any
     * non-empty value other than open or notstarted gets the finished label and the disabled look.
     */
    private static final String STATE_OPEN = "open";
    private static final String STATE_NOT_STARTED = "notstarted";
    private static final String STATE_CLOSED = "closed";
    /**
     * Sent as the "action" form field; joinChallenge sets the local joined flag to true only for
     * "join" and clears it for any other action.
     */
    private static final String ACTION_JOIN = "join";
    private static final String ACTION_UNJOIN = "unjoin";

    /**
     * Indexed by data index, without the header offset; joinChallenge changes the joined flag of
     * its items from a background thread.
     */
    protected ArrayList<ChallengeItem> data = null;
    protected Context context = null;

    /**
     * Returned by getItemViewType; TYPE_HEADER only ever comes back for position 0 and only while
     * showHeader is true.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_CHALLENGE = 1;

    private Resources res;
    private OnItemClickListener mItemClickListener;
    /**
     * Row of the most recently tapped join button, stored by the click handler so
     * JoinChallengeTask.onPostExecute can find that row's button and band; each new tap replaces
     * it.
     */
    private View clickedRow;
    /**
     * Owner of the listed challenges; updateJoinedStatus compares it with the logged-in username
     * so the joined band appears only on the user's own list.
     */
    private String username;
    private FragmentManager fm;
    private boolean showHeader;
    /**
     * Fetched only when showHeader is true, which is also the only case in which a header holder
     * is created and later bound.
     */
    private BratadexHeader bratadexHeader;

    public ChallengesAdapter(Context context, boolean showHeader, ArrayList<ChallengeItem> data, FragmentManager fragmentManager, String username){
        this.showHeader = showHeader;
        // The header object is taken once here; its text is read again on every header bind.
        if(showHeader)
            bratadexHeader = BratadexHeader.getHeader();
        this.username = username;
        this.context = context;
        this.data = data;
        this.fm = fragmentManager;
        this.res = context.getResources();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout is inflated only with showHeader set; since getItemViewType never
        // returns TYPE_HEADER otherwise, the exception is reached only for an unknown view type.
        if (viewType == TYPE_HEADER && showHeader) {
            View rowHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_bratadex, parent, false);
            return new BratadexHeaderHolder(rowHeader);
        }
        else if (viewType == TYPE_CHALLENGE) {
            View rowChallenge = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_challenges, parent, false);
            return new ChallengeHolder(rowChallenge);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    private boolean isPositionHeader(int position) {
        // Takes an adapter position, so with a header the first challenge sits at position 1.
        return position == 0;
    }

    private ChallengeItem getItem(int position){
        // Takes a data index; callers subtract the header offset first.
        return data.get(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {

        if (mholder instanceof BratadexHeaderHolder) {
            BratadexHeaderHolder holder = (BratadexHeaderHolder) mholder;
            if (bratadexHeader.getHeaderText() != null) {
                holder.getTxtTitle().setText(bratadexHeader.getHeaderText());
            }
        } else if(mholder instanceof ChallengeHolder) {
            // Guards the data access below; an empty list with a header yields only the header
            // row, and an empty list without a header yields no rows at all.
            if (data.size() >= 1) {
                ChallengeItem element = null;

                // Example: with showHeader, adapter position 3 maps to data index 2; without a
                // header both numbers are the same.
                if(showHeader)
                    element = getItem(position - 1); // Subtract 1 for header
                else if(!showHeader)
                    element = getItem(position);
                ChallengeHolder holder = (ChallengeHolder)mholder;
                String status_string = "";

                Log.i("tram", element.getTitle() + " " + element.hasHeader());

                // hasHeader marks an item that opens a status group; the separator shows that
                // group's label and is hidden on other rows so a recycled separator does not stay
                // visible.
                if(element.hasHeader()) {
                    // Place header
                    holder.separator.setVisibility(View.VISIBLE);

                    if (element.getStatus().equals(STATE_OPEN))
                        status_string = context.getString(R.string.LAB_CHALLENGE_ACTIVE_COL);
                    else if (element.getStatus().equals(STATE_NOT_STARTED))
                        status_string = context.getString(R.string.LAB_CHALLENGE_NOT_STARTED_COL);
                    else if (element.getStatus().equals(STATE_CLOSED))
                        status_string = context.getString(R.string.LAB_CHALLENGE_FINISHED_COL);

                    holder.separator.setText(status_string);

                } else {
                   holder.separator.setVisibility(View.GONE);
                }

                // A null title sets no text at all; the other text fields below hide their view
                // (GONE) on null, show "-" when empty and show the value otherwise.
                String title = element.getTitle();
                if(title!=null) {
	                if(title.isEmpty())
	                	holder.title_value.setText("-");
	                else
	                	holder.title_value.setText(title);
	            }

                String description = element.getShortDescription();
                // Visibility is set back to VISIBLE before the null check because a recycled
                // holder may still be GONE from an earlier item.
                holder.description_value.setVisibility(View.VISIBLE);
                if(description !=null) {
	                if(description.isEmpty())
	                	holder.description_value.setText("-");
	                else
	                	holder.description_value.setText(description);
	            }else{
	            	holder.description_value.setVisibility(View.GONE);
	            }

                String participants = element.getParticipants();
                holder.participants_value.setVisibility(View.VISIBLE);
                if(participants !=null) {
	                if(participants.isEmpty())
	                	holder.participants_value.setText("-");
	                else
	                	holder.participants_value.setText(participants);
	            }else{
	            	holder.participants_value.setVisibility(View.GONE);
	            }

                // Non-empty dates are turned into a timestamp and then a display string through
                // DateAndTimeHelper; empty shows "-" and null hides the field.
                String startDate = element.getStartDate();
                holder.startdate_value.setVisibility(View.VISIBLE);
                if(startDate!=null){
	                if(startDate.isEmpty()){
	                	holder.startdate_value.setText("-");
	                }
	                else{
	                    long startTimestamp = DateAndTimeHelper.getTimestampFromDate(startDate);
	                    String startDateFormated = DateAndTimeHelper.getFormattedDate(new Date(startTimestamp), 1, context);
	                    holder.startdate_value.setText(startDateFormated);
	                }
                }else{
                	holder.startdate_value.setVisibility(View.GONE);
                }

                String endDate = element.getEndDate();
                holder.enddate_value.setVisibility(View.VISIBLE);
                if(endDate!=null){
	                if(endDate.isEmpty()){
	                	holder.enddate_value.setText("-");	
	                }
	                else{
	                    long endTimestamp = DateAndTimeHelper.getTimestampFromDate(endDate);
	                    String endDateFormated = DateAndTimeHelper.getFormattedDate(new Date(endTimestamp), 1, context);
	                    holder.enddate_value.setText(endDateFormated);
	                }
                }else{
                	holder.enddate_value.setVisibility(View.GONE);
                }

                // Status sets both the label and the card's colour scheme: open uses
                // setTextviewsEnabled, notstarted setTextviewsNotStarted and any other non-empty
                // value setTextviewsDisabled; null or empty only hides the label.
                String status = element.getStatus();
                holder.state_value.setVisibility(View.VISIBLE);
                if(status!=null){
                    if(!status.isEmpty()){
                        if (status.equals(STATE_OPEN)) {
                            holder.state_value.setText(R.string.LAB_CHALLENGE_ACTIVE);
                            setTextviewsEnabled(holder);
                        }
                        else if (status.equals(STATE_NOT_STARTED)){
                            holder.state_value.setText(R.string.LAB_CHALLENGE_NOT_STARTED);
                            setTextviewsNotStarted(holder);
                        }
                        else {
                            // The disabled scheme also hides participants and the join button,
                            // matching the closed branch further down.
                            setTextviewsDisabled(holder);
                            holder.state_value.setText(R.string.LAB_CHALLENGE_FINISHED);
                        }
                    }else{
                    	holder.state_value.setVisibility(View.GONE);
                    }
                }
                else {
                	holder.state_value.setVisibility(View.GONE);
                }
                
                // A missing thumbnail makes the image INVISIBLE rather than GONE, so it keeps its
                // space in the card layout.
                String imageUrl = element.getThumbnail();
                holder.image.setVisibility(View.VISIBLE);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    // Exceptions thrown while starting the Glide load are only logged, and the
                    // card is bound without a loaded image.
                    try {
                        Glide.with(context).load(imageUrl).into(holder.image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.image.setVisibility(View.INVISIBLE);
                }

                String sponsor = element.getSponsor();
                holder.sponsor_value.setVisibility(View.VISIBLE);
                if(sponsor!=null){
                    if(sponsor.isEmpty())
                    	holder.sponsor_value.setText("-");
                    else
                    	holder.sponsor_value.setText(sponsor);
                }else{
                	holder.sponsor_value.setVisibility(View.GONE);
                }

                String place = element.getPlace();
                holder.place_value.setVisibility(View.VISIBLE);
                if(place!=null){  
                    if(place.isEmpty())
                    	holder.place_value.setText("-");
                    else
                    	holder.place_value.setText(place);
                }else{
                	holder.place_value.setVisibility(View.GONE);
                }

                String prize = element.getPrize();
                holder.prize_value.setVisibility(View.VISIBLE);
                if(prize!=null){ 
                    if(prize.isEmpty())
                    	holder.prize_value.setText("-");
                    else
                    	holder.prize_value.setText(prize);
                }else{
                	holder.prize_value.setVisibility(View.GONE);
                }

                // The card gets the adapter position as its tag, while the join button below gets
                // the data index.
                holder.celaChallenge.setTag(position);
            
                // Join challenge button
                if(!(element.getStatus()).equals(STATE_CLOSED)){
	            	holder.button_join.setVisibility(View.VISIBLE);
            	
	                if(element.isSponsored()){
	                	holder.button_join.setBackgroundResource(R.drawable.join_button_shape_sponsored);
	                    holder.celaChallenge.setBackgroundResource(R.color.background_sponsored);
	                    holder.relChallenge.setBackgroundResource(R.color.background_sponsored);
	                    holder.button_join.setText(res.getString(R.string.LAB_CHALLENGE_SPONSORED_JOIN));
	                    holder.button_join.setTextSize(12);
	                } else {
		            	holder.celaChallenge.setBackgroundResource(R.color.background);
		                holder.relChallenge.setBackgroundResource(R.color.background);
	                	holder.button_join.setText(res.getString(R.string.LAB_CHALLENGE_JOIN));
	                }
                
                // indexOf returns the first equal element's data index, so the click handler can
                // call data.get without subtracting the header offset; e.g. adapter position 3
                // with a header gives tag 2.
                holder.button_join.setTag(data.indexOf(element));
                // configureActionButton may hide the button and set the band; updateJoinedStatus
                // runs after it, so its choice of band is the one that remains.
                configureActionButton(element, holder);
            }else{
            	if(element.isSponsored()){
	            	holder.celaChallenge.setBackgroundResource(R.color.background_sponsored);
	                holder.relChallenge.setBackgroundResource(R.color.background_sponsored);
            	}else{
            		holder.celaChallenge.setBackgroundResource(R.color.background);
	                holder.relChallenge.setBackgroundResource(R.color.background);
            	}
            	holder.button_join.setVisibility(View.GONE);
            }
            
            // Runs for every challenge card, closed or not, and can clear a band set by
            // configureActionButton.
            updateJoinedStatus(element, holder);

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when the header is enabled.
        if (isPositionHeader(position) && showHeader)
            return TYPE_HEADER;

        return TYPE_CHALLENGE;
    }

    @Override
    public int getItemCount() {
        // Example: five items with a header give six rows, without it five; a null list gives zero
        // rows either way.
        if(data==null)
            return 0;

        if(showHeader)
            return data.size() + 1;
        else
            return data.size();
    }
    
    /**
     * Shows the band only when this list belongs to the logged-in user and the item is joined,
     * with the closed variant for closed challenges; resource 0 removes the band.
     */
    private void updateJoinedStatus(ChallengeItem element, ChallengeHolder holder){
        // Joined band
        String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if(username.equals(userLogged) && element.isUserJoined()){
            if(element.getStatus().equals(STATE_CLOSED)){
                holder.joinedBand.setBackgroundResource(getJoinedBand(context, true));
            } else {
                holder.joinedBand.setBackgroundResource(getJoinedBand(context, false));
            }
        } else {
            holder.joinedBand.setBackgroundResource(0);
        }
    }

    /**
     * Looks up the card's views once per inflated row and forwards taps on the whole card to the
     * registered OnItemClickListener.
     */
    public class ChallengeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        public TextView separator;
        public ImageView image;
        public TextView state_value;
        public LinearLayout state_layout;
        public LinearLayout celaChallenge;
        public RelativeLayout relChallenge;
        public TextView startdate_value;
        public TextView enddate_value;
        public TextView startdate_tag;
        public TextView enddate_tag;
        public TextView title_value;
        public LinearLayout participants;
        public TextView participants_lab;
        public TextView place_tag;
        public TextView place_value;
        public TextView prize_tag;
        public TextView prize_value;
        public TextView sponsor_tag;
        public TextView sponsor_value;
        public TextView description_value;
        public TextView participants_value;
        public Button button_join;
        public ImageView joinedBand;
        
        public ChallengeHolder(View v) {
            super(v);
            separator = (TextView) v.findViewById(R.id.challenge_status_header);

            image = (ImageView) v.findViewById(R.id.img_challenge);

            state_value = (TextView) v.findViewById(R.id.status_value);
            state_layout = (LinearLayout) v.findViewById(R.id.status_layout);
            celaChallenge = (LinearLayout) v.findViewById(R.id.cela_challenge);
            relChallenge = (RelativeLayout) v.findViewById(R.id.relativeChallenge);
            startdate_value = (TextView)v.findViewById(R.id.startdate_value);
            enddate_value = (TextView) v.findViewById(R.id.enddate_value);

            startdate_tag = (TextView) v.findViewById(R.id.startdate_tag);
            // Tag labels are lowercased once at inflation, so they appear lowercase whatever their
            // case in the string resources.
            String start_tag_string = startdate_tag.getText().toString().toLowerCase();
            startdate_tag.setText(start_tag_string);
            enddate_tag = (TextView) v.findViewById(R.id.enddate_tag);
            String end_tag_string = enddate_tag.getText().toString().toLowerCase();
            enddate_tag.setText(end_tag_string);

            title_value = (TextView) v.findViewById(R.id.title_value);
            participants = (LinearLayout) v.findViewById(R.id.participants);
            sponsor_tag = (TextView) v.findViewById(R.id.sponsor_tag);
            sponsor_value = (TextView) v.findViewById(R.id.sponsor_value);
            place_value = (TextView)v.findViewById(R.id.place_value);
            place_tag = (TextView)v.findViewById(R.id.place_tag);
            prize_value = (TextView) v.findViewById(R.id.prize_value);
            prize_tag = (TextView)v.findViewById(R.id.prize_tag);
            description_value = (TextView) v.findViewById(R.id.description_value);
            participants_value = (TextView) v.findViewById(R.id.participants_value);
            participants_lab = (TextView) v.findViewById(R.id.participants_lab);
            button_join = (Button)v.findViewById(R.id.button_join);
            joinedBand = (ImageView) v.findViewById(R.id.joined_band);
            // The whole row is clickable; the join button gets its own listener in
            // configureActionButton.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // With a header the adapter position is reduced by one, so the listener always
            // receives a data index; e.g. tapping adapter row 1 reports 0.
            if(mItemClickListener != null){
                if(showHeader)
                    mItemClickListener.onItemClick(itemView, getAdapterPosition()-1);
                else
                    mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
    
    /**
     * Finished look: every text field listed gets the same pinkColor value, the status strip a
     * fixed background, and participants and the join button are hidden.
     */
    protected void setTextviewsDisabled(ChallengeHolder holder){
        int pinkColor = Color.parseColor("#7c7c7c");
        holder.state_layout.setBackgroundColor(Color.parseColor("#b3b3b3"));

        holder.startdate_value.setTextColor(pinkColor);
        holder.enddate_value.setTextColor(pinkColor);

        holder.startdate_tag.setTextColor(pinkColor);
        holder.enddate_tag.setTextColor(pinkColor);

        holder.title_value.setTextColor(pinkColor);

        holder.place_value.setTextColor(pinkColor);


        holder.sponsor_tag.setTextColor(pinkColor);
        holder.sponsor_value.setTextColor(pinkColor);

        holder.place_tag.setTextColor(pinkColor);

        holder.prize_value.setTextColor(pinkColor);
        holder.prize_tag.setTextColor(pinkColor);

        holder.description_value.setTextColor(pinkColor);

        holder.participants.setVisibility(View.GONE);

        holder.button_join.setVisibility(View.GONE);
    }

    /**
     * Active look: values black, date and sponsor tags lighter, and participants and the join
     * button made visible again, which undoes setTextviewsDisabled on a recycled holder.
     */
    protected void setTextviewsEnabled(ChallengeHolder holder){

        int blackColor = Color.parseColor("#000000");
        holder.state_layout.setBackgroundColor(Color.parseColor("#39b54a"));

        holder.startdate_value.setTextColor(blackColor);
        holder.enddate_value.setTextColor(blackColor);

        holder.startdate_tag.setTextColor(Color.parseColor("#9B9B9B"));
        holder.enddate_tag.setTextColor(Color.parseColor("#9B9B9B"));

        holder.title_value.setTextColor(blackColor);

        holder.place_value.setTextColor(blackColor);


        holder.sponsor_tag.setTextColor(Color.parseColor("#9B9B9B"));
        holder.sponsor_value.setTextColor(blackColor);

        holder.place_tag.setTextColor(blackColor);

        holder.prize_value.setTextColor(blackColor);
        holder.prize_tag.setTextColor(blackColor);

        holder.description_value.setTextColor(blackColor);

        holder.participants.setVisibility(View.VISIBLE);

        holder.button_join.setVisibility(View.VISIBLE);

    }

    /**
     * Not-started look: the same as the active scheme apart from the status strip colour and the
     * end date, whose value and tag swap colours compared with the active scheme.
     */
    protected void setTextviewsNotStarted(ChallengeHolder holder){

        int blackColor = Color.parseColor("#000000");
        holder.state_layout.setBackgroundColor(Color.parseColor("#FCC321"));

        holder.startdate_value.setTextColor(blackColor);
        holder.enddate_value.setTextColor(Color.parseColor("#9B9B9B"));

        holder.startdate_tag.setTextColor(Color.parseColor("#9B9B9B"));
        holder.enddate_tag.setTextColor(blackColor);

        holder.title_value.setTextColor(blackColor);


        holder.place_value.setTextColor(blackColor);


        holder.sponsor_tag.setTextColor(Color.parseColor("#9B9B9B"));
        holder.sponsor_value.setTextColor(blackColor);

        holder.place_tag.setTextColor(blackColor);

        holder.prize_value.setTextColor(blackColor);
        holder.prize_tag.setTextColor(blackColor);

        holder.description_value.setTextColor(blackColor);

        holder.participants.setVisibility(View.VISIBLE);

        holder.button_join.setVisibility(View.VISIBLE);

    }

    /**
     * Join a user to a challenge, or unjoin, depending on the "action" parameter.
     * On success the matching challenge in the adapter data is updated.
     */
    protected void joinChallenge(String username, String challengeId, String action, Context context) throws JSONException {
        // Form fields of the POST; challengeId is passed as text and parsed back to an int when
        // matching local items.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("challenge_id", challengeId);
        values.put("action", action);

        // "userlogged" is added only when someone is logged in, as the username Base64-encoded
        // with NO_WRAP so the value carries no line breaks.
        String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!userLogged.isEmpty()) {
            String userLoggedEncrypted = Base64.encodeToString(userLogged.getBytes(), Base64.NO_WRAP);
        	values.put("userlogged", userLoggedEncrypted);
        }
        
        // A network call made directly on the calling thread; the shown caller is
        // JoinChallengeTask.doInBackground, off the UI thread. A null reply leaves the data
        // unchanged.
        JSONObject jsonObj = HTTPFunctions.makePostUrlRequestJsonObject("http://data.appserver.example/challenges/inputChallenges.php?", values, context, false);
        if (jsonObj != null) {
            String result = "";
            // A missing "result" key leaves result empty, so neither branch below runs and nothing
            // changes.
            try {
                result = jsonObj.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result.equals("success")) {
                // Update challenge data to adapter
                boolean found = false;
                // The loop stops at the first item whose id matches; JoinChallengeTask builds
                // challengeId with String.valueOf of an int, so parseInt on it succeeds.
                for (int i = 0; !found && i < data.size(); i++) {
                    ChallengeItem cItem = data.get(i);
                    if (cItem.getId() == Integer.parseInt(challengeId)) {
                        found = true;
                        if (action.equals("join")) {
                            cItem.setUserJoined(true);
                        } else {
                            cItem.setUserJoined(false);
                        }
                    }
                }
            } else if (result.equals("fail")) {
            }

        }
    }

    /**
     * Offline or already joined items get no listener; setSpecificActionButton hides the button
     * and sets the open band instead. Otherwise the listener checks login, sponsorship and profile
     * data before starting JoinChallengeTask.
     */
    private void configureActionButton(final ChallengeItem cItem, ChallengeHolder holder) {
        if(Connections.isOnline(context) && !cItem.isUserJoined()){
            holder.button_join.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view){
                    // Three getParent calls climb from the button to its row, following the card
                    // layout's nesting; if that nesting changes, onPostExecute's findViewById
                    // calls on clickedRow no longer reach this row.
                    clickedRow = (View)view.getParent().getParent().getParent();
                    String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");

                    if(!userLogged.isEmpty()) {

                        // The tag holds the data index set in onBindViewHolder, so no header
                        // offset is needed here.
                        int position = (Integer) view.getTag();
                        final ChallengeItem item = data.get(position);

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String name = sharedPrefs.getString(ProfileHelper.USER_NAME_PREF, "");
                        String surname = sharedPrefs.getString(ProfileHelper.USER_SURNAME_PREF, "");

                        // Three paths: a sponsored item without stored acceptance asks for it, a
                        // sponsored item with an empty name or surname sends the user to profile
                        // settings, and anything else joins at once.
                        if (item.isSponsored() && !SharedPreferencesHelper.getInstance(context).getBoolean("hasAcceptedCahllengesSponsoredConditions", false)) {

                            new AlertDialog.Builder(context)
                                    .setTitle(res.getString(R.string.LAB_CHALLENGE_SPONSORED))
                                    .setMessage(res.getString(R.string.LAB_CHALLENGE_SPONSORED_ALERT))
                                    .setCancelable(true)
                                    .setPositiveButton(res.getString(R.string.LAB_YES), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Acceptance is written with commit, so later taps
                                            // skip this dialog; this path then joins without the
                                            // name and surname check of the next branch.
                                            SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(context).getEditor();
                                            editor.putBoolean("hasAcceptedCahllengesSponsoredConditions", true);
                                            editor.commit();

                                            // The join starts only with an active connection and
                                            // while the item is still not joined; otherwise
                                            // accepting only stores the flag.
                                            if (Utils.isInternetActive(context) && !item.isUserJoined()) {
                                                new ChallengesAdapter.JoinChallengeTask().execute(item);
                                            }
                                        }
                                    })
                                    .setNegativeButton(res.getString(R.string.LAB_RESPONSE_NOT_NOW), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();

                        } else if (item.isSponsored() && (name.isEmpty() || surname.isEmpty())) {

                            new AlertDialog.Builder(context)
                                    .setTitle(res.getString(R.string.LAB_LOGIN_REGISTER_COMPLETE_DATA))
                                    .setMessage(res.getString(R.string.LAB_ALERT_NAME_SURNAME_REQUIRED))
                                    .setCancelable(true)
                                    .setPositiveButton(res.getString(R.string.LAB_GO_TO_PROFILE), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            ProfileSettingsFilter profileSettings = new ProfileSettingsFilter();

                                            // Replaces main_container and adds the change to the
                                            // back stack, so Back returns to the previous screen.
                                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                            fragmentTransaction.replace(R.id.main_container, profileSettings, "fragmentProfileSettingsFilter");
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }
                                    })
                                    .setNegativeButton(res.getString(R.string.LAB_RESPONSE_NOT_NOW), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();

                        } else {

                            if (Utils.isInternetActive(context) && !item.isUserJoined()) {
                                new ChallengesAdapter.JoinChallengeTask().execute(item);
                            }

                        }

                    } else {
                        // Not logged in: a toast says login is required and the welcome fragment
                        // replaces the main container, with a back stack entry.
                        Toast toast = Toast.makeText(context, R.string.SN_alrt_loginReqTitle, Toast.LENGTH_LONG);
                        toast.show();

                        WelcomeMyBratadex fragmentMyBratadex = new WelcomeMyBratadex();

                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.main_container, fragmentMyBratadex, "fragmentWelcomeBratadex");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            });

        } else {
            setSpecificActionButton(cItem, holder.button_join, holder.joinedBand);
        }
    }

    /**
     * cItem is not read; the button is always hidden and the open-challenge band set, also when
     * called from onPostExecute.
     */
    private void setSpecificActionButton(ChallengeItem cItem, Button buttonJoin, ImageView joinedBand){
        buttonJoin.setVisibility(View.GONE);
        joinedBand.setBackgroundResource(getJoinedBand(context, false));

    }
    
    /**
     * doInBackground sends ACTION_JOIN for the single item passed and returns that same item;
     * onPostExecute then checks the joined flag that joinChallenge may have set on it.
     */
    private class JoinChallengeTask extends AsyncTask<ChallengeItem, ChallengeItem, ChallengeItem> {

        @Override
        protected ChallengeItem doInBackground(ChallengeItem... params){
            if (context != null) {
	            // The username is read from preferences at run time instead of the adapter's
	            // username field, so the join is for the logged-in user.
	            String username = SharedPreferencesHelper.getInstance(context).getString("username", "");
	
	            try {
	                joinChallenge(username, String.valueOf(params[0].getId()), ACTION_JOIN, context);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
            }

            // Returned even when context is null or the request fails; onPostExecute then finds
            // isUserJoined false and changes nothing.
            return params[0];
        }

        @Override
        protected void onPostExecute(ChallengeItem item){
            if (context != null) {
	
	            // item came from data.get in the click handler, so it is the object joinChallenge
	            // updates when ids are unique; on success the join message is shown and the stored
	            // row's button hidden.
	            if(item.isUserJoined()){
	                ChallengesHelper.showSimpleJoinMessage(fm, context, item, true);
	                setSpecificActionButton(item, (Button)clickedRow.findViewById(R.id.button_join), (ImageView)clickedRow.findViewById(R.id.joined_band));
	            }
            }
        }
    }

    /**
     * The listener receives data indices; with none set, taps on cards do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private int getJoinedBand(Context context, boolean isClosed){
        // Language codes other than es, ca, fr and en fall back to "en"; all four comparisons are
        // evaluated because & does not short-circuit.
        String lang = Utils.getLang(context);
        if(!lang.equals("es") & !lang.equals("ca") & !lang.equals("fr") & !lang.equals("en")){
            lang = "en";
        }

        int resourceId = 0;
        // The drawable is found by name, e.g. a closed challenge with lang "fr" looks up
        // resource_joinedband_closed_fr; getIdentifier returns 0 when no such drawable exists.
        if(isClosed)
            resourceId = context.getResources().getIdentifier("resource_joinedband_closed_"+lang, "drawable", context.getPackageName());
        else
            resourceId = context.getResources().getIdentifier("resource_joinedband_"+lang, "drawable", context.getPackageName());

        return resourceId;
    }

    public void clear() {
        // The current list is emptied before being replaced, so a list the caller passed to the
        // constructor ends empty and is no longer the adapter's data.
        data.clear();
        data = new ArrayList<ChallengeItem>();
    }

    /**
     * These mutators take data indices, not adapter positions, and do not notify the adapter, so
     * the caller must refresh the RecyclerView after changing items.
     */
    public void addItem(ChallengeItem cItem){
        data.add(cItem);
    }

    public void addItemAtPosition(ChallengeItem cItem, int position){
        data.add(position, cItem);
    }

    public void removeItem(int position){
        data.remove(position);
    }

    public ChallengeItem getItemAtPosition(int position){
        // Expects a data index; with a header, subtract one from an adapter position first.
        return data.get(position);
    }

    public ArrayList<ChallengeItem> getChallengesList(){
        // Returns the list the adapter binds from, so changes made through it show up on the next
        // bind.
        return data;
    }
        
}
