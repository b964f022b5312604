// Stand-in for the Android support library's CustomTabsIntent: an ACTION_VIEW intent for the URL
// carrying the custom-tab extras (toolbar colour, title, share item, animations) that a browser
// may honour; launchUrl starts it.
package android.support.customtabs;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
    public static final String EXTRA_TITLE_VISIBILITY_STATE = "android.support.customtabs.extra.TITLE_VISIBILITY";
    public static final String EXTRA_DEFAULT_SHARE_MENU_ITEM = "android.support.customtabs.extra.SHARE_MENU_ITEM";
    public static final String EXTRA_EXIT_ANIMATION_BUNDLE = "android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE";
    public static final int NO_TITLE = 0;
    public static final int SHOW_PAGE_TITLE = 1;

    public final Intent intent;
    public final Bundle startAnimationBundle;

    CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        // This adds FLAG_ACTIVITY_NEW_TASK for a non-Activity context, unlike the library's
        // launchUrl, which adds no flags and leaves that flag to the caller.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, startAnimationBundle);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);
        private Bundle startAnimationBundle;

        public Builder() {
            intent.putExtra(EXTRA_SESSION, (Bundle) null);
        }

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra(EXTRA_TITLE_VISIBILITY_STATE, showTitle ? SHOW_PAGE_TITLE : NO_TITLE);
            return this;
        }

        public Builder addDefaultShareMenuItem() {
            intent.putExtra(EXTRA_DEFAULT_SHARE_MENU_ITEM, true);
            return this;
        }

        public Builder setStartAnimations(Context context, int enterResId, int exitResId) {
            startAnimationBundle = ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle();
            return this;
        }

        public Builder setExitAnimations(Context context, int enterResId, int exitResId) {
            intent.putExtra(EXTRA_EXIT_ANIMATION_BUNDLE,
                    ActivityOptions.makeCustomAnimation(context, enterResId, exitResId).toBundle());
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent, startAnimationBundle);
        }
    }
}
