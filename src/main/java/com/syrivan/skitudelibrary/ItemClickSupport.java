/*
 * Keeps one helper per RecyclerView in a weak-keyed map. The helper puts one shared click listener
 * and one shared long-click listener on each child view as it attaches, and on the children
 * already attached whenever a listener is set. Each listener turns the child view into its adapter
 * position at the moment of the click and drops positions below zero.
 */
package com.syrivan.skitudelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds item click and long-click listeners to a RecyclerView, which has none of its own. Each
 * RecyclerView gets one instance: addTo returns the same one on later calls, so a click listener
 * and a long-click listener can be set through two calls. A long-click listener that returns
 * false lets the click follow.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Keyed by RecyclerView with weak keys; every access goes through the synchronized addTo.
     */
    private static final Map<RecyclerView, ItemClickSupport> INSTANCES = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * One listener instance serves every child; the position is looked up on each click, so it
     * follows items that have moved.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // A null listener or NO_POSITION (-1), which RecyclerView reports for a view being
            // removed or not laid out, drops the click.
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemLongClickListener != null && position >= 0) {
                return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
            }
            // With no long-click listener or no position the press is not consumed.
            return false;
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Children attaching later get only the listeners already set; the setters below cover the
        // children already on screen.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onItemClickListener != null) {
                    view.setOnClickListener(onClickListener);
                }
                if (onItemLongClickListener != null) {
                    view.setOnLongClickListener(onLongClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Synchronized so that two threads cannot create two helpers for the same RecyclerView.
     */
    public static synchronized ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = INSTANCES.get(view);
        if (support == null) {
            support = new ItemClickSupport(view);
            INSTANCES.put(view, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Children attached before this call missed the attach callback for this listener, so they
        // are wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Both setters return this, so
     * addTo(rv).setOnItemClickListener(a).setOnItemLongClickListener(b) works as one chain.
     */
    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnLongClickListener(onLongClickListener);
        }
        return this;
    }
}
