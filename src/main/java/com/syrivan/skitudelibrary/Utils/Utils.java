/*
 * Collects static helpers used across the library: screen navigation built from class names held
 * in string resources, formatting of times, distances and strings, typed reads from database
 * cursors, font and resource lookups, device and network checks, link and map launching, and
 * position tests for grid layouts. No state is kept between calls; each method works only from its
 * arguments, resources or system services. Some helpers feed each other: distanceBetween returns
 * Double.MAX_VALUE as a "no distance" marker that distanceWork turns into an empty string, and
 * setFontToViewOpenSansRegular hands a group's children to setFontToView.
 */
package com.syrivan.skitudelibrary.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Locale;
import java.util.StringTokenizer;

/*
 * Generic utils
 * */


public class Utils {

    /**
     * Appends the message plus a line break to a log file under the app's external files folder,
     * reopening the file in append mode on each call; an IOException is printed and otherwise
     * ignored.
     */
    public static void logToFile(Context ctx, String message) {
        try {
            File extFolder = ctx.getExternalFilesDir(null);

            String FILENAME = "log.txt";

            BufferedWriter buf = new BufferedWriter(new FileWriter(extFolder + FILENAME, true));
            buf.write(message);
            buf.newLine();
            buf.flush();
            buf.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits on commas, taking the first token as language and the second as country; missing
     * tokens become empty strings, so "es,ES" gives language es and country ES, "en" gives en with
     * no country, and any further tokens are ignored.
     */
    public static Locale stringToLocale(String s) {
        StringTokenizer tempStringTokenizer = new StringTokenizer(s, ",");
        String language = (tempStringTokenizer.hasMoreTokens() ? String.valueOf(tempStringTokenizer.nextElement()) : "");
        String country = (tempStringTokenizer.hasMoreTokens() ? String.valueOf(tempStringTokenizer.nextElement()) : "");

        return new Locale(language, country);
    }

    /**
     * The target activity's fully qualified class name comes from the main_activity string
     * resource; if no class of that name loads, null is returned, so callers must check the result
     * before using it.
     */
    public static Intent goToMainActivity(Context context, Resources res) {
        String mainActivity = res.getString(R.string.main_activity);
        try {
            Class mainActivityClass = Class.forName(mainActivity);
            Intent intentMainActivity = new Intent(context, mainActivityClass);
            return intentMainActivity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Reuses a fragment already tagged "fragment" plus the loginWindow class name, or instantiates
     * one from that name. The whole back stack is popped so the login screen replaces everything
     * in main_container, and the new transaction is then added to the back stack.
     */
    public static void goToLoginWindow(Resources res, Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = null;
        String strLoginWindow = res.getString(R.string.loginWindow);
        if ((prev = activity.getFragmentManager().findFragmentByTag("fragment" + strLoginWindow)) == null)
            prev = Fragment.instantiate(activity, strLoginWindow);
        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.main_container, prev, "fragment" + strLoginWindow);
        ft.addToBackStack(null);

        ft.commit();
    }

    //function to convert a float value in milis in a pretty string hh:mm:ss
    public static String milisTohourMinSec(float d) {
        String returnString = "";

        // The float is truncated to whole seconds before splitting: 3,725,000 ms gives 3725 s, so
        // 1 h, 2 min and 5 s and the text "01:02:05", while 65,000 ms gives "01:05".
        int seconds = (int) (d / 1000);

        // Hours wrap at 24 and are left out entirely when zero, so 90,000,000 ms (25 h) shows as
        // "01:00:00" and a full 24 h shows only minutes and seconds.
        int hours = (seconds / 3600) % 24;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        if (hours != 0) {
            if (hours < 10) { //if number is less than 10 add preceding zero
                returnString += "0" + hours + ":";
            } else {
                returnString += hours + ":";
            }
        }

        //minutes
        if (minutes < 10) { //if number is less than 10 add preceding zero
            returnString += "0" + minutes;
        } else {
            returnString += minutes;
        }

        //seconds
        if (seconds < 10) { //if number is less than 10 add preceding zero
            returnString += ":0" + seconds;
        } else {
            returnString += ":" + seconds;
        }

        return returnString;
    }

    public static Intent goToLogoutWindowActivity(Resources res, Activity activity) {

        // Same class-name lookup as goToMainActivity, here using the redirectAfterLogout string
        // resource.
        String logoutActivity = res.getString(R.string.redirectAfterLogout);
        Class logoutActivityClass = null;
        try {
            logoutActivityClass = Class.forName(logoutActivity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Intent intentLogout = new Intent(activity, logoutActivityClass);
        return intentLogout;
    }

    public static boolean validateRegularExpression(String s, String reg) {
        // String.matches must match the whole string, so "abc" against "b" is false while against
        // ".*b.*" it is true.
        return s.matches(reg);
    }

    public static long generateSecureRandom() {
        SecureRandom random = new SecureRandom();
        // Draws 130 random bits, renders them in base 32 and returns that string's hashCode, so
        // the value spans only the int range even though the return type is long.
        return (new BigInteger(130, random).toString(32)).hashCode();
    }

    //spherical law of cosines - lat/lng  of the segment (two vertices)
    public static double distanceBetween(double latA, double lngA, double latB, double lngB) {
        // A zero in any coordinate is treated as a missing position, and Double.MAX_VALUE is
        // returned as the marker that distanceWork checks for.
        if (latA == 0 || lngA == 0 || latB == 0 || lngB == 0) {
            return Double.MAX_VALUE;
        }
        // Degrees are converted to radians; the acos of the law-of-cosines term is the central
        // angle, which the constant scales as the sphere's radius, so the result is in that
        // radius's unit.
        double f1 = latA * Math.PI / 180;
        double f2 = latB * Math.PI / 180;
        double deltaLng = (lngB - lngA) * Math.PI / 180;
        return 6370693.48565 * Math.acos(Math.sin(f2) * Math.sin(f1) + Math.cos(f2) * Math.cos(f1) * Math.cos(deltaLng));
    }

    //reading from database
    public static String getDataBaseString(String p_colName, Cursor cursor) {
        // getColumnIndex gives -1 for an unknown column. The value is also read as a string so
        // that SQL NULL and empty text both fall back to the default: "" here, 0 in getDataBaseInt
        // and 0.0 in getDataBaseDouble.
        int columnIndex = cursor.getColumnIndex(p_colName);
        String field_value = "";

        if (columnIndex != -1 && cursor.getString(columnIndex) != null && !cursor.getString(columnIndex).isEmpty()) {
            field_value = cursor.getString(columnIndex);
        }
        return field_value;
    }

    public static int getDataBaseInt(String p_colName, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(p_colName);
        int field_value = 0;

        // Same guards as getDataBaseString; only once the string form is non-empty is the value
        // read with getInt, so a NULL cell yields 0.
        if (columnIndex != -1 && cursor.getString(columnIndex) != null && !cursor.getString(columnIndex).isEmpty()) {
            field_value = cursor.getInt(columnIndex);
        }
        return field_value;
    }

    public static double getDataBaseDouble(String p_colName, Cursor cursor) {
        int columnIndex = cursor.getColumnIndex(p_colName);
        double field_value = 0.;

        // Same guards again, reading with getDouble only for a non-empty value.
        if (columnIndex != -1 && cursor.getString(columnIndex) != null && !cursor.getString(columnIndex).isEmpty()) {
            field_value = cursor.getDouble(columnIndex);
        }
        return field_value;
    }

    public static String makeFirstLetterUpperCase(String input) {
        // null gives "" rather than throwing; the text is trimmed first, so "  ski run " becomes
        // "Ski run" and a string of spaces becomes "".
        if (input == null) return "";

        String retStr = input.trim();
        if (retStr.length() >= 1) {
            retStr = retStr.substring(0, 1).toUpperCase(Locale.US) + retStr.substring(1);
        }
        return retStr;
    }

    public static String distanceWork(Context context, double distance) {
        String result = "";

        // The no-distance marker from distanceBetween yields "". Otherwise the number and unit
        // text from UnitConverter, in the unit system saved in preferences, are joined without a
        // separator.
        if (distance == Double.MAX_VALUE) return result;
        Pair<String, String> pair = UnitConverter.getDistanceWithCurrentUnitSystem(distance, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        result = pair.first + pair.second;
        return result;
    }

    /*
    * return true if unity is imperial, false otherwise
     */
    public static boolean isModeImperial(Context ctx) {
        // Reads the "UnitatsMesura" preference with "metric" as default; only the exact value
        // "imperial" returns true, and any other value, known or not, gives false.
        String preferenceUnit = PreferenceManager.getDefaultSharedPreferences(ctx).getString("UnitatsMesura", "metric");
        boolean uImperial = preferenceUnit.equals("imperial");
        if (uImperial) {
            return true;
        } else {
            if (preferenceUnit.equals("metric")) {
                return false;
            }
        }
        return false;
    }

    public static String getTrackTypeTranslated(String trackTypeNotTranslated, Resources res, String packageName) {

        // translate values
        String finalTrackType;

        String prefix = "TRACK_TYPE_";
        // A null, empty or literal "null" type, and likewise "untagged", all map to LAB_OTHERS.
        if (trackTypeNotTranslated == null || trackTypeNotTranslated.equals("null") || trackTypeNotTranslated.isEmpty()) {
            return res.getString(R.string.LAB_OTHERS);
        } else if (trackTypeNotTranslated.equals("all")) {
            // "all" swaps in the LAB_ prefix, resolving to LAB_ALL.
            prefix = "LAB_";
            return res.getString(res.getIdentifier(prefix + trackTypeNotTranslated.toUpperCase(Locale.getDefault()), "string", packageName));
        } else if (trackTypeNotTranslated.equals("untagged")) {
            return res.getString(R.string.LAB_OTHERS);
        } else {
            try {
                // Other types are upper-cased with the default locale and prefixed, so "ski"
                // resolves to TRACK_TYPE_SKI; for an unknown name getIdentifier gives 0, getString
                // then throws NotFoundException, and "-" is returned.
                finalTrackType = res.getString(res.getIdentifier(prefix + trackTypeNotTranslated.toUpperCase(Locale.getDefault()), "string", packageName));
            } catch (Resources.NotFoundException ex) {
                finalTrackType = "-";
            }
        }

        return finalTrackType;
    }


    public static void setFontToViewOpenSansRegular(Context ctx, View view) {
        // Applies the bundled regular font; a group's children go to setFontToView with the same
        // asset path, which recurses through the rest of the tree. Any exception, such as a
        // missing asset, is swallowed.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View child = vg.getChildAt(i);
                    setFontToView(ctx, child, "fonts/OpenSans-Regular.ttf");

                }

            } else if (view instanceof TextView) {
                TextView tt = ((TextView) view);
                tt.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Regular.ttf"));

            } else if (view instanceof Button) {
                Button tt = ((Button) view);
                tt.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Regular.ttf"));
            }
        } catch (Exception e) {
        }
    }

    public static void setFontToView(Context ctx, View view, String fontPath) {
        // Walks the view tree depth-first, styling only leaf views and creating a new Typeface
        // from the asset for each one; exceptions are swallowed per view, so siblings of a failing
        // view are still processed.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View child = vg.getChildAt(i);
                    setFontToView(ctx, child, fontPath);
                }
            } else if (view instanceof TextView) {
                TextView tt = ((TextView) view);
                tt.setTypeface(Typeface.createFromAsset(ctx.getAssets(), fontPath));
            } else if (view instanceof Button) {
                Button tt = ((Button) view);
                tt.setTypeface(Typeface.createFromAsset(ctx.getAssets(), fontPath));
            }
        } catch (Exception e) {
        }
    }

