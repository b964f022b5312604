package com.syrivan.skitudelibrary.Images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.io.File;

/**
 * One photo full screen, with where, when and by whom it was taken. The "IMAGE" bitmap the caller
 * already shows is drawn at once and replaced by the full picture ("imageUrl", or the local
 * "imagePath"). The user's own photos that are still only on the phone can be deleted; the
 * deletion is reported through "receiver" as { Result: "OK", type: "photo" }: with the caller's
 * "ResultCode" as result code when it passed one (timeline, galleries), otherwise with
 * Activity.RESULT_OK and the code 17 inside the bundle (track map).
 */
public class FullScreenFragment extends BratadexFragment {

    /**
     * Sent to the track map inside the result bundle. ImageSlideFragment uses it as the result
     * code when the caller gives none.
     */
    static final int RESULT_CODE_DELETED = 17;

    private View view;
    private String imageUrl;
    private String imagePath;
    private Bitmap image;
    private boolean shouldLoadImageFromUrl = true;
    private String username;
    private String location;
    private String date;
    private DetachableResultReceiver receiver;
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments become an empty bundle, so every read below falls back to its default.
        args = getArguments() != null ? getArguments() : new Bundle();
        imageUrl = args.getString("imageUrl");
        // A missing or empty full-size URL falls back to the thumbnail URL.
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageUrl = args.getString("thumb");
        }
        imagePath = args.getString("imagePath");
        image = args.getParcelable("IMAGE");
        shouldLoadImageFromUrl = args.getBoolean("shouldLoadImageFromUrl", true);
        username = args.getString("username", "");
        location = args.getString("location", "");
        date = args.getString("date", "");
        receiver = args.getParcelable("receiver");
        sendScreenNameToAnalytics("Bratadex Profile - Photo Detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment comes back from the back stack.
        // Loads and listeners are therefore set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.full_screen_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_full);
            // The bitmap the caller already has shows at once. Glide then replaces it with the
            // full picture in the same view.
            if (image != null) {
                imageView.setImageBitmap(image);
            }
            // A local file wins over the URL, and it is loaded even when shouldLoadImageFromUrl is
            // false.
            final File localFile = getLocalFile(imagePath);
            if (localFile != null) {
                Glide.with(this).load(localFile).into(imageView);
            } else if (shouldLoadImageFromUrl && imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(this).load(imageUrl).into(imageView);
            }

            setInfoText(view, R.id.text_image_username, username);
            setInfoText(view, R.id.text_image_location, location);
            setInfoText(view, R.id.text_image_date, date);

            // Only the user's own photos that have not been uploaded yet are on the phone to delete.
            String loggedUser = SharedPreferencesHelper.getInstance(context).getString("username", "");
            View deleteButton = view.findViewById(R.id.button_delete_image);
            // This needs a local file and a non-empty logged-in name equal to the author. An empty
            // username never matches.
            if (localFile != null && !loggedUser.isEmpty() && loggedUser.equals(username)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(activity, imagePath, new Runnable() {
                            @Override
                            public void run() {
                                notifyDeleted();
                                popBackStack();
                            }
                        });
                    }
                });
            }
            Utils.setFontToViewOpenSansRegular(context, view);
        }
        // The title is set on every return, not only on the first build.
        activity.setTitle(R.string.SN_GALLERY_IMAGE);
        return view;
    }

    private void notifyDeleted() {
        if (receiver == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putString("Result", "OK");
        result.putString("type", "photo");
        result.putInt("ResultCode", RESULT_CODE_DELETED);
        // containsKey is used rather than a default value, so a caller's code of 0 is still sent
        // as the result code.
        if (args.containsKey("ResultCode")) {
            receiver.send(args.getInt("ResultCode"), result);
        } else {
            receiver.send(Activity.RESULT_OK, result);
        }
    }

    static void setInfoText(View view, int textId, String text) {
        TextView textView = (TextView) view.findViewById(textId);
        // Null, empty and the literal text "null" all hide the field.
        if (text != null && !text.isEmpty() && !text.equals("null")) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The local file behind a path or file Uri, or null for web addresses and missing files.
     */
    static File getLocalFile(String pathOrUri) {
        // Any address starting with "http" (http or https) is never treated as a local file.
        if (pathOrUri == null || pathOrUri.isEmpty() || pathOrUri.startsWith("http")) {
            return null;
        }
        String path = pathOrUri.startsWith("file:") ? Uri.parse(pathOrUri).getPath() : pathOrUri;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A path whose file no longer exists gives null, which hides the delete button and lets
        // the URL be loaded instead.
        return file.exists() ? file : null;
    }

    static void confirmDelete(final Activity activity, final String pathOrUri, final Runnable onDeleted) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.LAB_DELETE_PHOTO_QUESTION)
                .setPositiveButton(R.string.LAB_YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // onDeleted runs only when the file was really removed. The dialog closes
                        // either way.
                        if (deleteLocalPhoto(activity.getApplicationContext(), pathOrUri)) {
                            onDeleted.run();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.FFSU_ALERTBUTCANCEL, null)
                .show();
    }

    /**
     * Removes the photo file and its row in the geophotos queue, so it is never uploaded. The row
     * may hold the plain path or its file Uri.
     */
    static boolean deleteLocalPhoto(Context context, String pathOrUri) {
        File file = getLocalFile(pathOrUri);
        if (file == null) {
            return false;
        }
        SQLiteDatabase db = DataBaseHelperBratadexGeophotos.getInstance(context).getWritableDatabase();
        // The queue row may hold any of these three forms, so all are matched. The row goes before
        // the file, so it is removed even when the file delete then fails and false is returned.
        db.delete("geophotos", "path = ? OR path = ? OR path = ?",
                new String[]{pathOrUri, file.getAbsolutePath(), Uri.fromFile(file).toString()});
        return file.delete();
    }
}
