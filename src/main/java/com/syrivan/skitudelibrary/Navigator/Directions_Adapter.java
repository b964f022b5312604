/*
 * ArrayAdapter that renders an array of Direction steps as list rows. It reuses row views through
 * a DirectionHolder tag, so child view lookups run only when a row is first inflated. Each row
 * shows the step's name, time and distance. The distance is parsed from text and converted to the
 * unit system saved in SharedPreferencesHelper through UnitConverter. The step's state picks the
 * text style: 0 gives normal light grey, 2 gives bold black, and any other value gives normal
 * black.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;

public class Directions_Adapter extends ArrayAdapter<Direction> {
	
	
	protected Context context; 
	protected int layoutResourceId;    
	/**
	 * getView reads rows from this array by position rather than through getItem, so its length
	 * must match what the adapter was built with.
	 */
	protected Direction data[] = null;
	
	protected Drawable iconPointA;
	protected Drawable iconPointB;
	protected Drawable iconType;
    
    public Directions_Adapter(Context context, int layoutResourceId, Direction[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DirectionHolder holder = null;
       
        if(row == null)
        {
            // Casts the context to Activity to get its inflater, so the adapter must be built with
            // an Activity context or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // attachToRoot is false so the list attaches the row itself, while parent still
            // supplies the layout params.
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new DirectionHolder();
            
            holder.name_entry = (TextView)row.findViewById(R.id.name_entry);
            holder.time_entry = (TextView)row.findViewById(R.id.time_entry);
            holder.distance_entry = (TextView)row.findViewById(R.id.dist_entry);
            holder.iconPointA_entry = (ImageView)row.findViewById(R.id.point_a);
            holder.iconPointB_entry = (ImageView)row.findViewById(R.id.point_b);
            holder.iconType_entry = (ImageView)row.findViewById(R.id.icontype);
            
            // Keeping the holder as the row's tag lets recycled rows skip findViewById on later
            // calls.
            row.setTag(holder);
           
        }
        else
        {
            holder = (DirectionHolder)row.getTag();
        }
        
        // Text and icons are set on every call, recycled or not, so a reused row never shows the
        // previous step's data.
        Direction direction = data[position];
        holder.name_entry.setText(direction.name);
        holder.time_entry.setText(direction.time);
        
		// direction.distance is text that must parse as a number; a non-numeric or null value
		// throws here. The converter returns a value-and-unit pair for the unit system read from
		// preferences.
		Pair<String,String> dist = UnitConverter.getDistanceWithCurrentUnitSystem(Double.parseDouble(direction.distance), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        // The pair's two parts are joined with no separator between them.
        String textToDist = dist.first+dist.second;
        
        holder.distance_entry.setText(textToDist);
        
        // Point icons are set as view backgrounds, while the type icon is set as the image source.
        holder.iconPointA_entry.setBackgroundResource(direction.resPointA);
        holder.iconPointB_entry.setBackgroundResource(direction.resPointB);
        holder.iconType_entry.setImageResource(direction.typeIcon);
        
        // Every branch sets typeface and colour on all three text views, because a recycled row
        // would otherwise keep the style of the step it last showed.
        if(direction.state==0){
	        holder.name_entry.setTypeface(null, Typeface.NORMAL);
	        holder.time_entry.setTypeface(null, Typeface.NORMAL);
	        holder.distance_entry.setTypeface(null, Typeface.NORMAL);
	        // Color.rgb(204, 204, 204) is a light grey.
	        holder.name_entry.setTextColor(Color.rgb(204, 204, 204));
	        holder.time_entry.setTextColor(Color.rgb(204, 204, 204));
	        holder.distance_entry.setTextColor(Color.rgb(204, 204, 204));
        }
        else if(direction.state==2){
	        holder.name_entry.setTypeface(null, Typeface.BOLD);
	        holder.time_entry.setTypeface(null, Typeface.BOLD);
	        holder.distance_entry.setTypeface(null, Typeface.BOLD);
	        holder.name_entry.setTextColor(Color.BLACK);
	        holder.time_entry.setTextColor(Color.BLACK);
	        holder.distance_entry.setTextColor(Color.BLACK);
        }
        else{
	        holder.name_entry.setTypeface(null, Typeface.NORMAL);
	        holder.time_entry.setTypeface(null, Typeface.NORMAL);
	        holder.distance_entry.setTypeface(null, Typeface.NORMAL);
	        holder.name_entry.setTextColor(Color.BLACK);
	        holder.time_entry.setTextColor(Color.BLACK);
	        holder.distance_entry.setTextColor(Color.BLACK);
        }
        
        return row;
    }
   
    /**
     * Holds the six child views found once per inflated row.
     */
    static class DirectionHolder
    {
    	TextView name_entry;
    	TextView time_entry;
    	TextView distance_entry;
    	ImageView iconPointA_entry;
    	ImageView iconPointB_entry;
    	ImageView iconType_entry;
    }
}