    public static int getTrackTypeIcon(String trackType, Resources resources, String packageName) {
        // Builds a drawable name from "icon_" plus the type, e.g. "icon_ski"; getIdentifier
        // returns 0 when no such drawable exists, so callers get 0 rather than an exception.
        return resources.getIdentifier("icon_" + trackType, "drawable", packageName);
    }


    public static String stringArrayToString(String[] arrayString) {
        StringBuffer buffer = new StringBuffer();
        // Every element is followed by a comma, so {"a","b"} gives "a,b," and an empty array gives
        // "".
        for (int i = 0; i < arrayString.length; i++) {
            buffer.append(arrayString[i]).append(",");
        }
        return buffer.toString();
    }


    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against each running service the ActivityManager
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /*
    * Returns true if the active network is wifi or mobile data
    *  */
    public static boolean isInternetActive(Context context) {

        // Stays false unless the active network is of wifi or mobile type; any other type, no
        // active network, or a NullPointerException all give false.
        boolean internetAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null) { // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // connected to wifi
                    internetAvailable = true;
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // connected to mobile data
                    internetAvailable = true;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return internetAvailable;
    }

    public static String getExifOrientation(String photoPath) {

        String orientation = "horizontal";
        try {

            ExifInterface exif = new ExifInterface(photoPath);

            // Rotations of 90 or 270 degrees mean a portrait image and give "vertical"; normal,
            // undefined, 180 and any unlisted orientation value keep "horizontal", as does a file
            // that cannot be read.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = "horizontal";
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    orientation = "horizontal";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = "vertical";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = "horizontal";
                    break;
            }

            return orientation;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "horizontal";
    }

