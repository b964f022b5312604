/*
 * Dialog preference for picking a birthday. The dialog shows a DatePicker opened on the last known
 * date. On OK, the date is written as day-month-year text to the default shared preferences and
 * shown as the summary. The last date is held in three fields, and setSummary refills them by
 * parsing the summary text, so the summary is both what is displayed and where the next dialog
 * gets its date. The static parsers turn that text back into DatePicker values, shifting the month
 * to zero-based.
 */
package com.syrivan.skitudelibrary.Profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.R;

public class DataPickerPreference extends DialogPreference {

    private CharSequence mSummary;
    private static int DEFAULT_DATE = 1;
    private static int DEFAULT_MONTH = 0;
    private static int DEFAULT_YEAR = 2000;

    private DatePicker picker = null;

    private int lastDate = DEFAULT_DATE;
    private int lastMonth = DEFAULT_MONTH;
    private int lastYear = DEFAULT_YEAR;
    private String dateval;
    private boolean dataChanged = false;

    /**
     * Reads the day from "d-m-yyyy" text. An empty first part, as from an empty string, gives
     * DEFAULT_DATE, and non-numeric text makes parseInt throw NumberFormatException.
     */
    public static int getDate(String date){
        int result=DEFAULT_DATE;
        String [] subs= date.split("-");
        if (subs.length>=1){
            if (!subs[0].isEmpty()){
                result = Integer.parseInt(subs[0]);
            }
        }
        return result;
    }

    public static int getMonth(String date){
        int result=DEFAULT_MONTH;
        String [] subs = date.split("-");
        if (subs.length>=2){
            // Stored months are one-based and DatePicker months are zero-based, so "5-1-2000"
            // gives 0.
            result = Integer.parseInt(subs[1]) -1;
        }
        return result;
    }

    public static int getYear(String date){
        int result = DEFAULT_YEAR;
        String [] subs = date.split("-");
        if (subs.length>=3){
            result = Integer.parseInt(subs[2]);
        }
        return result;
    }

    public DataPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(context.getResources().getString(R.string.LAB_OK));
        setNegativeButtonText(context.getResources().getString(R.string.LAB_CANCEL));
    }

    @Override
    protected View onCreateDialogView() {
        super.onCreateDialogView();
        picker = new DatePicker(getContext());
        picker.setCalendarViewShown(false);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        // Opens on the date last parsed from the summary, or on the defaults (day 1, month 0, year
        // 2000) if no summary was taken yet.
        picker.updateDate(lastYear, lastMonth, lastDate);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            dataChanged = true;
            lastYear = picker.getYear();
            lastMonth = picker.getMonth();
            lastDate = picker.getDayOfMonth();

            // The month goes back to one-based here: picker year 2000, month 0, day 5 gives
            // "5-1-2000", the form the static parsers read.
            String strDate = String.valueOf(lastDate)+"-"+String.valueOf(lastMonth+1)+"-"+String.valueOf(lastYear);

            // Stored directly under the birthday key with a synchronous commit, not through
            // setText or persistString.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            edit.putString(ProfileHelper.USER_BIRTHDAY_PREF, strDate);
            edit.commit();

            // The dataChanged flag set above lets this summary pass the check in setSummary, which
            // reparses it into the last* fields.
            setSummary(strDate);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        dateval=null;
    }

    public void setText(String text) {
        // Dependents are notified only when the disable state differs between before and after the
        // new text.
        final boolean wasBlocking=shouldDisableDependents();

        dateval=text;

        persistString(text);

        final boolean isBlocking=shouldDisableDependents();

        if (isBlocking!=wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }



    public String getText() {
        return(dateval);
    }

    @Override
    public CharSequence getSummary() {
        return mSummary;
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Only the first summary, or one set after a date was picked, is taken
        if (mSummary == null && summary != null || dataChanged) {
            mSummary = summary;
            dataChanged = false;

            lastYear = getYear(mSummary.toString());
            lastMonth = getMonth(mSummary.toString());
            lastDate = getDate(mSummary.toString());

            Log.i("ProfileSettingsFilter", " mSummary:"+mSummary);
            notifyChanged();
        }
    }

}
