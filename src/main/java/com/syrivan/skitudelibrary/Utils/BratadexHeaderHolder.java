/*
 * Holds the title text and logo views of one RecyclerView header row, looked up once when the
 * holder is built so an adapter can reuse them on every bind instead of searching the view tree
 * again.
 */
package com.syrivan.skitudelibrary.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.R;

public class BratadexHeaderHolder extends RecyclerView.ViewHolder {
    private TextView txtTitle;
    private ImageView imgTitle;

    public BratadexHeaderHolder(View itemView) {
        super(itemView);
        // If the inflated row layout lacks either id, findViewById leaves that field null and its
        // getter returns null.
        txtTitle = (TextView) itemView.findViewById(R.id.subbar_bratadex_text);
        imgTitle = (ImageView) itemView.findViewById(R.id.subbar_bratadex_logo);
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(TextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public ImageView getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(ImageView imgTitle) {
        this.imgTitle = imgTitle;
    }
}
