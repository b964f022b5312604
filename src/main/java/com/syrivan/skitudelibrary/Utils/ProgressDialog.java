/*
 * A DialogFragment that shows the progress_dialog layout on a transparent window background. It
 * also looks up the platform title divider by resource name and, when the dialog has one, makes it
 * transparent.
 */
package com.syrivan.skitudelibrary.Utils;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.R;

public class ProgressDialog extends DialogFragment
{
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.progress_dialog, container);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getIdentifier returns 0 when the name is unknown, and the null check below covers a
        // divider that is not found.
        int titleDividerId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {titleDivider.setBackgroundColor(Color.TRANSPARENT);}
        return view;
    }
}
