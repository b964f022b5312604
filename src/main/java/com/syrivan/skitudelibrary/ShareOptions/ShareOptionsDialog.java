package com.syrivan.skitudelibrary.ShareOptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

import java.util.List;

/**
 * Lists the apps that can send text and shares through the chosen one. With "type" = "contacts" it
 * sends an invitation to add "username" in this app, with the link to the app in its store;
 * otherwise it shares the "url" argument. The chosen app is started for a result with the
 * "ResultCode" the caller passes.
 */
public class ShareOptionsDialog extends DialogFragment {

    /**
     * Value of the "type" argument that selects the invitation text and title.
     */
    public static final String TYPE_CONTACTS = "contacts";

    /**
     * The framework recreates the dialog with this constructor, so every input must come through
     * the arguments.
     */
    public ShareOptionsDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Without arguments, type is "", so it shares an empty "url" with result code 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String type = args.getString("type", "");
        final int resultCode = args.getInt("ResultCode", 0);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildText(activity, type, args));

        final PackageManager packageManager = activity.getPackageManager();
        // Only activities that accept ACTION_SEND with text/plain are listed.
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(shareIntent, 0);
        // labels[i] matches targets.get(i), so the clicked index maps back to its target.
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            labels[i] = targets.get(i).loadLabel(packageManager);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(type.equals(TYPE_CONTACTS) ? R.string.LAB_INVITE_FRIENDS : R.string.LAB_SHARE);
        if (targets.isEmpty()) {
            // With no targets the dialog shows a message and only the cancel button.
            builder.setMessage(R.string.rss_not_available);
        } else {
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResolveInfo target = targets.get(which);
                    // A copy per click, so the shared intent never carries a component.
                    Intent intent = new Intent(shareIntent);
                    intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                    try {
                        // Started from the activity, so the result goes to the activity's
                        // onActivityResult, not this fragment's.
                        activity.startActivityForResult(intent, resultCode);
                    } catch (ActivityNotFoundException e) {
                        // The chosen app may have gone since the list was built.
                        Toast.makeText(activity, R.string.rss_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        builder.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The invitation names the user and links to the app in its store: the "linkGooglePlay" link
     * from the app data, or the store page of this package.
     */
    private String buildText(Activity activity, String type, Bundle args) {
        if (type.equals(TYPE_CONTACTS)) {
            String storeLink = SharedPreferencesHelper.getInstance(activity.getApplicationContext()).getString("linkGooglePlay", "");
            if (storeLink.isEmpty()) {
                // Fallback when the app data has no store link.
                storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            }
            String username = args.getString("username", "");
            // The message takes username, app name and store link, in that order.
            return activity.getString(R.string.LAB_INVITE_FRIENDS_MESSAGE, username, activity.getString(R.string.app_name), storeLink);
        }
        return args.getString("url", "");
    }
}
