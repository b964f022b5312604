/*
 * Window and launch helpers for the welcome flow: status-bar styling applied only on platform
 * versions that support each call, and the step that leaves the welcome flow for the main
 * activity. openApp relies on Utils.goToMainActivity to resolve the main activity from resources.
 */
package com.syrivan.skitudelibrary.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;

/*
* Methods to deal with NewWelcome activity logic
*/


public class UtilsNewWelcome {

    public static void setStatusBarDrawable(Activity activity, int drawableId) {

        // From Lollipop on, the status bar is made transparent and the window background set to
        // the drawable, so the image shows behind the status bar; earlier versions are left as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            ContextCompat.getDrawable(activity, drawableId);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent));

            window.setBackgroundDrawableResource(drawableId);
        }
    }

    public static void changeStatusBarIconsColor(Activity activity, boolean p_isDarkIcons) {
        // setSystemUiVisibility replaces every flag at once, so dark icons set only the
        // light-status-bar flag and false clears all flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            if (p_isDarkIcons) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                decor.setSystemUiVisibility(0);
            }
        }
    }

    public static void openApp(Activity ctx, Context newContext) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isContentLocal", true);
        bundle.putBoolean("isProfileView", true);
        // The main activity gets both flags as extras; finishAffinity then closes this activity
        // and those below it with the same affinity, so back does not return to the welcome flow.
        // Metadata is loaded next, and the usage-conditions screen, when required, is started last
        // so it opens over the main activity.
        Intent intent = Utils.goToMainActivity(ctx, newContext.getResources());
        intent.putExtras(bundle);
        ctx.startActivity(intent);
        ctx.finishAffinity();
        DataBaseHelperAppData.getInstance(newContext).getMetadataInfo(newContext);
        if(Globalvariables.isMustShowBratadexUsageConditions())
            ctx.startActivity(new Intent(ctx, UsageConditionsBratadexActivity.class));
    }
}
