// Stand-in for the Android support library's RecyclerView: the framework's own copy,
// com.android.internal.widget.RecyclerView, under the support name; Adapter, LayoutManager, State
// and the other nested types are inherited from it. ViewHolder, ItemDecoration and
// OnScrollListener are re-declared here so that code naming them through this class (an import
// of RecyclerView.ViewHolder; callbacks taking this RecyclerView) works; each extends the
// framework type and hands the framework's calls on.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class ViewHolder extends com.android.internal.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class ItemDecoration extends com.android.internal.widget.RecyclerView.ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        @Override
        public final void onDraw(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
            // The cast throws ClassCastException when this decoration is added to a framework
            // RecyclerView that is not this subclass; the support class makes no cast.
            onDraw(c, (RecyclerView) parent, state);
        }

        @Override
        public final void onDrawOver(Canvas c, com.android.internal.widget.RecyclerView parent, State state) {
            onDrawOver(c, (RecyclerView) parent, state);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view,
                com.android.internal.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }
    }

    public abstract static class OnScrollListener extends com.android.internal.widget.RecyclerView.OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public final void onScrollStateChanged(com.android.internal.widget.RecyclerView recyclerView, int newState) {
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public final void onScrolled(com.android.internal.widget.RecyclerView recyclerView, int dx, int dy) {
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }
    }
}
