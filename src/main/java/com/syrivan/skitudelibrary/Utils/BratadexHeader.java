package com.syrivan.skitudelibrary.Utils;

import android.content.Context;

import com.syrivan.skitudelibrary.R;

public class BratadexHeader {
    private String headerText;

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public static BratadexHeader getHeader(){
        return new BratadexHeader();
    }

    public static BratadexHeader getHeader(String message){
        BratadexHeader header = new BratadexHeader();
        header.setHeaderText(message);
        return header;
    }

    /**
     * Compares the localized legal_name string to the literal "Bratadex", so any flavor or locale
     * overriding that resource with another value shows the header.
     */
    public static boolean showHeader(Context context){
        //Show the header only when the brand name isn't 'Bratadex'
        return !context.getString(R.string.legal_name).equals("Bratadex");
    }
}
