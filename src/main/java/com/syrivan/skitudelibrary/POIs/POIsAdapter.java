/*
 * Binds InstalationItem points of interest to RecyclerView rows and narrows them by name with a
 * text filter. POIList holds every item, while POIFiltered holds what the rows show; it starts as
 * the same list object, and PoisFilter swaps it for a matching subset or back to POIList and then
 * redraws. Each bind sets the name, the background, the open or closed markers, a description
 * built from type, slope difficulty and distance, and an image loaded by Glide or taken from the
 * item's type.
 */
package com.syrivan.skitudelibrary.POIs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

class POIsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The constructor replaces this single space with the localized AT_DISTANCE text wrapped in
     * spaces, which joins the description to the distance.
     */
    protected String atString = " ";
    private Resources res;
    private Context context;
    private ArrayList<InstalationItem> POIList;
    protected ArrayList<InstalationItem> POIFiltered;
    protected PoisFilter poisFilter;

    POIsAdapter(final Context context, ArrayList<InstalationItem> POIList) {
        this.context = context;
        this.res = context.getResources();
        this.POIList = POIList;
        // Both fields refer to the same list object until a filter runs, so a change made through
        // one is seen through the other.
        this.POIFiltered = POIList;
        atString = " " + context.getString(R.string.AT_DISTANCE) + " ";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_poi, parent, false);
        return new POIViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InstalationItem Item = POIFiltered.get(position);

        String itemName = Item.getName();
        // An empty name is replaced by the item's type; getName() must not return null here, since
        // isEmpty is called on it.
        if (itemName.isEmpty()) itemName = Item.getType();
        POIViewHolder POIHolder = (POIViewHolder) holder;
        POIHolder.name_entry.setText(itemName);
        // A destacado value of 1 gets the promo background and any other value gets white; both
        // branches set it, so a recycled row never keeps a stale color.
        if (Item.getDestacado() == 1)
            POIHolder.fons.setBackgroundResource(R.color.background_promo);
        else
            POIHolder.fons.setBackgroundResource(R.color.white);

        // The markers change only when the navigator exists for the current seasonMode, with a
        // missing value counted as winter, and opening state is considered; otherwise the arrow
        // and overlay keep whatever visibility they already had.
        if ((Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) ||
                (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer"))) {
            if (Globalvariables.isConsiderOpeningState()) {
                // State 0 hides the arrow while keeping its space and shows the closed overlay;
                // any other state shows the arrow and removes the overlay.
                if (Item.getState() == 0) {
                    POIHolder.arrow.setVisibility(View.INVISIBLE);
                    POIHolder.state_closed_overlap.setVisibility(View.VISIBLE);
                } else {
                    POIHolder.arrow.setVisibility(View.VISIBLE);
                    POIHolder.state_closed_overlap.setVisibility(View.GONE);
                }
            }
        }

        String itemDescription = "";
        // put 'type'
        String type = Item.getType();
        if (type != null) itemDescription += type;

        // put slope difficulty
        if (Item.getDifficultyTextKey() != 0) {
            String sliceDifficulty = context.getResources().getString(Item.getDifficultyTextKey());
            if (!sliceDifficulty.isEmpty())
                itemDescription = String.format(context.getString(R.string.LAB_SLOPE_DIFFICULTY_ANDROID), sliceDifficulty);
        }

        // put distance
        if (Item.getDistanceText() != null) itemDescription += atString + Item.getDistanceText().trim();

        // The text is lowercased and then its first letter is raised, so "SKI SHOP" becomes "Ski
        // shop" and the trimmed distance is lowercased as well; a one-character text is left
        // unchanged.
        if (!itemDescription.isEmpty() && itemDescription.length() >=2) {
            // Transform text to First letter Upper Case.
            String temp = itemDescription.toLowerCase();
            itemDescription = Character.toUpperCase(temp.charAt(0)) + temp.substring(1);
        }

        if (POIHolder.desc_entry != null)
            POIHolder.desc_entry.setText(itemDescription);

        // Item image
        String itemImage = Item.getThumb();
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.resource_eventerror)
                .error(R.drawable.resource_eventerror);
        // A non-empty thumb URL is loaded by Glide, which shows the error drawable while loading
        // and on failure; otherwise the icon comes from the item's type resource.
        if (itemImage != null && !itemImage.isEmpty())
            Glide.with(context).load(itemImage).apply(options).into(POIHolder.icon_entry);
        else {
            POIHolder.icon_entry.setImageResource(Item.getTypeResource());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the number of rows follows the last filter, and a null list
        // counts as zero.
        return POIFiltered != null ? POIFiltered.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and the same instance is reused on later calls.
        if (poisFilter == null) {
            poisFilter = new PoisFilter();
        }
        return poisFilter;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    private class POIViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_entry, state_closed_overlap;
        TextView name_entry, desc_entry;
        RelativeLayout fons;
        ImageView arrow;

        private POIViewHolder(View poisList) {
            super(poisList);
            icon_entry = (ImageView) poisList.findViewById(R.id.icon_entry);
            state_closed_overlap = (ImageView) poisList.findViewById(R.id.state_closed_overlap);
            name_entry = (TextView) poisList.findViewById(R.id.name_entry);
            desc_entry = (TextView) poisList.findViewById(R.id.desc_entry);
            fons = (RelativeLayout) poisList.findViewById(R.id.fons_poi);
            //Arrow
            arrow = (ImageView) poisList.findViewById(R.id.fletxa);
        }
    }

    private class PoisFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<InstalationItem> tempList = new ArrayList();
            // A null or empty constraint restores the full POIList; otherwise an item is kept when
            // its name contains the constraint, ignoring case, and null names are skipped, so
            // "ski" keeps "Ski School" and "Jetski" but not "Bar".
            if (constraint != null && !constraint.toString().equals("")) {
                //constraint is the searching String
                if (constraint != null && constraint.length() > 0) {
                    for (InstalationItem itemList : POIList) {
                        if (itemList.getName() != null && itemList.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(itemList);
                        }
                    }
                }

            } else {
                // Empty constraint
                tempList = POIList;
            }
            // The shown list is swapped before notifying, so every row is redrawn from the new
            // subset.
            POIFiltered = tempList;
            notifyDataSetChanged();
        }
    }

    /**
     * While both fields are the same object, the second call finds the list already empty; this
     * method does not notify the adapter, so callers must.
     */
    public void clear() {
        POIList.clear();
        POIFiltered.clear();
    }

    /**
     * Positions index the filtered list, so they match the rows on screen after a filter.
     */
    public InstalationItem getItemAtPosition(int position) {
        return POIFiltered.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The default implementation gives every row the same type, which is why
        // onCreateViewHolder ignores viewType.
        return super.getItemViewType(position);
    }
}
