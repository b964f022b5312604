/*
 * Fills ListView rows for an array of InstalationItem. Each row is reused through convertView and
 * its cached ItemPOIHolder, then filled with a title, a background, an optional closed overlay, a
 * description line and an icon. The description starts from the type or the difficulty text and
 * appends the distance, then is re-cased. The icon is loaded with Glide when a thumbnail URL
 * exists and comes from the item's type drawable otherwise.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ItemPOIAdapter extends ArrayAdapter<InstalationItem> {

    protected Context context;
    protected int layoutResourceId;
    protected InstalationItem data[] = null;
    protected String atString="";

    public ItemPOIAdapter(Context context, int layoutResourceId,InstalationItem[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // Padded with spaces on both sides because it is placed directly between the description
        // and the distance text.
        atString=" "+context.getString(R.string.AT_DISTANCE)+" ";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemPOIHolder holder = null;

        // Inflation casts context to Activity, so this adapter needs an Activity context. The
        // holder is cached with setTag so later binds skip the view lookups.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ItemPOIHolder();
            holder.icon_entry = (ImageView)row.findViewById(R.id.icon_entry);
            holder.state_closed_overlap = (ImageView)row.findViewById(R.id.state_closed_overlap);
            holder.name_entry = (TextView)row.findViewById(R.id.name_entry);
            holder.desc_entry = (TextView)row.findViewById(R.id.desc_entry);
            holder.fons = (RelativeLayout)row.findViewById(R.id.fons_poi);
            holder.arrow = (ImageView)row.findViewById(R.id.fletxa);

            row.setTag(holder);
        }
        else
        {
            holder = (ItemPOIHolder)row.getTag();
        }

        InstalationItem poi = data[position];

        String titol = poi.getName();

        // Title item
        if (titol.isEmpty()){
            // An empty name falls back to the type so the row never shows a blank title.
            titol = poi.getType();
        }
        holder.name_entry.setText(titol);

        // Item background
        if (poi.getDestacado()==1){
            // A destacado value of exactly 1 gives the promo background. Both branches set a
            // background because recycled rows keep the previous one.
            holder.fons.setBackgroundResource(R.color.background_promo);
        } else {
            holder.fons.setBackgroundResource(R.color.bratadex_background);
        }

        // Navigator for the current season, honouring opening state
        if (( (Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) || (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer"))) && Globalvariables.isConsiderOpeningState()) {
            // Runs only when the current season has a navigator and opening state is considered.
            // When that condition fails, the arrow and overlay keep whatever visibility the row
            // already has, including what an earlier item set on a recycled row.
            if (poi.getState() == 0)
            {
                // state closed
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.state_closed_overlap.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.state_closed_overlap.setVisibility(View.GONE);
            }
        }

        // Subtitle / description
        String description = "";
        String type = poi.getType();
        if (type != null) description += ""+type;
        // Non-empty difficulty text replaces the type entirely, because description is reassigned
        // here and not appended to. The distance is added afterwards.
        String difficultyText = context.getResources().getString(poi.getDifficultyTextKey());

        if (!difficultyText.isEmpty()){
            description = String.format(context.getString(R.string.LAB_SLOPE_DIFFICULTY_ANDROID),difficultyText);

        }
        String distance = poi.getDistanceText();
        if (distance != null) description += atString + distance.trim();
        // The whole string, distance included, is lowered and then only its first character is
        // raised. For example, "LIFT" becomes "Lift". Strings shorter than 2 characters are left
        // unchanged.
        if (!description.isEmpty() && description.length() >= 2)
            description = Character.toUpperCase(description.toLowerCase().charAt(0)) + description.toLowerCase().substring(1);

        // The layout may have no desc_entry view, so it is checked before use.
        if (holder.desc_entry != null)
        {
            holder.desc_entry.setText(description);
        }

        String thumb = poi.getThumb();
        // The same error drawable is shown while the image loads and when loading fails.
        if(thumb!=null && !thumb.isEmpty()) {

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.resource_eventerror)
                    .error(R.drawable.resource_eventerror);
            Glide.with(this.context).load(thumb).apply(options).into(holder.icon_entry);
        }else{
            holder.icon_entry.setImageResource(poi.getTypeResource());

        }

        return row;
    }



    /**
     * Caches the row's child views so they are found only once, when the row is inflated.
     */
    static class ItemPOIHolder
    {
        ImageView icon_entry;
        ImageView state_closed_overlap;
        TextView name_entry;
        TextView desc_entry;
        RelativeLayout fons;
        ImageView arrow;

    }

}
