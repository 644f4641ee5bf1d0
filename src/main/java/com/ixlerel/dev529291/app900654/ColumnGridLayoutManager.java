package com.ixlerel.dev529291.app900654;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * On tablets, picks the span count whose column width comes closest to the screen width divided by
 * the requested columns. Other devices keep the requested count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    /**
     * The requested column count, which each computation starts from.
     */
    protected final int columns;
    /**
     * Weak reference to the attached RecyclerView, used to measure its width.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    /**
     * @param columns span count.
     */
    public ColumnGridLayoutManager(Context context, int columns) {
        super(context, columns);
        this.columns = columns;
    }

    /**
     * Computes span count for RecyclerView. This method is called from
     * {@link ColumnGridLayoutManager#onAttachedToWindow(RecyclerView)} and once the
     * RecyclerView has been laid out.
     *
     * @param columns span count.
     * @return span count.
     */
    protected final int computeSpanCount(int columns) {
        RecyclerView recycler = recyclerRef.get();
        if (recycler == null) {
            return columns;
        }
        // A width of 0 means the view has not been laid out yet; the listener recomputes once
        // layout happens.
        if (recycler.getWidth() == 0) {
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new RecyclerLayoutListener(recycler));
            return columns;
        }
        final Context context = recycler.getContext();
        final int spanCount;
        if (ScreenUtils.isTablet(context)) {
            final int containerWidth = recycler.getWidth();
            // columns must be above 0, or this divides by zero.
            final int defaultColumnWidth = ScreenUtils.getScreenWidth(context) / columns;
            int bestSpanCount = columns;
            int lastDiff = Integer.MAX_VALUE;
            int bestDiff = lastDiff;
            // Try up to 9 column counts, starting at the requested one
            for (int n = 0; n < 9; n++) {
                int columnsCount = columns + n;
                // Example: screen 1200 and 3 columns give a target of 400. A container of 1600
                // gives diffs 133, 0 and 80 for 3, 4 and 5 columns. 80 is larger than 0, so 4 is
                // returned.
                int diff = Math.abs(containerWidth / columnsCount - defaultColumnWidth);

                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestSpanCount = columnsCount;
                } else {
                    // Stop once the difference starts growing again
                    if (diff > lastDiff) {
                        return bestSpanCount;
                    }
                }
                lastDiff = diff;
            }
            spanCount = bestSpanCount;
        } else {
            recycler.getWidth();
            spanCount = columns;
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerRef = new WeakReference<>(view);

        setSpanCount(computeSpanCount(columns));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        // With the reference cleared, computeSpanCount returns its argument unchanged.
        recyclerRef = new WeakReference<>(null);
    }

    /**
     * Set span count for GridLayoutManager.
     *
     * @param spanCount span count.
     */
    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Used to calculate span count once RecyclerView gets laid out.
     */
    protected final class RecyclerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        /**
         * Creates global layout listener to calculate span count.
         *
         * @param recyclerView recycler view.
         */
        public RecyclerLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Removed first so the listener runs only once. If the width is still 0,
            // computeSpanCount registers a new one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Assumes the RecyclerView still uses a GridLayoutManager; otherwise the cast throws.
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanCount(computeSpanCount(columns));
        }
    }
}
