/*
 * Formats dates, times and durations into display strings, converts date strings to epoch
 * milliseconds, and checks whether the current day, date or time falls inside configured windows.
 * Clock-style output follows the device 12/24-hour setting and the default locale, and localized
 * labels come from app string resources. The activation checks take an optional time-zone id and
 * fall back to the system zone. Every method is static and shares no mutable state, so calls can
 * be made in any order.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.syrivan.skitudelibrary.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class DateAndTimeHelper {

    /**
     * Format codes accepted by getFormattedDate; any other value falls to its default pattern.
     */
    public static final int FULL = 0;
    public static final int ONLY_DATE = 1;
    public static final int FULL_NOTIME = 2;
    public static final int ONLY_TIME = 3;
    public static final int LONG = 4;
    public static final int LONG_WITH_SECONDS = 5;
    public static final int ONLY_TIME_WITH_SECONDS = 6;

    public DateAndTimeHelper() {
    }

    public static String getFormattedDate(Date prmDateToCapture, int prmFormatToApply, Context context){
        String mFormattedDate = "";
        String timeFormat;

        // A Date at epoch zero is treated as unset and shown as a dash instead of a formatted
        // date.
        if (prmDateToCapture.getTime() == 0){

            return "-";
        }

        try {
            // The time part follows the device clock setting; if that check throws, the 24-hour
            // pattern is used.
            if (DateFormat.is24HourFormat(context)) {

                timeFormat = "HH:mm";

            }else{

                timeFormat = "hh:mm a";
            }
        } catch(Exception e) {

            timeFormat = "HH:mm";
        }

        // ONLY_DATE uses "d MMM yyyy" with no time, while LONG prefixes the time with "dd MMM
        // yyyy", so the day keeps two digits there.
        switch (prmFormatToApply) {

            case ONLY_DATE:

                mFormattedDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(prmDateToCapture);
                break;

            case ONLY_TIME:

                mFormattedDate = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(prmDateToCapture);
                break;

            case FULL:

                mFormattedDate = new SimpleDateFormat("EEEE, dd MMM yyyy " + timeFormat, Locale.getDefault()).format(prmDateToCapture);
                break;

            case FULL_NOTIME:

                mFormattedDate = new SimpleDateFormat("EEEE, d MMM yyyy", Locale.getDefault()).format(prmDateToCapture);
                break;

            case LONG:
                mFormattedDate = new SimpleDateFormat("dd MMM yyyy " + timeFormat, Locale.getDefault()).format(prmDateToCapture);
                break;

            case LONG_WITH_SECONDS:

                String timeF;

                // The seconds variants ask for the clock setting again without the try/catch used
                // above.
                if (DateFormat.is24HourFormat(context)){

                    timeF = "HH:mm:ss";

                }else{

                    timeF = "hh:mm:ss a";
                }

                mFormattedDate = new SimpleDateFormat("dd MMM yyyy " + timeF, Locale.getDefault()).format(prmDateToCapture);
                break;

            case ONLY_TIME_WITH_SECONDS:

                String timeFo;

                if (DateFormat.is24HourFormat(context)){

                    timeFo = "HH:mm:ss";

                }else{

                    timeFo = "hh:mm:ss a";
                }

                mFormattedDate = new SimpleDateFormat(timeFo, Locale.getDefault()).format(prmDateToCapture);
                break;

            default:

                // Unknown codes produce a weekday with slash-separated day/month/year plus the
                // time.
                mFormattedDate = new SimpleDateFormat("EEEE, d/MMM/yyyy " + timeFormat, Locale.getDefault()).format(prmDateToCapture);
        }

        return mFormattedDate;
    }

    public static long getTimestampFromDate (String prmDateToConvert) {
        // The Date(String) parse is the fallback value kept when the "dd/M/yyyy" parse below
        // fails.
        Date date=new Date(prmDateToConvert);
        SimpleDateFormat df2 = new SimpleDateFormat("dd/M/yyyy", Locale.getDefault());
        try {
            date=df2.parse(prmDateToConvert);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // Dividing then multiplying by 1000 drops any sub-second part, so the result is whole
        // seconds in milliseconds.
        return ((date.getTime()/1000)*1000);
    }


    public static long getTimestampFromDateWithTime (String prmDateToConvert) {
        Date date=new Date(prmDateToConvert);
        SimpleDateFormat df2 = new SimpleDateFormat("dd/M/yyyy HH:mm", Locale.getDefault());
        try {
            date=df2.parse(prmDateToConvert);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return ((date.getTime()/1000)*1000);
    }

    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed;
        String outputDate = "";
        SimpleDateFormat df_input  = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        try {
            // A ParseException is swallowed, so unparseable input returns an empty string.
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {

        }
        return outputDate;
    }

    /**
     * prmDate is in epoch seconds; distances of 0 and 1 calendar day get the today and yesterday
     * labels, and anything else gets "dd MMMM yyyy".
     */
    public static String getDateTimeline(long prmDate, Context mContext){

        float daysBetween = getDaysBetween(prmDate, System.currentTimeMillis() / 1000);

        if (daysBetween == 0){

            return mContext.getString(R.string.LAB_NPY_WEATHER_TODAY);
        }

        if (daysBetween == 1){

            return mContext.getString(R.string.LAB_YESTERDAY);
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(prmDate * 1000);
        String date = DateFormat.format("dd MMMM yyyy", calendar).toString();

        return date;
    }

    public static boolean isAnAvailableDay(String prmDays){

        // An empty list of days means every day is available
        boolean mResult = prmDays.isEmpty();
        Calendar c = Calendar.getInstance();

        String day = "";

        // Today's weekday maps to a two-letter lowercase code, matched below as a substring, so
        // "mo,we,fr" is available on a Wednesday.
        switch (c.get(Calendar.DAY_OF_WEEK)) {

            case Calendar.MONDAY:

                day = "mo";
                break;

            case Calendar.TUESDAY:

                day = "tu";
                break;

            case Calendar.WEDNESDAY:

                day = "we";
                break;

            case Calendar.THURSDAY:

                day = "th";
                break;

            case Calendar.FRIDAY:

                day = "fr";
                break;

            case Calendar.SATURDAY:

                day = "sa";
                break;

            case Calendar.SUNDAY:

                day = "su";
                break;
        }

        if (prmDays.contains(day)){

            mResult = true;
        }

        return mResult;
    }

    /**
     * Both arguments are epoch seconds; each is moved to the start of its local day, and the
     * absolute difference is truncated to whole days, so yesterday 23:00 against today 01:00 gives
     * 1.
     */
    public static long getDaysBetween(long sec1, long sec2){

        long result = 0;

        Calendar calendarDefault = Calendar.getInstance();
        // Because the input is seconds times 1000, the millisecond field is already zero, so only
        // hours, minutes and seconds need clearing.
        calendarDefault.setTimeInMillis(sec1*1000);
        calendarDefault.set(Calendar.HOUR_OF_DAY, 0);
        calendarDefault.set(Calendar.MINUTE, 0);
        calendarDefault.set(Calendar.SECOND, 0);

        Calendar calendarActual = Calendar.getInstance();
        calendarActual.setTimeInMillis(sec2*1000);
        calendarActual.set(Calendar.HOUR_OF_DAY, 0);
        calendarActual.set(Calendar.MINUTE, 0);
        calendarActual.set(Calendar.SECOND, 0);

        long time1 = calendarDefault.getTimeInMillis();
        long time2 = calendarActual.getTimeInMillis();
        long count = Math.abs(time1 - time2);
        result = TimeUnit.MILLISECONDS.toDays(count);

        return result;
    }

    /**
     * prmFrom and prmTo are epoch-second strings and the range is inclusive at both ends.
     * A null or empty bound returns true.
     */
    public static boolean isInsideActivationDays(String prmFrom, String prmTo, String prmTimeZone){

        boolean response = true;
        if ((prmFrom == null)||(prmFrom.isEmpty())||(prmTo == null)||(prmTo.isEmpty())) {

            return response;
        }
        // Long.parseLong throws NumberFormatException on non-numeric bounds.
        Instant mActualDate = Instant.ofEpochSecond(Long.parseLong(prmFrom));
        Instant mEndDate = Instant.ofEpochSecond(Long.parseLong(prmTo));

        LocalDateTime dateToCompare = LocalDateTime.now();
        LocalDateTime dateFrom = LocalDateTime.ofInstant(mActualDate, ZoneId.systemDefault());
        LocalDateTime dateTo = LocalDateTime.ofInstant(mEndDate, ZoneId.systemDefault());

        // With a zone id, now and both bounds are rebuilt in that zone so all three are compared
        // as local times of the same zone; ZoneId.of throws on an unknown id.
        if ((prmTimeZone != null)&&(!prmTimeZone.isEmpty())) {

            dateToCompare = LocalDateTime.now(ZoneId.of(prmTimeZone));
            dateFrom = LocalDateTime.ofInstant(mActualDate, ZoneId.of(prmTimeZone));
            dateTo = LocalDateTime.ofInstant(mEndDate, ZoneId.of(prmTimeZone));
        }

        if ((prmFrom != null)&&(!prmFrom.isEmpty())&&(prmTo != null)&&(!prmTo.isEmpty())) {

            response = ((dateToCompare.isAfter(dateFrom)) || (dateToCompare.isEqual(dateFrom))) &&
                    ((dateToCompare.isBefore(dateTo)) || (dateToCompare.isEqual(dateTo)));
        }

        return response;
    }

    /**
     * Bounds use LocalTime's ISO form such as "08:30"; the start is inclusive and the end
     * exclusive, and a missing bound leaves that side open.
     */
    public static boolean isInsideActivationHours(String prmFrom, String prmTo, String prmTimeZone) {

        boolean response = true;
        LocalTime localTimeToCompare = LocalTime.now();

        if ((prmTimeZone != null)&&(!prmTimeZone.isEmpty())) {

            localTimeToCompare = LocalTime.now(ZoneId.of(prmTimeZone));
        }

        boolean isAfterFrom = true;

        if ((prmFrom != null)&&(!prmFrom.isEmpty())) {

            // not-before is used so that the exact start time counts as inside.
            isAfterFrom = !localTimeToCompare.isBefore(LocalTime.parse(prmFrom));
        }

        boolean isBeforeTo = true;

        if ((prmTo != null)&&(!prmTo.isEmpty())) {

            isBeforeTo = localTimeToCompare.isBefore(LocalTime.parse(prmTo));
        }

        response = isAfterFrom && isBeforeTo;

        return response;
    }

    /**
     * Converts milliseconds to "DDd HHh MMm SSs " with a trailing space; 90061000 ms is 90061 s,
     * giving "01d 01h 01m 01s ".
     */
    public static String getLongTime(Long time){

        String totalTime="";
        long totalSeconds=time/1000;

        // Total in days
        totalTime=String.format("%02d",TimeUnit.SECONDS.toDays(totalSeconds))+"d ";
        // Total in hours
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toHours(totalSeconds)-TimeUnit.SECONDS.toDays(totalSeconds)*24)+"h ";
        // Total in minutes
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toMinutes(totalSeconds)-TimeUnit.SECONDS.toHours(totalSeconds)*60)+"m ";
        // Total in seconds
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toSeconds(totalSeconds)-TimeUnit.SECONDS.toMinutes(totalSeconds)*60)+"s ";

        return totalTime;
    }

    /**
     * Hours are not wrapped at 24, so 90061000 ms gives "25h 01m 01s ".
     */
    public static String getMediumTime(long time){

        String totalTime="";
        long totalSeconds=time/1000;

        // Total in hours
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toHours(totalSeconds))+"h ";
        // Total in minutes
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toMinutes(totalSeconds)-TimeUnit.SECONDS.toHours(totalSeconds)*60)+"m ";
        // Total in seconds
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toSeconds(totalSeconds)-TimeUnit.SECONDS.toMinutes(totalSeconds)*60)+"s ";

        return totalTime;
    }

    /**
     * Seconds are dropped by truncation, so 90061000 ms gives "25h 01m ".
     */
    public static String getShortTime(long time){

        String totalTime="";
        long totalSeconds=time/1000;

        // Total in hours
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toHours(totalSeconds))+"h ";
        // Total in minutes
        totalTime+=String.format("%02d",TimeUnit.SECONDS.toMinutes(totalSeconds)-TimeUnit.SECONDS.toHours(totalSeconds)*60)+"m ";

        return totalTime;
    }

    /**
     * Takes minutes, not milliseconds; 135 gives "02h 15m ".
     */
    public static String getTimeInHoursFromMinutes(int time) {

        String result = "";

        int hours = time / 60;
        int minutes = time % 60;

        // Total in hours
        result+=String.format("%02d", hours)+"h ";
        // Total in minutes
        result+=String.format("%02d", minutes)+"m ";

        return result;
    }

    public static boolean isTimeStampValid(String prmTimestamp) {

        boolean result = true;

        // Six S letters still parse the milliseconds field, and the format is lenient by default,
        // so false is returned only when parse throws ParseException.
        SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
        try {

            sdfrmt.parse(prmTimestamp);

        } catch (ParseException e) {

            result = false;
        }

        return result;
    }

    /**
     * The day part appears only when nonzero; 3661000 ms yields one hour, one minute and one
     * second, each followed by its localized unit label.
     */
    public static String getTimeWithDaysHoursMinutesAndSeconds(long milliseconds, Resources resources){

        String summary = "";
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 24;

        if (days != 0){

            summary = summary + days + resources.getString(R.string.LAB_DIES) + ", ";
        }

        summary = summary + hours + resources.getString(R.string.LAB_HOURS_UNIT) + ", ";
        summary = summary + minutes + resources.getString(R.string.LAB_MINUTES_UNIT) + ", ";
        summary = summary + seconds + resources.getString(R.string.LAB_SECONDS_UNIT);

        return summary;
    }

    public static String getTimeZone() {

        // Returns the device's default zone id, the same form accepted by the activation checks.
        String myTimeZone = TimeZone.getDefault().getID();

        return myTimeZone;
    }
}
