// Stand-in for the Android support library's ShareActionProvider: the framework's
// android.widget.ShareActionProvider under the support name.
package android.support.v7.widget;

import android.content.Context;

public class ShareActionProvider extends android.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }
}
