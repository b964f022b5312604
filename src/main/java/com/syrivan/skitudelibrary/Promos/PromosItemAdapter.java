/*
 * Binds a list of promotion records to list rows for a list view. getView inflates the row layout
 * only when no recycled row is given, caches the row's child views in an ItemPromosHolder stored
 * as the view's tag, and on every call fills them from the item at that position. The list passed
 * to the constructor is kept as data and drives both getCount and getView, so the rows reflect
 * whatever that list holds when the list view asks for them.
 */
package com.syrivan.skitudelibrary.Promos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PromosItemAdapter extends ArrayAdapter<PromosItem> {
    protected Context context;
    protected ArrayList<PromosItem> data;
    protected int layoutResourceId;

    public PromosItemAdapter(Context context, int layoutResourceId, ArrayList<PromosItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is then never asked for a position.
        return data != null ? data.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row pays for inflation and the view lookups; a recycled row already carries
        // its holder in its tag.
        if (convertView == null) {
            // The context given to the constructor must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, null);
            ItemPromosHolder holder = new ItemPromosHolder();
            holder.image_promo = (ImageView) convertView.findViewById(R.id.image_promo);
            holder.text_titol = (TextView) convertView.findViewById(R.id.titol_promo);
            holder.text_establiment = (TextView) convertView.findViewById(R.id.establiment_promo);
            holder.text_slogan_descompte = (TextView) convertView.findViewById(R.id.slogan_preudescompte);
            holder.text_preu = (TextView) convertView.findViewById(R.id.preu);
            holder.dataFinal = (TextView) convertView.findViewById(R.id.textViewAvailable);
            convertView.setTag(holder);
        }
        // Read back from the tag on both paths, so every write below goes to this row's own views.
        ItemPromosHolder holder = (ItemPromosHolder) convertView.getTag();
        PromosItem item = data.get(position);
        holder.text_titol.setText(item.titulo);
        holder.text_establiment.setText(item.nomEstabliment);
        // Clearing the image when the item has no photo stops a recycled row from keeping the
        // previous item's picture.
        if (item.foto2 != null && item.foto2.length() > 0) {
            Glide.with(context).load(item.foto2).into(holder.image_promo);
        } else {
            Glide.with(context).clear(holder.image_promo);
        }
        // Type "0" shows the discount and the old price, e.g. descuento 15 and precio 20 give
        // "15€" and "Antes 20€"; any other or null type shows the slogan and empties the price so
        // a recycled row loses its old price.
        if (item.tipo != null && item.tipo.equals("0")) {
            // the promotion has "preu" and "preu amb descompte" values
            holder.text_slogan_descompte.setText(item.descuento + "€");
            holder.text_preu.setText("Antes " + item.precio + "€");
        } else {
            // the promotion is just regular text
            holder.text_slogan_descompte.setText(item.slogan);
            holder.text_preu.setText("");
        }
        // The end date is reformatted from a date-time pattern to a day, short month and year
        // pattern behind the available label; a missing or empty date blanks the field.
        if (item.fechafinal != null && !item.fechafinal.isEmpty()) {
            // item.fechafinal comes as "yyyy-MM-dd HH:mm:ss"
            holder.dataFinal.setText(context.getResources().getString(R.string.LAB_AVAILABLE) + " " + DateAndTimeHelper.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", item.fechafinal));
        } else {
            holder.dataFinal.setText("");
        }
        return convertView;
    }

    /**
     * Holds the six child views of one row so findViewById runs once per inflated row instead of
     * on every bind.
     */
    static class ItemPromosHolder {
        public ImageView image_promo;
        public TextView text_titol;
        public TextView text_establiment;
        public TextView text_slogan_descompte;
        public TextView text_preu;
        public TextView dataFinal;
    }
}
