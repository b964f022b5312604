package com.syrivan.skitudelibrary.TrackingActivities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The track name field of the save-track screen, declared in its layout. It is a plain EditText;
 * the screen makes it editable only after the edit icon is tapped.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the field is inflated from the save-track layout.
     */
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
