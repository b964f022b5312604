// Stand-in for the Android support library's SearchView: the framework's android.widget.SearchView
// under the support name (OnQueryTextListener inherited). The support widget's close button
// carries the app's id "search_close_btn", which callers look up, so the framework close button
// is given that id when the app declares it.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int appId = context.getResources().getIdentifier("search_close_btn", "id", context.getPackageName());
        View close = findViewById(com.android.internal.R.id.search_close_btn);
        if (appId != 0 && close != null) {
            close.setId(appId);
        }
    }
}
