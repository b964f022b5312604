/*
 * Supplies ListView rows for a leaderboard held as a JSONArray. setData sets the array together
 * with a type key that picks how each row's value text is laid out. getView reuses rows through
 * the RankingHolder tag, reads each entry through getObject, and fills in name, position, value,
 * progress bar and avatar. Row 0 is the leader: it shows the leaderboard title and cup, and it
 * stores progressBarMax, which every row then uses as its bar maximum. The last row also shows a
 * branding bar when the app's legal name string differs from a fixed name.
 */
package com.syrivan.skitudelibrary.Rankings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsAdapter extends BaseAdapter {
    //Constants & attributes
    Context context;
    int layoutResourceId;
    Resources res;

    /**
     * intValue truncates this value, so 87.6 becomes a maximum of 87. A missing percent gives NaN
     * from optDouble, whose intValue is 0.
     */
    Double progressBarMax = 0.0;
    JSONArray data;
    /**
     * Stays null until setData is called.
     */
    String lastParam;

    public RankingsAdapter(Context context, int layoutResourceId){
        super();
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.res = context.getResources();

    }

    @Override
    public int getCount() {
        // While no array is set, the list shows no rows.
        return data == null ? 0 : data.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        boolean empty = data == null;
        boolean outOFLIne = !empty && data.length() < position;

        // A null array, or a position past the length, returns null.
        if (empty | outOFLIne) return null;
        try {
            // JSONArray.get throws JSONException for an index equal to the length; the exception
            // is printed and null is returned.
            return data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getObject(int position) {
        // The cast throws ClassCastException if the entry is not a JSONObject.
        return (JSONObject) getItem(position);
    }

    public void setData(JSONArray data, String lastParam){
        // Replacing the array and the key together, then notifying, redraws every row with the new
        // formatting.
        this.data = data;
        this.lastParam = lastParam;
        notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingHolder holder = null;
        /** Insert row data to the View */
        if (convertView == null) {
            // The cast requires the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new RankingHolder();

            holder.name = convertView.findViewById(R.id.name);
            holder.header = convertView.findViewById(R.id.textView_info);
            holder.profileImage = convertView.findViewById(R.id.profile_image);
            holder.position = convertView.findViewById (R.id.position);
            holder.dada = convertView.findViewById (R.id.data);
            holder.header = convertView.findViewById (R.id.textView_info);
            holder.winnerCup = convertView.findViewById(R.id.image_cup_winner);
            holder.bar = convertView.findViewById(R.id.progressBar);
            holder.bar_bratadex = convertView.findViewById(R.id.bar_bratadex);
            holder.fons = convertView.findViewById(R.id.background_ranking);

            // The tag carries the holder, so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (RankingHolder) convertView.getTag();
        }

        /** data for the position */
        JSONObject item = getObject(position);
        String value = item.optString("value");

        // "distance", "drop", an empty key and any unknown key all show the value as-is on one
        // line; only "time" uses two lines.
        if (lastParam.equals("distance") || lastParam.isEmpty()){
            holder.dada.setText (value);
            holder.dada.setLines(1);
        } else if (lastParam.equals("drop")) {
            holder.dada.setText (value );
            holder.dada.setLines(1);
        } else if (lastParam.equals("time")) {
            // Every hours unit followed by a space becomes the unit followed by a newline. With
            // unit U, "2U 15" shows "2U" above "15".
            String timeText = item.optString("value").replace(res.getString(R.string.LAB_HOURS_UNIT) + " ", res.getString(R.string.LAB_HOURS_UNIT) + "\n");
            holder.dada.setText (timeText );
            holder.dada.setLines(2);
        } else {
            holder.dada.setText(item.optString("value"));
            holder.dada.setLines(1);
        }





        // White is set on every bind, so a recycled row always starts from the same background.
        int backgroundColor = Color.WHITE;


        holder.fons.setBackgroundColor(backgroundColor);


        // The else-if is the exact negation of this test, so each row takes one branch. Clearing
        // the header text keeps a recycled leader row from carrying its title into another
        // position.
        if (position == 0){
            holder.header.setText(R.string.LAB_LEADERBOARD);
            holder.header.setVisibility(View.VISIBLE);
            holder.winnerCup.setVisibility(View.VISIBLE);
            holder.position.setVisibility(View.INVISIBLE);
        } else if (position != 0){
            holder.header.setText ("");
            holder.header.setVisibility(View.GONE);
            holder.winnerCup.setVisibility(View.GONE);
            holder.position.setVisibility(View.VISIBLE);
        }



        //The first user gives the progress bar max number
        if (position == 0) progressBarMax = item.optDouble("percent");

        //Look if bratadex branding is needed
        if (position == data.length() - 1 &&  !res.getString(R.string.legal_name).equals("Bratadex"))
            holder.bar_bratadex.setVisibility(View.VISIBLE);
        else holder.bar_bratadex.setVisibility(View.GONE);

        //Setup progressbar
        holder.name.setText(item.optString("username"));
        holder.position.setText(item.optString("position"));
        // The maximum comes from the last row-0 bind, or 0.0 before any row 0 has been bound.
        holder.bar.setMax(progressBarMax.intValue());
        holder.bar.setProgress(item.optInt("percent"));

        String url = item.optString("avatar");
        final RequestOptions options = new RequestOptions().centerCrop();
        // A non-empty URL is loaded and drawn as a circle through the overridden setResource.
        if (url != null && !url.isEmpty()) {
                final RankingHolder finalHolder = holder;
                Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new BitmapImageViewTarget(holder.profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                finalHolder.profileImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
        } else {
            // With no avatar URL, the bundled profile icon is loaded without circular cropping.
            Glide.with(context).load(R.drawable.icon_profile).into(holder.profileImage);
        }


        // The font is reapplied on every bind, including to recycled rows.
        Utils.setFontToViewOpenSansRegular(context, convertView);

        return convertView;
    }

    /**
     * View cache stored in each row's tag, filled once when the row is inflated.
     */
    public static class RankingHolder {
        public TextView header;
        public ImageView profileImage;
        public ImageView winnerCup;
        public TextView name;
        public TextView position;
        public TextView dada;
        ProgressBar bar;
        RelativeLayout bar_bratadex;
        RelativeLayout fons;
    }


    public void clear() {
        // The array is replaced with an empty one, so getCount returns 0. lastParam is kept, and
        // no change notification is sent.
        data = new JSONArray(new ArrayList<JSONObject>());
    }
}
