/*
 * Computes each cell's offsets from its adapter position and column. Each column gets a share of
 * hSpacing on the left and right, sized so every cell loses the same width. vSpacing is added
 * above or below rows depending on includeEdge.
 */
package com.wa.sdk.wa;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: hSpacing between columns, vSpacing between rows, and
 * the same gaps around the grid when includeEdge is set.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int hSpacing;
    private final int vSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int hSpacing, int vSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and hSpacing 30: columns get left/right 30/10, 20/20 and
            // 10/30. Neighbouring gaps add up to 30, and each cell loses 40.
            outRect.left = hSpacing - column * hSpacing / spanCount;
            outRect.right = (column + 1) * hSpacing / spanCount;
            if (position < spanCount) {
                // Only the first row gets top space; every row gets bottom space, giving an outer
                // edge at the top and bottom.
                outRect.top = vSpacing;
            }
            outRect.bottom = vSpacing;
        } else {
            // Example with spanCount 3 and hSpacing 30: 0/20, 10/10 and 20/0. The outer edges stay
            // flush, and each cell loses 20.
            outRect.left = column * hSpacing / spanCount;
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = vSpacing;
            }
        }
    }
}
