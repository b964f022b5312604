/*
 * Feeds a RecyclerView from a list of route types, drawing items whose getType() is "separator" as
 * header rows and all others as icon-and-label rows. getItemViewType classifies each position,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder from the same list index. A normal row hides its bottom divider when the next item is a
 * separator.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;

import java.util.List;

public class TypeTrackSpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes: getItemViewType returns one of these and onCreateViewHolder branches on it,
     * so both methods must agree on the values.
     */
    private static final int SEPARATOR_CELL = 0;
    private static final int NORMAL_CELL = 1;
    /**
     * Stored as passed in, with no copy; every callback indexes into it, so it must be non-null
     * before the RecyclerView first asks for its size.
     */
    List<ItemTypeRoute> spinnerArrayList = null;
    protected int layoutResourceId;
    Context context;
    Resources res;


    public TypeTrackSpinnerAdapter(Context context, int layoutResourceId, List<ItemTypeRoute> spinnerArrayList, Resources res) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.spinnerArrayList = spinnerArrayList;
        this.context = context;
        this.res = res;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        View v = null;
        // Any view type other than SEPARATOR_CELL gets the normal-row layout; inflating with
        // attachToRoot false leaves attaching the view to the RecyclerView.
        if (viewType == SEPARATOR_CELL) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_type_separator, parent, false);


            vh = new SeparatorViewholder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_type_way_track, parent, false);

            vh = new TypeTrackViewholder(v);

        }
        return vh;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemTypeRoute item = spinnerArrayList.get(position);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        if (holder instanceof SeparatorViewholder) {
            SeparatorViewholder viewholder = (SeparatorViewholder) holder;
            viewholder.type_label.setTypeface(typeface);
            // Separator rows take their label text from item.getLayout(), with the font loaded
            // from assets on each bind.
            viewholder.type_label.setText(item.getLayout());
        } else if (item != null) {
            final TypeTrackViewholder viewholder = (TypeTrackViewholder) holder;
            viewholder.type_label.setTypeface(typeface);
            viewholder.type_label.setText(item.getTranslatedName());
            viewholder.icon_type_way.setImageResource(item.getResourceId());

            //If the next item is a separator we don't show the separartor line
            if (position + 1 < spinnerArrayList.size() && spinnerArrayList.get(position + 1).getType().equals("separator")) {
                viewholder.separator.setVisibility(View.GONE);
            } else {
                viewholder.separator.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return spinnerArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's getType() must be non-null, because equals is called on it.
        if (spinnerArrayList.get(position).getType().equals("separator")) {
            return SEPARATOR_CELL;
        } else {
            return NORMAL_CELL;
        }
    }

    /**
     * Inner, non-static holder, so each instance keeps a reference to its adapter; the separator
     * layout must contain a view with id type_label.
     */
    public class SeparatorViewholder extends RecyclerView.ViewHolder {
        public TextView type_label;

        public SeparatorViewholder(View view) {
            super(view);
            type_label = (TextView) view.findViewById(R.id.type_label);
        }
    }

    public class TypeTrackViewholder extends RecyclerView.ViewHolder {
        public ImageView icon_type_way;
        public TextView type_label;
        public View separator;

        /**
         * The normal-row layout must provide icon_type_way, type_label and separator, or the
         * matching field is null and binding throws on it.
         */
        public TypeTrackViewholder(View view) {
            super(view);
            icon_type_way = (ImageView) view.findViewById(R.id.icon_type_way);
            type_label = (TextView) view.findViewById(R.id.type_label);
            separator = view.findViewById(R.id.separator);
        }
    }
}
