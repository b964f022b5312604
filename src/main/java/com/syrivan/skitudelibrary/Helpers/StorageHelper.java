package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.syrivan.skitudelibrary.R;

import java.io.File;

public class StorageHelper {

    private static final String TAG = "STORAGE";

    /*
     * Method that returns the app folder inside the internal files directory, creating it if needed
     */
    @Deprecated
    public static String getInternalStorageDirectory(Context context) {
        // The result of mkdirs is ignored. The path is returned even if the folder could not be
        // created.
        File storageDir = new File(context.getFilesDir() + "/" + context.getResources().getString(R.string.folder_name));

        storageDir.mkdirs();


        return storageDir.toString();
}

    /*
    * Method that returns the default directory to store files internal to the app
    */
    public static String getDefaultInternalStorageDirectory(Context context) {

        return context.getFilesDir().toString();
    }

    /*
     * Method that returns the default directory to store cache files internal to the app
     */
    public static File getCacheInternalStorageDirectory(Context context) {

        return context.getCacheDir();
    }

    /*
     * Method that returns the primary external storage directory
     */
    public static File getPrivateExternalStorageDirectory() {
        // The name says private, but this is the shared root of primary external storage.
        return Environment.getExternalStorageDirectory();
    }

    /*
     * Method that returns the default directory to store files publicly (visible to other apps and the user)
     */
    public static File getPublicExternalStorageDirectory(String directory) {

        return Environment.getExternalStoragePublicDirectory(directory);
    }

    /*
     * Method that returns the default directory where to store photos
     */
    @SuppressWarnings("WeakerAccess")
    public static String getBratadexPhotosDirectory(Context context) {

        Resources resources = context.getResources();

        File storageDir = null;

        // From N onward, photos go in the app-specific external pictures folder. Before N, they go
        // in the public pictures folder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // getExternalFilesDir can return null when storage is unavailable. Concatenation then
            // yields a path starting with "null/".
            storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + resources.getString(R.string.folder_name));
        } else {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + resources.getString(R.string.folder_name));
        }

        // A failed mkdirs is not reported. Callers get the path either way.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return storageDir.toString();
    }

    /*
     * Method that returns the default directory where to save videos
     */
    public static String getBratadexVideosDirectory(Resources resources) {

        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + resources.getString(R.string.folder_name));

        if (!storageDir.exists())
            storageDir.mkdirs();

        return storageDir.toString();
    }

    public static File getBratadexTracksDirectory() {

        // Unlike the photo and video folders, this name is fixed and not read from
        // R.string.folder_name.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BratadexTracks");

        // mkdirs also returns false when the folder already exists, so this log line appears on
        // every call after the first.
        if (!storageDir.mkdirs()) {
            Log.i(TAG, "Tracks directory not created");
        }

        return storageDir;
    }

    public static File getDatabaseLogsPathFile(Context context) {

        // The Logs folder sits directly under the internal files directory, not under the
        // folder_name subfolder.
        File storageDir = new File(getDefaultInternalStorageDirectory(context), "Logs");

        // As with tracks, false covers both an existing folder and a failed creation.
        if (!storageDir.mkdirs()) {
            Log.i(TAG, "Logs directory not created");
        }

        return storageDir;
    }


    /*
     * Method that checks if there's external storage available and writable
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. MEDIA_MOUNTED_READ_ONLY returns false here.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /*
     * Method that checks if there's external storage available and at least readable
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
