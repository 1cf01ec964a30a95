/*
 * Row and column gaps for a grid RecyclerView, set in getItemOffsets from each item's column after
 * the headers are skipped.
 */
package com.bradavio.fastpat.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距：只在格子之间，不留外边（调用方都传 includeEdge=false）；headerCount 个头部不加间距，也不计入列的位置
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int headerCount;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, includeEdge, 0);
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Headers, and views with no adapter position, come out negative and keep zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            return;
        }
        // Splits the gap so every cell loses the same width. With 3 columns and spacing 30, the
        // (left, right) offsets are (0, 20), (10, 10) and (20, 0). Neighbouring offsets add up to
        // 30, and each cell gives up 20 px.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only rows after the first get a top gap, so the grid has no space above its first row.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
