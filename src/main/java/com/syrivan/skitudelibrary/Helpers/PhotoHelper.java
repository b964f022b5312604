package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.NotificationCenter;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the pictures the user takes or picks: the profile avatar (from the camera, the gallery
 * or a URL) as a JPEG under a given folder, and geophotos and videos, which are recorded in the
 * geophotos database with the place, time, resort and current track, announced to the gallery
 * (photos) and queued for upload.
 */
public class PhotoHelper {

    private static final String TAG = "PhotoHelper";

    /**
     * Downloads an image. Must run off the main thread; null when it cannot be read.
     */
    public static Bitmap getBitmapFromUrlImage(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "getBitmapFromUrlImage: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG to dir + fileName (fileName starts with "/"). A null bitmap
     * writes nothing.
     */
    public static void guardarImatgePerfil(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return;
        }
        try {
            saveJpeg(bitmap, new File(dir + fileName));
        } catch (IOException e) {
            Log.i(TAG, "guardarImatgePerfil: " + e);
        }
    }

    /**
     * Saves the picture the camera wrote at uri as the avatar dir + fileName. Throws when it
     * cannot be read or written.
     */
    public static void guardarImatgePerfil(Context context, String dir, String fileName, Uri uri) throws IOException {
        saveJpeg(readBitmap(context, uri), new File(dir + fileName));
    }

    /**
     * Saves the picture picked in the gallery (the result intent's data) as the avatar
     * dir + fileName. Throws when it cannot be read or written.
     */
    public static void guardarImatgePerfilGallery(Intent data, Context context, String dir, String fileName) throws IOException {
        if (data == null || data.getData() == null) {
            throw new IOException("No picture picked");
        }
        saveJpeg(readBitmap(context, data.getData()), new File(dir + fileName));
    }

    /**
     * Where the camera writes a new geophoto: fileName in the photos folder, as a content URI
     * from the app's FileProvider on Android N and later.
     */
    public static Uri getPhotoFileUri(Context context, String fileName) {
        File file = new File(StorageHelper.getBratadexPhotosDirectory(context), fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * An empty file in the app's cache for the camera to write to; null when it cannot be made.
     */
    public static File createTemporaryFile(String prefix, String suffix, Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        try {
            return File.createTempFile(prefix, suffix, dir);
        } catch (IOException e) {
            Log.i(TAG, "createTemporaryFile: " + e);
            return null;
        }
    }

    /**
     * Records the photo the camera has just written as fileName in the photos folder (uri is
     * where it was written), tells the gallery and queues the upload.
     */
    public static void guardarFoto(Uri uri, String fileName, Context context) {
        File file = new File(StorageHelper.getBratadexPhotosDirectory(context), fileName);
        if (!file.exists()) {
            Log.i(TAG, "guardarFoto: no file at " + uri);
            return;
        }
        long timestamp = System.currentTimeMillis() / 1000;
        Location location = Globalvariables.getmLastLocation();
        double lat = location != null ? location.getLatitude() : 0;
        double lon = location != null ? location.getLongitude() : 0;
        Date now = new Date(timestamp * 1000);
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
        int idResort = Globalvariables.getIdResort();

        DataBaseHelperBratadexGeophotos geophotos = DataBaseHelperBratadexGeophotos.getInstance(context);
        // The row's id is the second the helper stored it in, which may be later than the one
        // above; the gallery and the upload queue match the photo by that id.
        try {
            timestamp = geophotos.executeInsertQuery(getCurrentTrackId(context), date, fileName, file.getAbsolutePath(), idResort, 0, lat, lon, time, context);
        } catch (RuntimeException e) {
            Log.i(TAG, "guardarFoto: " + e);
            return;
        }

        try {
            JSONObject saved = new JSONObject();
            saved.put("app_timestamp", String.valueOf(timestamp));
            saved.put("path", file.getAbsolutePath());
            saved.put("lat", String.valueOf(lat));
            saved.put("long", String.valueOf(lon));
            saved.put("name", fileName);
            saved.put("id_resort", idResort);
            NotificationCenter.defaultCenter().postNotification(NotificationCenter.NOTIFICATION_IMAGE_SAVED_LOCAL, saved);
        } catch (JSONException e) {
            Log.i(TAG, "guardarFoto: " + e);
        }

        geophotos.uploadGeophotosInCue(context);
    }

    /**
     * Records the video recorded at path (named fileName) where the user is, and queues its
     * upload.
     */
    public static void guardarVideo(Location location, Context context, String path, String fileName) {
        long timestamp = System.currentTimeMillis() / 1000;
        double lat = location != null ? location.getLatitude() : 0;
        double lon = location != null ? location.getLongitude() : 0;
        Date now = new Date(timestamp * 1000);
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);

        DataBaseHelperBratadexGeophotos geophotos = DataBaseHelperBratadexGeophotos.getInstance(context);
        try {
            geophotos.executeInsertVideoQuery(getCurrentTrackId(context), date, fileName, path, Globalvariables.getIdResort(), lat, lon, time, context);
        } catch (RuntimeException e) {
            Log.i(TAG, "guardarVideo: " + e);
            return;
        }
        geophotos.uploadGeophotosInCue(context);
    }

    // The track being recorded, or 0 when none is
    private static long getCurrentTrackId(Context context) {
        return Utils.isMyServiceRunning(TrackingService.class, context) ? Globalvariables.getCurrentTrackId() : 0;
    }

    private static Bitmap readBitmap(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }

    private static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream output = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } finally {
            output.close();
        }
    }
}
