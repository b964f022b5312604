// Stand-in for the Android support library's CoordinatorLayout: a FrameLayout whose children may
// carry a Behavior, named in a layout by the layout_behavior attribute or set on their
// LayoutParams. Nested scrolls of a descendant are offered to each child's Behavior
// (onStartNestedScroll) and, when it takes them, reported to it (onNestedScroll).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class CoordinatorLayout extends FrameLayout {
    private final Set<View> acceptedNestedScroll = new HashSet<>();

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        acceptedNestedScroll.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Behavior behavior = behaviorOf(view);
            if (behavior != null && behavior.onStartNestedScroll(this, view, child, target, nestedScrollAxes)) {
                acceptedNestedScroll.add(view);
            }
        }
        return !acceptedNestedScroll.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Behavior behavior = behaviorOf(view);
            if (behavior != null && acceptedNestedScroll.contains(view)) {
                behavior.onNestedScroll(this, view, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        // This only forgets which children accepted the scroll, unlike the library, which also
        // calls onStopNestedScroll on each accepting Behavior, a callback this Behavior does not
        // have.
        super.onStopNestedScroll(target);
        acceptedNestedScroll.clear();
    }

    private static Behavior<?> behaviorOf(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A child whose class carries the library's @DefaultBehavior annotation gets no Behavior
        // here unless one is set or named in the layout; the library's CoordinatorLayout creates
        // one from that annotation.
        return lp instanceof LayoutParams ? ((LayoutParams) lp).getBehavior() : null;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior<?> behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            if (attrs == null) {
                return;
            }
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layout_behavior".equals(attrs.getAttributeName(i))) {
                    behavior = parseBehavior(context, attrs, attrs.getAttributeValue(i));
                }
            }
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public Behavior getBehavior() {
            return behavior;
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }

        /** A class name, or one starting with '.' below the app's package; made with (Context, AttributeSet). */
        private static Behavior<?> parseBehavior(Context context, AttributeSet attrs, String name) {
            if (name == null || name.isEmpty()) {
                return null;
            }
            // A name with neither a leading '.' nor any package is used as it is, unlike the
            // library, which puts CoordinatorLayout's own package in front of such a name.
            String className = name.startsWith(".") ? context.getPackageName() + name : name;
            try {
                return (Behavior<?>) Class.forName(className, true, context.getClassLoader())
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not inflate Behavior subclass " + className, e);
            }
        }
    }

    /** What a child does when a descendant of the layout scrolls; by default nothing. */
    public abstract static class Behavior<V extends View> {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                View directTargetChild, View target, int nestedScrollAxes) {
            return false;
        }

        public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target,
                int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        }
    }
}
