/*
 * Turns a flat list of ResortConditionsItem rows into RecyclerView rows and picks each row's look
 * from its layout string. getItemViewType maps that string to an int, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills the holder after checking its class.
 * The item list and the zone names are kept as references to the caller's lists, so adapter
 * positions match the caller's indices. User actions leave through two listeners:
 * ResortConditionsClicksInterface for detail rows and provider links, and ZoneSelectorListener for
 * a zone chosen in the picker dialog.
 */
package com.syrivan.skitudelibrary.ResortsConditions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResortConditionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public so the fragment can tag the header rows it inserts; the other layout names are only
     * read from the loaded items.
     */
    public static final String UPDATED_DATE = "updated_date";
    public static final String ZONE = "zoneSelector";
    private static final String SINGLE= "single";
    private static final String DOUBLE = "double";
    private static final String MULTIPLE = "multiple";
    private static final String SEPARATOR = "separator";
    private static final String DOUBLE_ONLY_IMAGE = "doubleOnlyImage";
    /**
     * These ints only round-trip between getItemViewType and onCreateViewHolder, so each must stay
     * distinct.
     */
    private static final int SINGLE_VIEW_TYPE = 1;
    private static final int DOUBLE_VIEW_TYPE = 2;
    private static final int MULTIPLE_VIEW_TYPE = 3;
    private static final int SEPARATOR_VIEW_TYPE = 4;
    private static final int DOUBLE_ONLY_IMAGE_VIEW_TYPE = 5;
    private static final int ZONE_SELECTOR = 6;
    private static final int UPDATED_DATE_TYPE = 7;
    /**
     * Zone names as given by the caller; the picker dialog lists them, and the chosen index maps
     * back into this list.
     */
    ArrayList<String> arrayZones;
    /**
     * Receives zone picks; while null, choosing a zone in the dialog does nothing, not even update
     * the button text.
     */
    public ZoneSelectorListener customListner;
    private List<ResortConditionsItem> resortConditionsItemList;
    private Context context;
    private ResortConditionsClicksInterface resortConditionsClicksInterface;
    /**
     * Kept to load the font assets and the provider label string during binding.
     */
    Resources res;

    public void setCustomButtonListner(ZoneSelectorListener listener) {
        this.customListner = listener;
    }

    /**
     * Stores the caller's list and zones as given, without copying them.
     */
    ResortConditionsAdapter(List<ResortConditionsItem> resortConditionsItemList, Context context, ArrayList<String> zones) {
        this.resortConditionsItemList = resortConditionsItemList;
        this.context = context;
        res =  context.getResources();
        arrayZones = zones;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        // getItemViewType only returns these seven ints, so the default branch is a fallback that
        // renders a single row.
        switch (viewType){

            case SINGLE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_conditions_single, parent, false);
                viewHolder = new SingleViewHolder(view);
                break;
            case DOUBLE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_conditions_double, parent, false);
                viewHolder = new DoubleViewHolder(view);
                break;
            case MULTIPLE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_conditions_multiple, parent, false);
                viewHolder = new MultipleViewHolder(view);
                break;
            case SEPARATOR_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_conditions_separator, parent, false);
                viewHolder = new SeparatorViewHolder(view);
                break;
            case DOUBLE_ONLY_IMAGE_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.provider, parent, false);
                viewHolder = new DoubleImageOnlyViewHolder(view);
                break;
            case ZONE_SELECTOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_zones_insatalations_item, parent, false);
                viewHolder = new ZoneSelectorHolder(view);
                break;
            case UPDATED_DATE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.update_date, parent, false);
                viewHolder = new UpdatedDateViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_conditions_single, parent, false);
                viewHolder = new SingleViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Key and value are final so the click listeners created below can capture them.
        ResortConditionsItem resortConditionsItem = resortConditionsItemList.get(position);

        final String key = resortConditionsItem.getKey();
        final String value = resortConditionsItem.getValue();

        final String url;
        String image;
        String provider;

        // Both fonts are loaded from assets again on each bind.
        Typeface typefaceBOLD = Typeface.createFromAsset(res.getAssets(), "fonts/opensans_bold.ttf");
        Typeface typefaceREGULAR = Typeface.createFromAsset(res.getAssets(), "fonts/opensans_regular.ttf");

        if (holder instanceof SingleViewHolder) {

            ((SingleViewHolder) holder).key.setText(key);
            ((SingleViewHolder) holder).key.setTypeface(typefaceREGULAR);
            ((SingleViewHolder) holder).value.setText(value);
            ((SingleViewHolder) holder).value.setTypeface(typefaceBOLD);

            // The separator line shows only when the next row is another data row (single,
            // multiple or double). For example, in [SINGLE, SEPARATOR] the first row hides its
            // line, and the last row in the list always hides it.
            if (position +1 < resortConditionsItemList.size()) {
                if (resortConditionsItemList.get(position +1).layout.equals(SINGLE) || resortConditionsItemList.get(position +1).layout.equals(MULTIPLE) || resortConditionsItemList.get(position +1).layout.equals(DOUBLE))  {
                    ((SingleViewHolder) holder).separator.setVisibility(View.VISIBLE);
                } else{
                    ((SingleViewHolder) holder).separator.setVisibility(View.GONE);
                }
            }else{
                ((SingleViewHolder) holder).separator.setVisibility(View.GONE);
            }

        }else if (holder instanceof DoubleViewHolder){

            ((DoubleViewHolder) holder).key.setText(key);
            ((DoubleViewHolder) holder).key.setTypeface(typefaceREGULAR);
            ((DoubleViewHolder) holder).value.setTextColor(ContextCompat.getColor(context, R.color.information_list_key));
            ((DoubleViewHolder) holder).value.setText(value);
            ((DoubleViewHolder) holder).value.setTypeface(typefaceREGULAR);
            ((DoubleViewHolder) holder).value.setTextColor(ContextCompat.getColor(context, R.color.information_list_value_double));
            // Unlike the single and multiple rows, a double row uses INVISIBLE, so the hidden line
            // still takes up its space.
            if (position +1 < resortConditionsItemList.size()) {
                if (resortConditionsItemList.get(position +1).layout.equals(SINGLE) || resortConditionsItemList.get(position +1).layout.equals(MULTIPLE) || resortConditionsItemList.get(position +1).layout.equals(DOUBLE))  {
                    ((DoubleViewHolder) holder).separator.setVisibility(View.VISIBLE);
                } else{
                    ((DoubleViewHolder) holder).separator.setVisibility(View.INVISIBLE);
                }
            }else{
                ((DoubleViewHolder) holder).separator.setVisibility(View.INVISIBLE);
            }

        }else if (holder instanceof UpdatedDateViewHolder){
            ((UpdatedDateViewHolder) holder).value.setText(value);
            ((UpdatedDateViewHolder) holder).value.setTypeface(typefaceREGULAR);

            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);

            // Only "summer" picks the summer timestamp; any other stored mode shows the snow
            // timestamp.
            String seasonMode = prefs.getString("seasonMode", "winter");

            if (seasonMode.equals("summer")){
                // An empty timestamp hides the whole header; otherwise the text set above is
                // replaced by the updated label, a space and the timestamp.
                if (!Globalvariables.getSummerConditionsUpdated().isEmpty()){
                    ((UpdatedDateViewHolder) holder).updated_data_layout.setVisibility(View.VISIBLE);
                    ((UpdatedDateViewHolder) holder).value.setText(context.getText(R.string.LAB_UPDATED) + " " + Globalvariables.getSummerConditionsUpdated());
                }else{
                    ((UpdatedDateViewHolder) holder).updated_data_layout.setVisibility(View.GONE);
                }
            }else{
                if (!Globalvariables.getSnowConditionsUpdated().isEmpty()){
                    ((UpdatedDateViewHolder) holder).updated_data_layout.setVisibility(View.VISIBLE);
                    ((UpdatedDateViewHolder) holder).value.setText(context.getText(R.string.LAB_UPDATED) + " " + Globalvariables.getSnowConditionsUpdated());
                }else{
                    ((UpdatedDateViewHolder) holder).updated_data_layout.setVisibility(View.GONE);
                }
            }
        }else if (holder instanceof SeparatorViewHolder){
            ((SeparatorViewHolder) holder).value.setText(value);
            ((SeparatorViewHolder) holder).value.setTypeface(typefaceREGULAR);

        }else if (holder instanceof MultipleViewHolder){

            ((MultipleViewHolder) holder).key.setText(key);
            ((MultipleViewHolder) holder).key.setTypeface(typefaceREGULAR);

            ((MultipleViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the user taps, not when the row is bound, so a
                    // listener set later still receives clicks.
                    if (resortConditionsClicksInterface != null){
                        // Only the key is shown in the row; the value goes to the listener, which
                        // the fragment uses for the detail screen.
                        resortConditionsClicksInterface.onMultipleRowClicked(key, value);
                    }
                }
            });

            if (position +1 < resortConditionsItemList.size()) {
                if (resortConditionsItemList.get(position +1).layout.equals(SINGLE) || resortConditionsItemList.get(position +1).layout.equals(MULTIPLE) || resortConditionsItemList.get(position +1).layout.equals(DOUBLE))  {
                    ((MultipleViewHolder) holder).separator.setVisibility(View.VISIBLE);
                } else{
                    ((MultipleViewHolder) holder).separator.setVisibility(View.GONE);
                }
            }else{
                ((MultipleViewHolder) holder).separator.setVisibility(View.GONE);
            }

        }else if (holder instanceof DoubleImageOnlyViewHolder){

            try {

                // For this layout the item's value holds a JSON object describing the data
                // provider.
                JSONObject jObject = new JSONObject(value);

                // optString defaults make a missing name, url or image field an empty string
                // instead of an exception.
                provider = jObject.optString("name", "");
                url = jObject.optString("url", "");
                image = jObject.optString("image_url_little", "");

                ((DoubleImageOnlyViewHolder) holder).key.setText(res.getString(R.string.LAB_CONDITIONS_DATA_PROVIDED) + ": ");
                ((DoubleImageOnlyViewHolder) holder).value.setText(provider);
                ((DoubleImageOnlyViewHolder) holder).key.setTypeface(typefaceREGULAR);
                ((DoubleImageOnlyViewHolder) holder).value.setTypeface(typefaceREGULAR);

                // With an image URL Glide loads it into the view; without one the image container
                // is narrowed to one pixel and the image is hidden, so the provider text takes up
                // the row.
                if (image != null && !image.isEmpty()) {
                    ((DoubleImageOnlyViewHolder) holder).image.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(image)
                            .into(((DoubleImageOnlyViewHolder) holder).image);
                } else {
                    ((DoubleImageOnlyViewHolder) holder).relativeImageProvider.getLayoutParams().width = 1;
                    ((DoubleImageOnlyViewHolder) holder).image.setVisibility(View.GONE);
                }

                ((DoubleImageOnlyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (resortConditionsClicksInterface != null){
                            // Each bind captures its own url, so a recycled holder opens the link
                            // of the row it currently shows.
                            resortConditionsClicksInterface.onProviderClicked(url);
                        }
                    }
                });

            } catch (JSONException e) {
                // On malformed JSON nothing further is set in this bind: no texts, image or click
                // listener.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return resortConditionsItemList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A layout string that matches none of the known names is drawn as a single row.
        String layout = resortConditionsItemList.get(position).getLayout();
        int viewType;

        switch (layout) {

            case SINGLE:
                viewType = SINGLE_VIEW_TYPE;
                break;
            case DOUBLE:
                viewType = DOUBLE_VIEW_TYPE;
                break;
            case SEPARATOR:
                viewType = SEPARATOR_VIEW_TYPE;
                break;
            case MULTIPLE:
                viewType = MULTIPLE_VIEW_TYPE;
                break;
            case DOUBLE_ONLY_IMAGE:
                viewType = DOUBLE_ONLY_IMAGE_VIEW_TYPE;
                break;
            case ZONE:
                viewType = ZONE_SELECTOR;
                break;
            case UPDATED_DATE:
                viewType = UPDATED_DATE_TYPE;
                break;
            default:
                viewType = SINGLE_VIEW_TYPE;
                break;
        }

        return viewType;
    }

    /**
     * The fragment sets this before attaching the adapter; clicks are ignored while it is null.
     */
    void setResortConditionsClickListener (ResortConditionsClicksInterface listener){
        this.resortConditionsClicksInterface = listener;
    }

    /**
     * Implemented by the fragment: multiple rows report their key and value, provider rows report
     * the link URL.
     */
    interface ResortConditionsClicksInterface {
        void onMultipleRowClicked(String key, String value);
        void onProviderClicked(String providerUrl);
    }

    /**
     * Each holder looks up its child views once when created, so binding only sets text and
     * visibility.
     */
    private class SingleViewHolder extends RecyclerView.ViewHolder {

        TextView key;
        TextView value;
        View separator;

        SingleViewHolder(View itemView) {
            super(itemView);

            key = (TextView) itemView.findViewById(R.id.key);
            value = (TextView) itemView.findViewById(R.id.value);
            separator = itemView.findViewById(R.id.separator);

        }
    }

    private class DoubleViewHolder extends RecyclerView.ViewHolder {

        TextView key;
        TextView value;
        View separator;

        DoubleViewHolder(View itemView) {
            super(itemView);

            key = (TextView) itemView.findViewById(R.id.key);
            value = (TextView) itemView.findViewById(R.id.value);
            separator = itemView.findViewById(R.id.separator);

        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {

        TextView value;

        SeparatorViewHolder(View itemView) {
            super(itemView);

            value = (TextView) itemView.findViewById(R.id.value);

        }
    }

    private class UpdatedDateViewHolder extends RecyclerView.ViewHolder {

        TextView value;
        RelativeLayout updated_data_layout;

        UpdatedDateViewHolder(View itemView) {
            super(itemView);

            value = (TextView) itemView.findViewById(R.id.updated_data);
            updated_data_layout = (RelativeLayout)    itemView.findViewById(R.id.relative_update_date);
        }
    }

    private class MultipleViewHolder extends RecyclerView.ViewHolder {

        TextView key;
        View separator;

        MultipleViewHolder(View itemView) {
            super(itemView);

            key = (TextView) itemView.findViewById(R.id.key);
            separator = itemView.findViewById(R.id.separator);

        }
    }

    private class DoubleImageOnlyViewHolder extends RecyclerView.ViewHolder {

        TextView key;
        TextView value;
        ImageView image;
        RelativeLayout relativeImageProvider;

        DoubleImageOnlyViewHolder(View itemView) {
            super(itemView);

            key = (TextView) itemView.findViewById(R.id.text_provider_label);

            value = (TextView) itemView.findViewById(R.id.provider_label);
            // The underline flag is added once here, so every provider name is drawn underlined
            // whatever it binds to.
            value.setPaintFlags(value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            image = (ImageView) itemView.findViewById(R.id.image_provider);

            relativeImageProvider = (RelativeLayout)  itemView.findViewById(R.id.relativeImageProvider);

        }
    }

    /**
     * Implemented by the fragment to scroll the list to the chosen zone.
     */
    public interface ZoneSelectorListener{
        void onZoneClickListner(String zone);
    }

    private class ZoneSelectorHolder extends RecyclerView.ViewHolder {

        Button zoneSpinner;

        ZoneSelectorHolder(View itemView) {
            super(itemView);

            zoneSpinner = (Button) itemView.findViewById(R.id.buttonZoneSelector);
            // This holder loads its font once in the constructor, from a different asset file than
            // the ones used in onBindViewHolder.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            zoneSpinner.setTypeface(typeface);
            zoneSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog items are built from arrayZones at each tap, so the dialog's item
                    // index is also an index into arrayZones.
                    final CharSequence[] items = arrayZones.toArray(new CharSequence[arrayZones.size()]);


                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            if (customListner != null){

                                // The tapped index maps back to the zone name; for zones [A, B,
                                // C], tapping the second entry sends "B".
                                String zone = arrayZones.get(item);

                                customListner.onZoneClickListner(zone);

                                // The button shows the chosen zone after the listener has scrolled
                                // the list.
                                zoneSpinner.setText(zone);
                            }

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }


}
