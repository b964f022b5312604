/*
 * Binds a list of resort items to card views in a RecyclerView and narrows that list by name. The
 * constructor keeps the caller's list as both the full list and the shown list. onBindViewHolder
 * reads only the shown list. The filter replaces the shown list with a new list of matches, or
 * with the full list again, and then calls notifyDataSetChanged. Each bind sizes the card from the
 * stored screen width and loads the avatar through Glide. It then shows or hides the weather,
 * temperature, snow and summary rows depending on whether each value is present.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ResortListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Full, unfiltered list; the filter always searches this one, never the shown list.
     */
    protected ArrayList<ResortItem> resortsList;
    /**
     * List currently on screen; every position RecyclerView passes in indexes into it. It starts
     * as the very same object as resortsList.
     */
    protected ArrayList<ResortItem> resortsFiltered;
     protected Context context;
     /**
      * Divisor in the card width formula: each card gets the remaining screen width split over
      * this many columns.
      */
     protected int PickerEstacionsColumnsNumber = 2;
     protected Resources res;
     protected ResortsFilter resortsFilter;
     protected int screenWidth;
     /**
      * Both ratios are fractions of screenWidth turned into pixel paddings: at 1080 px, 1080 ×
      * 0.0106 = 11.448, truncated to 11.
      */
     protected double PickerEstacionsGeneralPaddingAspectRatio = 0.0106;
     protected double PickerEstacionsCellGeneralPaddingAspectRatio = 0.0106;

    /**
     * Stores the caller's list rather than a copy, so clear() and outside changes to that list
     * reach this adapter. screenWidth is in pixels and is read once here, so a later width change
     * is not picked up.
     */
    public ResortListAdapter(Context context, ArrayList<ResortItem> resortsList, int screenWidth) {
        this.context = context;
        res = context.getResources();
        this.resortsList = resortsList;
        this.resortsFiltered = resortsList;
        this.screenWidth = screenWidth;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself; the position
        // argument goes unused, as there is a single view type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_estacions_item, parent, false);
        // The font is applied once per inflated view here, so binding does not have to repeat it.
        Utils.setFontToViewOpenSansRegular(context,v);
        RecyclerView.ViewHolder vh = new PickerEstacionsViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads from the filtered list, so positions refer to what is shown after filtering.
        ResortItem resort = resortsFiltered.get(position);
        if (holder instanceof PickerEstacionsViewHolder) {

            ((PickerEstacionsViewHolder) holder).image.setImageResource(R.drawable.image_resort);

            //load the avatar
            String URLimage = resort.getListAvatar();
            if (URLimage != null && !URLimage.isEmpty()) {
                try{
                    // Decodes to full 32-bit colour and keeps the downloaded data in the disk
                    // cache; the placeholder shows until the bitmap arrives.
                    RequestOptions reqOptionsImg = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.image_resort);
                    Glide.with(context)
                            .asBitmap()
                            .load(URLimage)
                            .apply(reqOptionsImg)
                            .into(((PickerEstacionsViewHolder) holder).image);
                }catch(Exception mE){
                    // If building or starting the request throws, the error is logged and the
                    // default image set above stays.
                    Log.e("loadResortAvatar err: ",mE.getMessage());
                }
            }

            //Padding de les cartes dintre de la llista, proporcional a l'amplada de la pantalla
            double paddingDoublePxEstacions = screenWidth * PickerEstacionsGeneralPaddingAspectRatio;
            int paddingPxPickerEstacions = (int) paddingDoublePxEstacions;

            //Calculem el padding del cellView de picker_estaciones_item, per tal de reduir la mida de la imatge
            double widthReductorPickerEstacionsCell = screenWidth * PickerEstacionsCellGeneralPaddingAspectRatio;
            int widthReductorPickerEstacionsCellPx = (int) widthReductorPickerEstacionsCell;

            // Card width is the screen width minus twice the outer padding and twice the cell
            // reduction per column, divided by the columns. At 1080 px both paddings are 11, so
            // (1080 − 22 − 2×11×2) / 2 = 1014 / 2 = 507 px. The 2×11 per column matches the 11 px
            // that ResortListMargins adds on each side of an item with the same ratio. Integer
            // division drops any remainder.
            int refinedPickerEstacionesCellWidth = (screenWidth-(paddingPxPickerEstacions*2)-((2*widthReductorPickerEstacionsCellPx)*PickerEstacionsColumnsNumber))/PickerEstacionsColumnsNumber;

            // Only the width is forced to the computed value; the height still follows the
            // content.
            FrameLayout.LayoutParams parametres = new FrameLayout.LayoutParams(refinedPickerEstacionesCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((PickerEstacionsViewHolder) holder).cell.setLayoutParams(parametres);


            ((PickerEstacionsViewHolder) holder).title.setText(resort.getName());

            /**
             * distance
             */
            String distanceText = "";
            if (resort.getDistance() != Integer.MAX_VALUE) { // Integer.MAX_VALUE means no known distance
                // Converts the stored distance into the unit system saved in preferences; the two
                // parts of the pair are joined with no space between them.
                Pair<String, String> distance = UnitConverter.getDistanceWithCurrentUnitSystem(resort.getDistance(), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                String stringDistance = distance.first + distance.second;

                // This text is appended after the country, so with no known distance the row shows
                // the country alone.
                distanceText = " , " + context.getString(R.string.AT_DISTANCE) + " " + stringDistance;
            }

            ((PickerEstacionsViewHolder) holder).distance.setText(resort.getCountry() + distanceText);

            //si dades meteo són correctes

            if(resort.getWeather()!=null && !resort.getWeather().equals("NULL") && !resort.getWeather().equals("")) {
                //text meteo
                ((PickerEstacionsViewHolder) holder).textTemps.setText(Utils.getStringResourceByName(resort.getWeather(), context));
                ((PickerEstacionsViewHolder) holder).textTemps.setVisibility(View.VISIBLE);

                //imageMeteo
                try {
                    // The icon comes from the symbol field, not the weather field. Any exception
                    // in this block, such as a null symbol, leaves the icon and its visibility as
                    // they were on the recycled holder.
                    String summarySymbol = resort.getWeatherSymbol();
                    //eliminem l'extensió denom de l'icona ex. a_1.png => a_1
                    String replaceExtension = summarySymbol.substring(resort.getWeatherSymbol().indexOf('.'));
                    // replace removes every occurrence of that suffix, leaving the bare resource
                    // name.
                    summarySymbol = resort.getWeatherSymbol().replace(replaceExtension, "");
                    // Looks the name up as a drawable in this package; getIdentifier returns 0
                    // when no such drawable exists.
                    int imageIcon = context.getResources().getIdentifier(summarySymbol, "drawable", context.getPackageName());

                    ((PickerEstacionsViewHolder) holder).imageTemps.setImageResource(imageIcon);
                    ((PickerEstacionsViewHolder) holder).imageTemps.setVisibility(View.VISIBLE);
                }catch(Exception ie){
                    //nothing
                }

            }else{
               ((PickerEstacionsViewHolder) holder).imageTemps.setVisibility(View.INVISIBLE);
               ((PickerEstacionsViewHolder) holder).textTemps.setVisibility(View.INVISIBLE);
            }

            //si dades temperatura sòn correctes
            if(resort.getWeatherTemperature()!=null && !resort.getWeatherTemperature().equals("NULL") && !resort.getWeatherTemperature().equals("")) {
                //text temperatura
                String tempInfo = resort.getWeatherTemperature();
                ((PickerEstacionsViewHolder) holder).textTemperatura.setText(tempInfo);
                ((PickerEstacionsViewHolder) holder).textTemperatura.setVisibility(View.VISIBLE);

                //imatge temperatura
                ((PickerEstacionsViewHolder) holder).imageTemperatura.setImageResource(R.drawable.icon_estaciones_temperatura);
                ((PickerEstacionsViewHolder) holder).imageTemperatura.setVisibility(View.VISIBLE);
            }else{
                ((PickerEstacionsViewHolder) holder).imageTemperatura.setVisibility(View.INVISIBLE);
                ((PickerEstacionsViewHolder) holder).textTemperatura.setVisibility(View.INVISIBLE);
            }

            //si dades snowtype són correctes
            if(resort.getSnowType()!=null && !resort.getSnowType().equals("NULL") && !resort.getSnowType().equals("")) {
                // The snow type is a string resource name; the row and its fixed icon show only
                // when a value is present.
                String snowType = resort.getSnowType();
                ((PickerEstacionsViewHolder) holder).textTipusNeu.setText(Utils.getStringResourceByName(snowType, context));
                ((PickerEstacionsViewHolder) holder).imageTipusNeu.setImageResource(R.drawable.icon_estaciones_tipodenieve);
                ((PickerEstacionsViewHolder) holder).imageTipusNeu.setVisibility(View.VISIBLE);
                ((PickerEstacionsViewHolder) holder).textTipusNeu.setVisibility(View.VISIBLE);
            }else{
                ((PickerEstacionsViewHolder) holder).imageTipusNeu.setVisibility(View.INVISIBLE);
                ((PickerEstacionsViewHolder) holder).textTipusNeu.setVisibility(View.INVISIBLE);
            }

            //si dades summary són correctes
            if(resort.getSummary()!=null && !resort.getSummary().equals("NULL")) {
                //si no hi ha cap recurs de text pel summary, es mostra el valor tal qual
                if(Utils.getStringResourceByName(resort.getSummary(),context).equals("")){
                    ((PickerEstacionsViewHolder) holder).textOtherInfo.setText(resort.getSummary());
                }else{
                    ((PickerEstacionsViewHolder) holder).textOtherInfo.setText(Utils.getStringResourceByName(resort.getSummary(),context));
                }

                //imageOtherInfo només es posa visible si el camp summarySymbol no és buit!
                ((PickerEstacionsViewHolder) holder).textOtherInfo.setVisibility(View.VISIBLE);

                //ASSIGNEM ICONA SEGONS equivalència amb el valor de summarySymbolValue
                try{
                    // Unlike the other rows, the summary text falls back to the raw value when no
                    // string resource matches. An empty symbol hides both the icon and the text
                    // set just above. A null symbol throws on equals and is swallowed, leaving the
                    // text visible and the icon in its previous state.
                    String summarySymbol = resort.getSummarySymbol();
                    if (!summarySymbol.equals("")) {
                        //eliminem l'extensió denom de l'icona ex. a_1.png => a_1
                        String replaceExtension = summarySymbol.substring(resort.getSummarySymbol().indexOf('.'));
                        // Same dot-stripping as the weather icon above.
                        summarySymbol = resort.getSummarySymbol().replace(replaceExtension, "");
                        int imageIcon = context.getResources().getIdentifier(summarySymbol, "drawable", context.getPackageName());
                        ((PickerEstacionsViewHolder) holder).imageOtherInfo.setImageResource(imageIcon);
                        ((PickerEstacionsViewHolder) holder).imageOtherInfo.setVisibility(View.VISIBLE);
                    } else {
                        ((PickerEstacionsViewHolder) holder).imageOtherInfo.setVisibility(View.INVISIBLE);
                        ((PickerEstacionsViewHolder) holder).textOtherInfo.setVisibility(View.INVISIBLE);
                    }
                }catch(Exception e){

                }

            }else{
                ((PickerEstacionsViewHolder) holder).imageOtherInfo.setVisibility(View.INVISIBLE);
                ((PickerEstacionsViewHolder) holder).textOtherInfo.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Holds the row's views, looked up once per inflated view so that binding does not search the
     * view tree again.
     */
    public class PickerEstacionsViewHolder extends RecyclerView.ViewHolder {
        public TextView title; // text del nom de l'estació
        public TextView distance;
        public TextView textClosed; //tanca
        public TextView textTemps;
        public TextView textTemperatura;
        public TextView textTipusNeu;
        public TextView textOtherInfo;
        public ImageView image;
        public ImageView imageTemps;
        public ImageView imageTemperatura;
        public ImageView imageTipusNeu;
        public ImageView imageOtherInfo;
        public CardView cell;

        public PickerEstacionsViewHolder(View v) {
            super(v);
            cell = (CardView)v.findViewById(R.id.cardViewPickerEstacions);
            title = (TextView) v.findViewById(R.id.EstacioTitle);
            image = (ImageView)v.findViewById(R.id.image);
            imageTemps = (ImageView)v.findViewById(R.id.imageTemps);
            imageTemperatura = (ImageView)v.findViewById(R.id.imageTemperatura);
            imageOtherInfo = (ImageView)v.findViewById(R.id.imageOtherInfo);
            imageTipusNeu = (ImageView)v.findViewById(R.id.imageTipusNeu);
            textTemps = (TextView)v.findViewById(R.id.textTemps);
            textTipusNeu = (TextView)v.findViewById(R.id.textTipusNeu);
            textTemperatura = (TextView)v.findViewById(R.id.textTemperatura);
            textOtherInfo  = (TextView)v.findViewById(R.id.textOtherInfo);
            distance = (TextView)v.findViewById(R.id.textDistance);
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 when the shown list is null, so the RecyclerView shows nothing instead of
        // failing.
        return resortsFiltered != null ? resortsFiltered.size() : 0;
    }

    /**
     * The position indexes the filtered list, matching what onBindViewHolder shows.
     */
    public ResortItem getItem(int position) {
        return resortsFiltered.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller gets the same filter instance.
        if (resortsFilter == null)
            resortsFilter = new ResortsFilter();
        return resortsFilter;
    }

    /**
     * All the work happens in publishResults, which Filter runs on the main thread, so the shown
     * list is only replaced there. performFiltering hands back empty results that publishResults
     * ignores.
     */
    private class ResortsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<ResortItem> filteredList = new ArrayList<ResortItem>();
            // A null or empty constraint, whatever its concrete CharSequence type, restores the
            // full list.
            if (constraint != null && constraint.length() > 0) {
                if (constraint != null && constraint.length() > 0) {

                    for (ResortItem resort : resortsList) {
                        // Case-insensitive substring match on the name: the constraint "val"
                        // matches "Grand Val". Items with a null name never match.
                        if (resort.getName() != null && resort.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                             filteredList.add(resort);
                        }
                    }
                }
            }else {
                // The empty case reuses the full list object itself, so the shown list and the
                // full list become one object again.
                filteredList = resortsList;
            }

            resortsFiltered = filteredList;
            // Redraws every row, since the whole list may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists; when no filter is active they are the same object, which is simply
     * cleared twice. Because the constructor kept the caller's list, that list is emptied too. No
     * change notification is sent from here.
     */
    public void clear() {
        resortsList.clear();
        resortsFiltered.clear();
    }

}
