/*
 * Binds zone cards for the picker grid, sizing each card so two columns fit the screen width, with
 * a Glide-loaded cover, a title from the string resource named by the zone name, and a resort
 * count label. It keeps the full list and a filtered list, which start as the same list object.
 * All positions are read from the filtered list. The filter rebuilds the filtered list by
 * case-insensitive substring match on zone names against the full list, then refreshes the grid.
 */
package com.syrivan.skitudelibrary.PickerZones;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class PickerZonesAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

    // Propietats de l'adapater de les Zones
    protected Context context;
    /**
     * The caller's list is stored as given, not copied, so the fragment and adapter share it.
     */
    protected ArrayList<ItemZona> zonesList;
    /**
     * Same object as zonesList until a non-empty search builds a separate list.
     */
    protected ArrayList<ItemZona> zonesFiltered;
    protected Resources res;

    // Escuchador de l'entrada de text al search
    protected ZoneFilter zonesFilter;

    // Proportes del layout de les zones
    protected int screenWidth;
    /**
     * Column count and ratios must match PickerZones, which sets the grid columns and outer
     * padding with the same values.
     */
    protected int zonesColumnsNumber = 2;
    protected double ZonesGeneralPaddingAspectRatio = 0.0106;
    protected double ZonesCellGeneralPaddingAspectRatio = 0.0106;

    // Constructor de l'adapter de les zones
    public PickerZonesAdapter(Context context, ArrayList<ItemZona> zonesList, int screenWidth) {

        this.context = context;
        this.res = context.getResources();

        this.zonesList = zonesList;
        this.zonesFiltered = zonesList;
        this.screenWidth = screenWidth;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.picker_zones_item, parent, false);

        return new PickerZonesViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reads the filtered list so positions match what getItemCount reports.
        ItemZona zona = zonesFiltered.get(position);

            if (holder instanceof PickerZonesAdapter.PickerZonesViewHolder) {

                PickerZonesAdapter.PickerZonesViewHolder rHolder = (PickerZonesAdapter.PickerZonesViewHolder) holder;

                // Reset first so a recycled holder does not keep the previous zone's cover when
                // the URL is empty.
                rHolder.cover.setImageResource(R.drawable.cover_std);

                String url = zona.getUrlCover();

                if (url != null && !url.isEmpty()) {

                    try {

                        // DATA caches the original downloaded data on disk, and the placeholder
                        // shows during loading.
                        RequestOptions requestOptions = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.cover_std);

                        Glide.with(context)
                                .load(url)
                                .apply(requestOptions)
                                .into(((PickerZonesAdapter.PickerZonesViewHolder) holder).cover);

                    }catch (Exception e){
                        // A failed load is logged and the default cover set above stays.
                        Log.e("loadResortAvatar err: ", e.getMessage());
                    }
                }

                /*
                 *
                 * Cell padding
                 *
                 */
                int columnsGeneralPadding = (int) (screenWidth * ZonesGeneralPaddingAspectRatio);

                // On a 1080 px screen both paddings are (int)11.448 = 11, so cellWidth = (1080 -
                // 2*11 - 2*2*11) / 2 = (1080 - 22 - 44) / 2 = 507 px.
                int cellPadding = (int) (screenWidth * ZonesCellGeneralPaddingAspectRatio);

                int cellWidth = (screenWidth - 2 * columnsGeneralPadding - zonesColumnsNumber * 2 * cellPadding) / zonesColumnsNumber;

                FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(cellWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Width is fixed explicitly while height wraps the content.
                rHolder.cell.setLayoutParams(cellParams);

                // The zone name is used as a string resource name, so the displayed title is the
                // localized text.
                rHolder.title.setText(Utils.getStringResourceByName(zona.getName(), context));

                // Load de Typeface
                Typeface tf = Typeface.createFromAsset(res.getAssets(), "fonts/SanFranciscoDisplay-Semibold.otf");
                rHolder.title.setTypeface(tf);

                // The count is shown as stored text, followed by the localized resorts label.
                rHolder.numResorts.setText(zona.getNumResorts() + " " + context.getString(R.string.LAB_RESORTS));

                }

    }

    @Override
    public int getItemCount() {

        // A null list, which happens when the zones table is missing, counts as zero items.
        return (zonesFiltered != null) ? zonesFiltered.size() : 0;

    }

    public ItemZona getItem(int position) {

        // Positions refer to the filtered list, not the full one.
        return zonesFiltered.get(position);

    }

    // Filterer per al Search fer una copia del la llista en l'adapter
    @Override
    public Filter getFilter() {

        // One filter instance is created on first use and reused afterwards.
        if (zonesFilter == null){

            zonesFilter = new ZoneFilter();

        }

        return zonesFilter;
    }

    private class ZoneFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Returns empty results; the matching is done in publishResults on the UI thread
            // instead.
            FilterResults filterResults = new FilterResults();
            //The abstract implementation of the Filter uses this method to perform the filtering operation on the background thread

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<ItemZona> filterList = new ArrayList<>();

            // A null or empty constraint, whatever its concrete CharSequence type, restores the
            // full list.
            if (constraint != null && constraint.length() > 0){

                if (constraint != null && constraint.length() > 0) {
                    // Each search scans the full list, so a new query is never narrowed by the
                    // previous one; zones with a null name never match.
                    for (ItemZona zona : zonesList) {

                        if (zona.getName() != null && zona.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {

                            filterList.add(zona);
                        }
                    }
                }
            }else {

                // An empty query shares the full list object again rather than copying it.
                filterList = zonesList;


            }

            zonesFiltered = filterList;
            // The whole grid is refreshed because the list object itself is replaced.
            notifyDataSetChanged();
        }

    }

    public void clear(){

        // While unfiltered, both fields refer to the same list, and it is also the list the
        // fragment passed in.
        zonesList.clear();
        zonesFiltered.clear();

    }

    /**
     * Caches the card, cover, title and count views of one grid cell so onBindViewHolder does not
     * repeat the lookups.
     */
    public class PickerZonesViewHolder extends ViewHolder {

        public CardView cell;
        public ImageView cover;
        public TextView title;
        public TextView numResorts;

        public PickerZonesViewHolder(View v) {

            super(v);

            cell = (CardView) v.findViewById(R.id.cardViewZoneSelector);
            title = (TextView) v.findViewById(R.id.ZoneTitle);
            cover = (ImageView) v.findViewById(R.id.imageZone);
            numResorts = (TextView) v.findViewById(R.id.textNumResorts);


        }
    }

}