    /*
    * Returns the locale string set in the app resources
    */
    public static String getLang(Context ctx) {

        String localeString = ctx.getResources().getString(R.string.locale);
        return localeString;
    }


    public static String getEmailBody(Context ctx, String p_nif, String p_info) {

        // p_nif and p_info must not be null because isEmpty is called on them. The name and
        // version line is dropped if the package lookup fails.
        String body_info = " \n-----------\n";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            body_info += ctx.getString(R.string.legal_name) + " " + pinfo.versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
        }

        body_info += "Android " + android.os.Build.VERSION.RELEASE + "\n";
        body_info += android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT + "\n";
        body_info += Locale.getDefault().getLanguage() + "\n";

        if (!p_nif.isEmpty()) {
            body_info += p_nif + "\n";
        }
        if (!p_info.isEmpty()) {
            // Keeps at most the first 20 characters and always adds "...", so a 25-character text
            // shows its first 20 plus "..." and a 5-character text shows all five plus "...".
            body_info += p_info.subSequence(0, Math.min(20, p_info.length())) + "...\n";
        }
        return body_info;
    }

    public static void openGoogleNavigator(Context ctx, String p_latlng) {
        // With the maps app present, a navigation intent for the given coordinate text is started,
        // NEW_TASK letting it run from a non-activity context; otherwise the maps app's store page
        // is opened.
        if (isGoogleMapsInstalled(ctx)) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + p_latlng));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            ctx.startActivity(intent);
        }
    }

    public static boolean isGoogleMapsInstalled(Context ctx) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // the false case.
            ctx.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getPackageName(Context context) {

        String packageName = context.getPackageName();
        return packageName;
    }

    /*
    * Removes diacritical marks from string
     */
    public static String removeDiacriticalMarks(String string) {

        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then strips, so "Pyrénées" becomes "Pyrenees"; characters with no decomposition stay as
        // they are.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }


    /**
     * Encode URL parts as UTF-8
     */
    public static String urlEncode(final String s) {
        try {
            // Form encoding turns spaces into "+" and reserved characters into percent escapes, so
            // "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must support, so
            // the catch exists only because the exception is checked.
            return URLEncoder.encode(s, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }


    public static void startChromeActivity(String p_Url, Context ctx) {
        try {

            // Opens the URL in a Custom Tab with the primary toolbar colour, a default share item
            // and slide animations on entry and exit.
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(ContextCompat.getColor(ctx, R.color.primary_color));
            intentBuilder.addDefaultShareMenuItem();
            intentBuilder.setStartAnimations(ctx, R.anim.slide_in_right, R.anim.slide_out_left);
            intentBuilder.setExitAnimations(ctx, R.anim.slide_in_left, R.anim.slide_out_right);
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(ctx, Uri.parse(p_Url));
        } catch (SecurityException ex) {

            String msg_Security = ex.getMessage();

            // A SecurityException shows a dialog only when its message names one of two specific
            // third-party app packages; any other SecurityException ends the call without
            // feedback.
            if (!TextUtils.isEmpty(msg_Security) && (msg_Security.contains("com.alibaba.intl.android.apps.poseidon") || msg_Security.contains("com.alibaba.aliexpresshd"))) {
                new AlertDialog.Builder(ctx)
                        .setTitle("Error opening link")
                        .setMessage("The Alibaba / Aliexpress app installed on your device is stopping links from being opened")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogPlus, int which) {
                                dialogPlus.dismiss();

                            }
                        })
                        .show();
            }
        } catch (Exception ex) {

            // Any other failure is shown to the user with the exception's own message.
            new AlertDialog.Builder(ctx)
                    .setTitle("Error opening link")
                    .setMessage(ex.getMessage())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogPlus, int which) {
                            dialogPlus.dismiss();
                        }
                    })
                    .show();
        }
    }

    public static String getStringResourceByName(String aString, Context ctx) {
        String packageName = "";
        String result = "";
        try {
            packageName = getPackageName(ctx);
            // Looks up a string resource by name in this app's package; an unknown name gives id
            // 0, getString throws, the catch swallows it and "" is returned.
            int resId = ctx.getResources().getIdentifier(aString, "string", packageName);
            result = ctx.getString(resId);

        } catch (Exception e) {
        }

        return result;
    }


    public static boolean isPerfectGrid(int numCols, int firstLineCount, int totalCount) {

        // Checks that the cells after the first line fill whole rows: with 3 columns, 1 first-line
        // cell and 7 in total, 6 remain and the result is true; with 8 in total, 7 remain, 7/3 is
        // 2, 2 times 3 is 6, which differs from 7, so it is false.
        int left = totalCount - firstLineCount;
        int nextMultiplier = left / numCols;
        int numFull = nextMultiplier * numCols;
        return left == numFull;
    }

    public static boolean isLastRow(int position, int columnsPerRow, int firstLineCount, int totalCount) {

        int left = totalCount - firstLineCount;
        int nextMultiplier = left / columnsPerRow;
        int lastFullRow = nextMultiplier * columnsPerRow;
        // With no first-line cells the position is moved up by one before the test: with total 7
        // and 3 columns, position 6 becomes 7 and counts as last row.
        if (firstLineCount == 0) position += 1;

        if (position <= left && position > lastFullRow) return true;
        return false;

    }

    /*
    Only works for 2 and 3 colum grids
     */
    public static boolean isFirstColum(int position, int numCols, int empty) {

        // Two columns: the first column is the odd positions 1 to 19, or with empty equal to 1 the
        // even positions 2 to 20. Three columns: 1, 4, up to 28, or with empty equal to 1 the
        // positions 2, 5, up to 29. Any other empty value uses the unshifted list; positions past
        // these lists and other column counts give false.
        if (numCols == 2) {
            if (empty == 1) {
                if ((position == 2) || (position == 4) ||
                        (position == 6) || (position == 8) ||
                        (position == 10) || (position == 12) ||
                        (position == 14) || (position == 16) ||
                        (position == 18) || (position == 20))
                    return true;
            } else {
                if ((position == 1) || (position == 3) ||
                        (position == 5) || (position == 7) ||
                        (position == 9) || (position == 11) ||
                        (position == 13) || (position == 15) ||
                        (position == 17) || (position == 19))
                    return true;
            }
        } else if (numCols == 3) {
            if (empty == 1) {
                if ((position == 2) || (position == 5) ||
                        (position == 8) || (position == 11) ||
                        (position == 14) || (position == 17) ||
                        (position == 20) || (position == 23) ||
                        (position == 26) || (position == 29))
                    return true;
            } else {
                if ((position == 1) || (position == 4) ||
                        (position == 7) || (position == 10) ||
                        (position == 13) || (position == 16) ||
                        (position == 19) || (position == 22) ||
                        (position == 25) || (position == 28))
                    return true;
            }
        }
        return false;
    }

    public static boolean isFirstRow(int totalCount, int firstLineCount, int positionOnAdapter) {

        return (firstLineCount + positionOnAdapter >= totalCount);
    }

    public static boolean isLastColum(int totalCells, int numCols, int position) {

        // Counts from the end: the distance to the last cell must be 0 or numCols times 1 through
        // 9. With 12 cells and 3 columns, positions 12, 9, 6 and 3 are 0, 3, 6 and 9 away and give
        // true; position 2 is 10 away and gives false.
        int posicionPrimeraColumnaUltimaFila = totalCells - position;
        if (posicionPrimeraColumnaUltimaFila == 0)
            return true;
        if ((posicionPrimeraColumnaUltimaFila == (numCols * 2 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 3 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 4 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 5 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 6 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 7 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 8 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 9 - numCols))
                || (posicionPrimeraColumnaUltimaFila == (numCols * 10 - numCols))
                )
            return true;
        return false;
    }
}
