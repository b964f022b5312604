/*
 * Shows contacts in a RecyclerView, with an optional header row at position 0 that shifts each
 * contact down by one position. Search goes through the Filter: publishResults starts
 * searchContactTask, whose background step calls searchContact to post the query and session
 * values to the server and parse the returned users. The parsed list is posted to the UI thread to
 * replace searchContactsListFiltered, and onPostExecute then calls notifyDataSetChanged.
 * changeData and clear let callers replace or empty that same list directly.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.BratadexHeaderHolder;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFF_Adapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_CONTACT = 1;
    /**
     * Set once in the constructor; it decides the position offset, the item count and whether
     * position 0 is a header.
     */
    private boolean showHeader;
    protected int layoutResourceId;
    /**
     * Application context, used for resources, fonts, Glide and preferences; activity is kept for
     * runOnUiThread and the HTTP call.
     */
    protected Context context;
    private BratadexHeader bratadexHeader;
    protected boolean isSearchList=false;
    /**
     * Backs every contact row; replaced by searchContact and changeData, and emptied by clear.
     */
    protected ArrayList<ContactFF> searchContactsListFiltered;
    protected searchContactFilter searchContactFilter;
    protected Activity activity;

    public ContactFF_Adapter(final Activity activity, boolean showheader, boolean isSearch) {

        showHeader = showheader;
        if(showHeader) {
            bratadexHeader = BratadexHeader.getHeader();
        }
        this.context = activity.getApplicationContext();
        isSearchList = isSearch;
        this.activity = activity;
        searchContactsListFiltered = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // The header layout is used only when the header is enabled; a header-type request without
        // a header falls through to the contact layout.
        if (viewType == TYPE_HEADER && showHeader) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bar_bratadex, parent, false);
            holder = new BratadexHeaderHolder(itemView);
        }  else if (viewType == TYPE_CONTACT || (viewType == TYPE_HEADER && !showHeader)) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact_ff, parent, false);
            holder = new ContactsViewHolder(itemView);
            Utils.setFontToViewOpenSansRegular(context, itemView);

        }else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    private ContactFF getItem(int position) {
        return searchContactsListFiltered.get(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BratadexHeaderHolder) {
            BratadexHeaderHolder bratadexHeaderHolder=(BratadexHeaderHolder)holder;

            // bratadexHeader is set only in the constructor and only when showHeader is true; a
            // BratadexHeaderHolder is only created in that case.
            if(bratadexHeader.getHeaderText()!=null){
                bratadexHeaderHolder.getTxtTitle().setText(bratadexHeader.getHeaderText());
            }

        } else if (holder instanceof ContactsViewHolder) {
            ContactFF contact=null;
            // With the header shown, position 1 maps to list index 0, because position 0 is the
            // header.
            if(showHeader) {
                contact=getItem(position - 1);

            }
            else if(!showHeader) {
                contact=getItem(position);
            }
            if(contact!=null) {

                final ContactsViewHolder contactsViewHolder = (ContactsViewHolder) holder;

                // The default avatar is decoded and made circular, then used both as the error
                // image and as the fallback when the image value is null.
                Bitmap bitmap_avatar = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_profile);
                RoundedBitmapDrawable icon = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap_avatar);
                icon.setCircular(true);

                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .error(icon)
                        .fallback(icon);

                // The custom target replaces Glide's plain bitmap with a circular drawable before
                // showing it.
                Glide.with(context).asBitmap()
                        .load(contact.getCurrentImage())
                        .apply(options)
                        .into(new BitmapImageViewTarget((contactsViewHolder.userImage)) {
                            @Override
                            protected void setResource(Bitmap resource) {

                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                contactsViewHolder.userImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                contactsViewHolder.title.setText(contact.contactUsername);

                if (isSearchList == false) {
                    // A timestamp of 0 means no update is known, so a fixed label is shown instead
                    // of a date.
                    if(contact.timestamp==0){
                        contactsViewHolder.subtitle.setText(R.string.LAB_NO_DATA);
                    }
                    else {
                        // The long literal makes the product a long, so 1,700,000,000 s becomes
                        // 1,700,000,000,000 ms without int overflow.
                        Date date = new Date(contact.timestamp * 1000L); // *1000 is to convert seconds to milliseconds
                        String formatData = DateAndTimeHelper.getFormattedDate(date, 5, context);
                        contactsViewHolder.subtitle.setText("Act.: " + formatData);
                    }
                } else {
                    // Search results show only the name and avatar.
                    contactsViewHolder.subtitle.setVisibility(View.GONE);
                }
            }

        }
    }



    @Override
    public int getItemCount() {
        int count = 0;

        if (searchContactsListFiltered != null) {

                count = searchContactsListFiltered.size();
            }

            if(showHeader){
                count=count+1;
            }

        return count;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (searchContactFilter == null){
            searchContactFilter = new searchContactFilter();
        }

        return searchContactFilter;
    }

    public void clear(){
        searchContactsListFiltered.clear();
        notifyDataSetChanged();
    }

    /**
     * Indexes the list directly with no header offset, so callers pass a list index; a negative
     * index such as -1 returns null, and an index past the end throws IndexOutOfBoundsException.
     */
    public ContactFF getItemAtPosition(int position){
        ContactFF itemClicked=null;
        if(position>=0) {
          itemClicked = searchContactsListFiltered.get(position);
        }
        return itemClicked;
    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView userImage;
        public ContactsViewHolder(View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.icon_entry);
            title = (TextView) view.findViewById(R.id.name_entry);
            subtitle = (TextView) view.findViewById(R.id.desc_entry);
        }
    }

    @Override
    public int getItemViewType(int position) {
       // Only position 0 is a header, and only when showHeader is set.
       if(isPositionHeader(position) && showHeader) {
            return TYPE_HEADER;
        }
        return TYPE_CONTACT;
    }

    public void changeData(ArrayList<ContactFF> filteredList) {

        // Keeps the caller's list object itself, so later changes the caller makes to it appear at
        // the next bind.
        searchContactsListFiltered = filteredList;
        notifyDataSetChanged();
    }

    private class searchContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            return  results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The AsyncTask is started from publishResults, which runs on the UI thread.
            new searchContactTask().execute(charSequence.toString());

        }
    }

    /**
     * Runs a blocking network call, so it must stay off the main thread; it hands the new
     * searchContactsListFiltered to the UI thread.
     */
    public boolean searchContact(String searchKey) {


        String myUsername,mySessionId;
        // The username and session id come from shared preferences; when they are empty, empty
        // strings are sent.
        myUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        mySessionId = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
        ContentValues parameters = new ContentValues();
        parameters.put("username", myUsername);
        parameters.put("sessionid", mySessionId);
        parameters.put("usernamesearch", searchKey);
        parameters.put("avatar", true);

        String userLogged = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!userLogged.isEmpty()) {
            // The same username is also sent in Base64 with NO_WRAP, so it has no line breaks, and
            // only when it isn't empty.
            String usernameToEncode = Base64.encodeToString(userLogged.getBytes(), Base64.NO_WRAP);
            parameters.put("userlogged", usernameToEncode);
        }

        JSONObject searchResults = HTTPFunctions.makePostUrlRequestJsonObject("https://data.vendor.example/ff/searchUsersbyGroups.php?", parameters, activity, false);

        // A null response returns false, and the current list stays as it is.
        if (searchResults != null) {

            try {
                String result = searchResults.getString("result");
                if (result.equals("success")) {
                    JSONArray groups = searchResults.getJSONArray("users");
                    // A new list replaces the shown one only when the call succeeds, on the UI
                    // thread; on any failure the previous results stay in place.
                    final ArrayList<ContactFF> found = new ArrayList<>();

                    for (int i = 0; i < groups.length(); i++) {
                        // Entries with an empty username are skipped; a missing username or avatar
                        // key makes get throw a JSONException, so the whole search returns false.
                        String contactUsername = groups.getJSONObject(i).get("username").toString();

                        if (!contactUsername.isEmpty()) {
                            ContactFF contactFF = new ContactFF();
                            contactFF.setContactUsername(contactUsername);
                            String avatar = groups.getJSONObject(i).get("avatar").toString();
                            if (avatar != null && !avatar.isEmpty()) {
                                contactFF.setCurrentImage(avatar);
                            }
                            found.add(contactFF);
                        }
                    }

                    // Posted to the main thread before onPostExecute's message, so the new list is
                    // in place when notifyDataSetChanged runs.
                    activity.runOnUiThread(() -> searchContactsListFiltered = found);
                    return true;

                } else {
                    // The error codes are only logged; any code, known or not, returns false.
                    String error = searchResults.getString("message");
                    if (error.equals("nousername")) {
                        Log.i("FF", "ERROR: nousername");
                    } else if (error.equals("nosessionid")) {
                        Log.i("FF", "ERROR: nosessionid");
                    } else if (error.equals("nousernamesearch")) {
                        Log.i("FF", "ERROR: nousernamesearch");
                    } else if (error.equals("usernamenoexists")) {
                        Log.i("FF", "ERROR: usernamenoexists");
                    }

                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();

                return false;
            }

        }


        return false;
    }

    public ArrayList<ContactFF> getSearchContactsListFiltered() {
        return searchContactsListFiltered;
    }

    private class searchContactTask extends AsyncTask<String, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            String searchKey=strings[0];
            return searchContact(searchKey);
        }

        /**
         * Invoked on the UI thread after the background computation finishes. The
         * result of the background computation is passed to this method as a parameter.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

                // Runs whether the search succeeded or not; after a failure it just redraws the
                // existing list.
                notifyDataSetChanged();

        }
    }

    private boolean isPositionHeader(int position) {

        return position == 0;
    }
}
