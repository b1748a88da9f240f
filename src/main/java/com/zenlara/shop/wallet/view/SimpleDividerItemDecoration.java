/*
 * Draws the theme's list divider under each visible RecyclerView row. getItemOffsets adds the
 * divider height below every item and onDraw paints it in that gap, inset by the list's horizontal
 * padding.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // Index 0 of the typed array is ATTRS[0], the theme's listDivider; recycle frees the array
        // once the drawable is read.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        mDivider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        drawVertical(canvas, recyclerView);
    }

    public void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        int paddingLeft = recyclerView.getPaddingLeft();
        // Right edge of the divider: list width minus right padding.
        int paddingRight = recyclerView.getWidth() - recyclerView.getPaddingRight();

        final int childCount = recyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = recyclerView.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the row's bottom margin: bottom 200, margin 8, height 2 gives bounds
            // 208 to 210.
            final int top   = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(paddingLeft, top, paddingRight, bottom );
            mDivider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves room below each item so the next row does not cover the divider.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    private static final int[] ATTRS = new int[]{
        android.R.attr.listDivider
    };
}
