package com.syrivan.skitudelibrary.UserDatabaseExport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.StorageHelper;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class used to export databases to e-mail
 */
public class UserDatabaseExport {

    private static final String LOG_TAG = "UserDatabaseExport";

    private static String _username;

    /**
     * Request code for the mail intent; sendEmail starts the chooser without a result, so it is
     * not passed anywhere.
     */
    private static int SEND_EMAIL_REQUEST = 1111;

    private static String EMAIL_ADDRESS = "info@provider.example";

    /**
     * Get all the databases to email them if possible
     */
    public static void getDatabases(Activity aActivity, Context aContext) {
        // get the username to show in the e-mail
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(aContext);
        // Held in a static field so sendEmail can put it in the subject and body; empty if no user
        // is logged in.
        _username = sharedPreferencesHelper.getString("username", "");

        // Every database lives in the same directory, so the tracking database's parent gives the
        // folder for all four.
        String dirPath = aContext.getDatabasePath("bratadex_tracking").getParent();

        // the databases to be zipped and sent
        String[] fileNames = {
                dirPath + "/" + "bratadex_tracking",
                dirPath + "/" + "bratadex_ff",
                dirPath + "/" + "bratadex_geophoto",
                dirPath + "/" + "fav_resorts"};

        // we save the logs to the database logs path
        String outZipPath = StorageHelper.getDatabaseLogsPathFile(aContext).getPath();

        // zip the Databases to send
        Date current = new Date();
        // The timestamp in the name keeps each export from overwriting earlier ones, e.g.
        // log_20240105_143000.
        String outZipName = "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(current);
        String outZipFile = outZipPath + "/" + outZipName;

        // Date shown in the e-mail subject
        String applicationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(current);

        // The zip is written synchronously on the caller's thread before the mail intent is built,
        // so the attachment exists when the chooser opens.
        zip(fileNames, outZipFile);
        if (!new File(outZipFile).exists()) {
            return;
        }

        sendEmail(outZipPath, outZipName, applicationDate, EMAIL_ADDRESS, aActivity);
    }

    /**
     * Writes each file as a top-level entry named after its last path segment; any exception
     * aborts the whole archive, is printed, and the partial zip is deleted.
     */
    public static void zip(String[] _files, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[1024];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, 1024);

                // Only the file name is kept, so two inputs with the same name would collide as
                // duplicate entries.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            new File(zipFileName).delete();
        }
    }

    /**
     * The e-mail that will be send to the application support
     *
     * @param appLogZipPath   directory holding the zip file
     * @param appLogNameZip   name of the zip file
     * @param applicationDate date shown in the subject
     * @param appMailSupport  recipient address
     * @param aActivity       activity that starts the chooser
     */
    private static void sendEmail(String appLogZipPath, String appLogNameZip,
                                  String applicationDate, String appMailSupport, Activity aActivity) {
        Context context = BratadexApplication.getInstance().getApplicationContext();
        File appEmailAttachmentFilePath = new File(appLogZipPath + "/" + appLogNameZip);
        // The authority must match a FileProvider declared in the manifest as package name plus
        // ".fileprovider", and the zip's folder must be among its shared paths, or this call
        // throws.
        final Uri appEmailAttachmentURI = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                appEmailAttachmentFilePath);

        final String[] appShareEmail = {appMailSupport};

        // give permissions to the uri
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, appShareEmail);
        // The grant flags let the chosen mail app read the attachment through the content URI
        // without storage permission.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, appEmailAttachmentURI);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, _username + " app logs " + applicationDate);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Utils.getEmailBody(context, _username, SharedPreferencesHelper.getInstance(context).getString("registration_id", "")));

        aActivity.startActivity(Intent.createChooser(emailIntent, "Logs"));
    }
}
