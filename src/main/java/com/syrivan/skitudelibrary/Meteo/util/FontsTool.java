/*
 * Caches Typeface objects under caller-chosen ids. loadFont reads a font from the app's assets and
 * stores it, and setFont applies a stored font to any number of TextViews. Both return the same
 * instance, so calls chain, as in loadFont(...).setFont(...).
 */
package com.syrivan.skitudelibrary.Meteo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontsTool {
    private static FontsTool instance;
    private Map<String,Typeface> typeFacesMap = new HashMap<>();

    private FontsTool(){

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static FontsTool getInstance(){
        if(instance == null){
            instance = new FontsTool();
        }
        return instance;
    }

    public FontsTool setFont(@NonNull String fontID, @NonNull TextView... textViews){
        // An id never loaded gives null here, and null is then passed to every view, so loadFont
        // must run first for the id.
        Typeface typeface = typeFacesMap.get(fontID);
        for(TextView textView : textViews){
            textView.setTypeface(typeface);
        }
        return this;
    }

    public FontsTool loadFont(@NonNull Context context, @NonNull String fontID, @NonNull String fontPath){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        // Loading under an existing id replaces the earlier Typeface.
        typeFacesMap.put(fontID, typeface);
        return this;
    }
}
