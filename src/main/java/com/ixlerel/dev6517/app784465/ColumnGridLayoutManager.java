/*
 * Adapts a grid's column count to the width of the RecyclerView it is attached to. On attach it
 * computes a span count from the current width. If the view has no width yet, a one-shot global
 * layout listener repeats the computation after the first layout. The view is held only weakly and
 * cleared on detach, so the manager does not keep a detached view alive.
 */
package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int spanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    /**
     * Tries span counts from the given value up to eight more, keeps the one whose column width is
     * closest to the preferred width, and stops once the difference starts growing. Example: width
     * 1000, preferred 200, start 2 gives differences 300, 133, 50, 0, then 34 for 6 spans, so the
     * loop stops and returns 5. Division is integer division.
     */
    protected final int calculateSpanCount(int spanCount) {
        final RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        if (recyclerView.getWidth() == 0) {
            // no width available yet - will be set in OnGlobalLayout callback
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return spanCount;
        }
        final Context ctx = recyclerView.getContext();
        if (DisplayHelper.isAdaptiveColumns(ctx)) {
            // pick the span count whose column width is closest to the preferred width
            int columnWidth = DisplayHelper.getColumnWidth(ctx);
            int final_spans = spanCount;
            int new_spans;
            int new_diff;
            int old_diff = Integer.MAX_VALUE;
            int min_diff = Integer.MAX_VALUE;
            for (int i = 0; i < 9; i++) {
                new_spans = spanCount + i;
                new_diff = Math.abs(recyclerView.getWidth() / new_spans - columnWidth);
                if (new_diff < min_diff) {
                    final_spans = new_spans;
                    min_diff = new_diff;
                } else if (new_diff > old_diff) {
                    // we are past the optimum
                    break;
                }
                old_diff = new_diff;
            }
            spanCount = final_spans;
        } else {
            recyclerView.getWidth();
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // Starts from the count that setSpanCount last stored, so the search only looks upward
        // from it.
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        // Mirrors the superclass count so that calculateSpanCount and the listener read the value
        // that was last applied.
        this.spanCount = spanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final RecyclerView recyclerView;

        public SpanUpdateListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // runs once, after the first layout provides a width
            View v = this.recyclerView;
            // Before API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < 16) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            //noinspection ConstantConditions
            final GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            // Recomputes with the now-known width, provided the manager is still attached and its
            // view reference is set.
            layoutManager.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
