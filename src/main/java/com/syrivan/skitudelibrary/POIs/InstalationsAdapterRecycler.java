/*
 * Shows a resort's installations as a RecyclerView list that mixes four row kinds: an optional
 * update-date header, an optional zone picker, zone separator headers and slope or lift rows.
 * getItemViewType picks the kind from the position, the two flags set in the constructor and the
 * item's type string. onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * it. Adapter positions map straight to indexes in data and getItemCount is data.size(), so the
 * entries at the header positions are never drawn as rows. Picking a zone in the dialog passes the
 * zone string to the registered ZoneSelectorListener.
 */
package com.syrivan.skitudelibrary.POIs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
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
import com.syrivan.skitudelibrary.Utils.UnitConverter;

import java.util.ArrayList;

public class InstalationsAdapterRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback that receives the zone string the user picked in the zone dialog. customListner is
     * public, so it can be set directly or through setCustomButtonListner. While it is null,
     * picking a zone does nothing, and the button label is not changed either.
     */
    public interface ZoneSelectorListener {
        void onZoneClickListner(String zone);
    }
    public ZoneSelectorListener customListner;

    protected Context context;
    protected ArrayList<InstalationItem> data=null;
    protected Button selectorZones;
    protected ArrayList<String> arrayZones;
    /**
     * Decided once in the constructor from the zone count. Changing arrayZones later does not
     * update it.
     */
    protected boolean existZones=false;
    protected boolean existUpdateDate=true;


    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. They only
     * need to be distinct.
     */
    private static final int ZONES_CELL=1;
    private static final int ZONE_SEPARATOR=3;
    private static final int UPDATE_DATE_CELL=0;
    private static final int DEFAULT_CELL=2;


    public void setCustomButtonListner(ZoneSelectorListener listener) {
        this.customListner = listener;
    }

    public InstalationsAdapterRecycler(Context context, ArrayList<InstalationItem> data,ArrayList<String> arrayZones,boolean existUpdateDate) {
        this.context=context;
        this.data=data;
        // The picker is shown only when there is a real choice. With 0 or 1 zones existZones stays
        // false, which removes the picker row and the separator handling in bind. arrayZones must
        // be non-null here.
        this.existZones = arrayZones.size() > 1 ? true : false;
        this.arrayZones=arrayZones;
        this.existUpdateDate=existUpdateDate;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the three special ones falls through to the slope/lift row
        // layout.
        if(viewType==UPDATE_DATE_CELL){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.update_date, parent, false);
            return new UpdateDateHolder(view);
        }else if(viewType==ZONES_CELL){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_zones_insatalations_item, parent, false);
            return new ZonesViewHolder(view);
        }else if(viewType==ZONE_SEPARATOR){
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.header_list, parent, false);
            return new ZoneSeparatorViewHolder(view);
        }else{
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poi_piste_lift, parent, false);
            return new InstalationsViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {



        if(holder instanceof UpdateDateHolder){
            // The season comes from preferences and defaults to "winter". Any value other than
            // "summer" uses the snow-conditions date.
            if(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer"))
            {
                // Both branches set the visibility explicitly because holders are recycled. An
                // empty date string collapses the row with GONE.
                if(!Globalvariables.getSummerConditionsUpdated().isEmpty()){
                    ((UpdateDateHolder)holder).updated_data_layout.setVisibility(View.VISIBLE);
                    ((UpdateDateHolder) holder).updated_data.setText(context.getText(R.string.LAB_UPDATED)+" "+ Globalvariables.getSummerConditionsUpdated());
                }else{
                    ((UpdateDateHolder)holder).updated_data_layout.setVisibility(View.GONE);

                }

            }else{
                if(!Globalvariables.getSnowConditionsUpdated().isEmpty()){
                    ((UpdateDateHolder)holder).updated_data_layout.setVisibility(View.VISIBLE);
                    ((UpdateDateHolder) holder).updated_data.setText(context.getText(R.string.LAB_UPDATED)+" "+Globalvariables.getSnowConditionsUpdated());
                }else{
                    ((UpdateDateHolder)holder).updated_data_layout.setVisibility(View.GONE);

                }

            }

        }else if(holder instanceof ZonesViewHolder){

            ((ZonesViewHolder)holder).selectorZones.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog keeps the order of arrayZones, so the index i it reports maps
                    // back through arrayZones.get(i).
                    CharSequence s[] = arrayZones.toArray(new CharSequence[arrayZones.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The button label changes only when a listener is registered, so the
                            // label and the listener's state move together.
                            if (customListner != null) {
                                String selectedZone=arrayZones.get(i);
                                customListner.onZoneClickListner(selectedZone);
                                ((ZonesViewHolder) holder).selectorZones.setText(selectedZone);
                            }
                        }
                    });
                    // A new dialog is built on every click, so it always shows the current
                    // contents of arrayZones.
                    builder.create().show();

                }


            });


    }else if(holder instanceof ZoneSeparatorViewHolder){

        ((ZoneSeparatorViewHolder)holder).textHeaderList.setText(data.get(position).getZone());

        }else {
            ((InstalationsViewHolder) holder).name_entry.setLayoutParams(((InstalationsViewHolder) holder).defaultNameParams);
            ((InstalationsViewHolder) holder).icon_state.setLayoutParams(((InstalationsViewHolder) holder).defaultIconParams);
            // The two preceding lines restore the layout params captured when the holder was
            // created, which undoes margins and rules left by an earlier bind of a recycled row.
            // Groomed is a string flag, and only "1" shows the label. The name is then placed to
            // the left of the label so the two do not overlap.
            if(data.get(position).getGroomed().equals("1")){
                ((InstalationsViewHolder) holder).text_groomed.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams paramsNFA = (RelativeLayout.LayoutParams) ((InstalationsViewHolder) holder).name_entry.getLayoutParams();
                paramsNFA.addRule(RelativeLayout.LEFT_OF, R.id.text_groomed);
                ((InstalationsViewHolder) holder).name_entry.setLayoutParams(paramsNFA);
            }else{
                ((InstalationsViewHolder) holder).text_groomed.setVisibility(View.GONE);
            }


            InstalationItem item = data.get(position);
            ((InstalationsViewHolder) holder).name_entry.setText(item.getName());
            int resourceIcon=0;
            String resource="";

            // The slope icon name is "icon_pista" followed by the difficulty letter code, resolved
            // with getIdentifier. For example, code "x" gives "icon_pistax". If the code is null
            // or no drawable matches, resourceIcon is 0 and setImageResource(0) shows no image.
            if ((item.getType().equals("slope")) || (item.getType().equals("slopes"))) {
                if (item.getDifficultyLetterCode() != null) {
                    resource="icon_pista"+item.getDifficultyLetterCode();
                    resourceIcon = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
                }
                ((InstalationsViewHolder) holder).icon_state.setImageResource(resourceIcon);

            } else if ((item.getType().equals("lift")) || (item.getType().equals("lifts"))) {


                // Several lift types share an icon: "chair_lift" and "lift" both map to the
                // chairlift icon, and "gondola" and "cable_car" both map to the gondola icon. A
                // null, empty or unknown type leaves resource as "", which resolves to 0.
                if(item.getLift_type()!=null && !item.getLift_type().isEmpty()) {
                    switch (item.getLift_type()) {
                        case "gondola":
                            resource="icon_gondola";
                            break;
                        case "chair_lift":
                            resource="icon_chairlift";
                            break;
                        case "t-bar":
                            resource="icon_tbar";
                            break;
                        case "rope_tow":
                            resource="icon_rope_tow";
                            break;
                        case "magic_carpet":
                            resource="icon_magiccarpet";
                            break;
                        case "lift":
                            resource="icon_chairlift";
                            break;
                        case "cable_car":
                            resource="icon_gondola";
                            break;
                        default:
                            resource="";
                            break;
                    }
                }
                resourceIcon = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Without an icon the name starts 17dp from the left. With an icon it starts at
                // 70dp, leaving room for the icon placed 14dp from the left and centred
                // vertically. Both cases use 21dp top and bottom and 35dp on the right.
                if(resourceIcon==0){
                    params.setMargins(UnitConverter.dpToPx(17,context.getResources()),UnitConverter.dpToPx(21,context.getResources()),UnitConverter.dpToPx(35,context.getResources()),UnitConverter.dpToPx(21,context.getResources()));
                }else {
                    params.setMargins(UnitConverter.dpToPx(70,context.getResources()), UnitConverter.dpToPx(21,context.getResources()), UnitConverter.dpToPx(35,context.getResources()), UnitConverter.dpToPx(21,context.getResources()));
                    RelativeLayout.LayoutParams paramsImage= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsImage.setMargins(UnitConverter.dpToPx(14,context.getResources()),0,0,0);
                    paramsImage.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    ((InstalationsViewHolder) holder).icon_state.setLayoutParams(paramsImage);
                }
                ((InstalationsViewHolder) holder).name_entry.setLayoutParams(params);
                ((InstalationsViewHolder) holder).icon_state.setImageResource(resourceIcon);
            }


            // The separator line stays visible between consecutive rows of the same zone and is
            // hidden before a zone change. The last row, and every row when there are no zones,
            // keeps whatever visibility it already had. Any exception, such as a null zone, is
            // caught and ignored so the row still binds.
            try {
                if(existZones){
                   if((position+1)<data.size()){
                       if(data.get(position).getZone().equals(data.get(position+1).getZone()))
                       {
                           ((InstalationsViewHolder) holder).separator.setVisibility(View.VISIBLE);
                       }else{
                           if(((InstalationsViewHolder) holder).separator!=null) {
                               ((InstalationsViewHolder) holder).separator.setVisibility(View.GONE);
                           }
                       }
                   }
                }
            }catch(Exception e){

            }

            // resource is reset so the state lookup never reuses a slope or lift icon name. States
            // 0 to 3 map to the closed, open, partial and expected icons. Any other state stays ""
            // and resolves to 0, which shows no image.
            resource="";


            if (item.getState() == 0) {
                resource="icon_small_close";
            } else if (item.getState() == 1) {
                resource="icon_small_open";
            } else if (item.getState() == 2) {
                resource="icon_small_parcial";
            } else if (item.getState() == 3) {
                resource="icon_small_expected";
            }

            resourceIcon = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
            ((InstalationsViewHolder) holder).icon_entry.setImageResource(resourceIcon);
        }

    }

    @Override
    public int getItemCount() {
        // Header rows are counted from data itself, so data must already contain entries at the
        // header positions.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the date header, position 0 is the date and position 1 is the picker when zones
        // exist. Without it, position 0 is the picker when zones exist. For example, with the date
        // header and no zones, position 1 is typed from data.get(1).getType().
        if(position==0 && existUpdateDate){
            return UPDATE_DATE_CELL;
        }else if(((position==1 && existZones && existUpdateDate) || (position==0 && !existUpdateDate && existZones))){
            return ZONES_CELL;
        }else{
            if(data.get(position).getType().equals("separatorZone")){
                return ZONE_SEPARATOR;
            }else{
                return DEFAULT_CELL;
            }
        }
    }


    /**
     * Holds the slope/lift row views. The default layout params of the name and the state icon are
     * captured at creation so that bind can restore them on reuse. The font is loaded from assets
     * once per holder.
     */
    public class InstalationsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_entry;
        TextView name_entry;
        ImageView icon_state;
        TextView text_groomed;
        View separator;
        ViewGroup.LayoutParams defaultNameParams;
        ViewGroup.LayoutParams defaultIconParams;

        public InstalationsViewHolder(View view) {
            super(view);
            icon_entry = (ImageView) view.findViewById(R.id.icon_entry);
            name_entry = (TextView) view.findViewById(R.id.name_entry);
            Typeface fontMatiz = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/opensans_regular.ttf");
            name_entry.setTypeface(fontMatiz);
            icon_state=(ImageView)view.findViewById(R.id.icon_state);
            text_groomed=(TextView)view.findViewById(R.id.text_groomed);
            separator=view.findViewById(R.id.separator);
            defaultNameParams=name_entry.getLayoutParams();
            defaultIconParams=icon_state.getLayoutParams();
        }
    }


    /**
     * Holds the date text and its container. The container is the view that is collapsed when no
     * date is known.
     */
    public class UpdateDateHolder extends RecyclerView.ViewHolder {
        TextView updated_data;
        RelativeLayout updated_data_layout;

        public UpdateDateHolder(View view) {
            super(view);
            updated_data=view.findViewById(R.id.updated_data);
            updated_data_layout=(RelativeLayout)view.findViewById(R.id.relative_update_date);
        }
    }

    /**
     * Zone header row whose text is forced to upper case and set in the bundled font.
     */
    public class ZoneSeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView textHeaderList;

        public ZoneSeparatorViewHolder(View view) {
            super(view);
            textHeaderList = (TextView) view.findViewById(R.id.textHeaderList);
            Typeface fontMatiz = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            textHeaderList.setTypeface(fontMatiz);
            textHeaderList.setAllCaps(true);
        }
    }


    /**
     * Holds the picker button. Its click listener is attached in onBindViewHolder, not here.
     */
    public class ZonesViewHolder extends RecyclerView.ViewHolder {
        Button selectorZones;

        public ZonesViewHolder(View view) {
            super(view);
            selectorZones = (Button) view.findViewById(R.id.buttonZoneSelector);
            Typeface fontMatiz = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            selectorZones.setTypeface(fontMatiz);
        }
    }

}
