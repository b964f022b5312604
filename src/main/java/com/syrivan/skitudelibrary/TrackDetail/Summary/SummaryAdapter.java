package com.syrivan.skitudelibrary.TrackDetail.Summary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

import java.util.ArrayList;

/**
 * SummaryAdapter
 */


public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, rows without an annotation use simple_item and values get the semibold font;
     * otherwise item_summary_detail_track and the regular font.
     */
    boolean valueBold = false;

    /**
     * Context variable
     */
    Context context;

    /**
     * Resource variable
     */
    Resources res;

    /**
     * ArrayList with items
     */
    ArrayList<SummaryItem> summaryItems;

    /**
     * View type for a plain key/value row.
     */
    int TYPE_DEFAULT = 0;

    /**
     * View type for the annotation row, which uses a two-line layout without separator.
     */
    int TYPE_ANNOTATION = 1;

    /**
     * Constructor of the class
     *
     * @param context Contexto de donde viene el adapter
     * @param summaryitems Listado de items
     */
    public SummaryAdapter( Context context, ArrayList<SummaryItem> summaryitems, boolean valueBold ) {
        this.context = context;
        res = context.getResources();
        summaryItems = summaryitems;
        this.valueBold = valueBold;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Annotation rows ignore valueBold for the layout but still follow it for the font.
        if ( viewType == TYPE_ANNOTATION )
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.double_item_without_separator, parent, false);
        else if ( valueBold )
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_item, parent, false);
        else
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_summary_detail_track, parent, false);

        return new SummaryViewholder(v);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        SummaryItem item = summaryItems.get(position);
        if (item != null) {
            SummaryViewholder holder = (SummaryViewholder)viewholder;
            holder.key.setText(item.getKey());
            holder.value.setText(item.getValue());

            // The typeface is reloaded from assets on every bind; keys always use the regular
            // font.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
            holder.key.setTypeface(tf);
            if ( valueBold )
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
            holder.value.setTypeface(tf);

        }

    }


    /**
     * Get the items size
     *
     * @return  the size of items
     */
    @Override public int getItemCount() {
        return summaryItems.size();
    }

    /**
     * Clear the arraylist
     */
    public void clear() {
        summaryItems.clear();
    }

    /**
     * Add the item to the arraylist
     *
     * @param item  a SummaryItem object to add
     */
    public void addItem( SummaryItem item ) {
        summaryItems.add(item);
    }

    /**
     * Add the item at the position indicated in the arraylist
     *
     * @param item  a SummaryItem object to add
     * @param position  an integer that indicates the position at which it is wanted to add the item
     */
    public void addItemAtPosition(SummaryItem item, int position ) {
        summaryItems.add(position, item);
    }

    /**
     * Remove the item at the position indicated from the arraylist
     *
     * @param position  an integer that indicates the position at which it is wanted to remove the item
     */
    public void removeItem( int position ) {
        summaryItems.remove( position );
    }

    /**
     * Get the item at the position indicated from the arraylist
     *
     * @param position  an integer that indicates the position of the wanted item
     */
    public SummaryItem getItemAtPosition( int position ) {
        return summaryItems.get( position );
    }

    /**
     * A row counts as an annotation only when its key equals the localized annotation string
     * exactly, so the key must already be translated before it reaches the adapter; a null key
     * throws here.
     */
    @Override public int getItemViewType(int position) {
        if ( summaryItems.get(position).getKey().toString().equals( context.getResources().getString(R.string.annotation)) )
            return TYPE_ANNOTATION;
        else return TYPE_DEFAULT;
    }

    /**
     * SummaryViewholder class
     */
    public class SummaryViewholder extends RecyclerView.ViewHolder {

        public TextView key;
        public TextView value;

        public SummaryViewholder(View itemView) {
            super(itemView);
            this.key = (TextView)itemView.findViewById(R.id.key);
            this.value = (TextView)itemView.findViewById(R.id.value);

        }

    }
}
