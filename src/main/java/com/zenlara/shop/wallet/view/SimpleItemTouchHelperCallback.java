/*
 * ItemTouchHelper callback that forwards drag moves and swipes to a SimpleItemTouchHelperAdapter,
 * and paints a red strip with a "削除" label behind a row while it is swiped. Long-press drag, swipe
 * and the allowed directions come from the constructor, and swipe can be toggled later with
 * setSwipe.
 */
package com.zenlara.shop.wallet.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.zenlara.shop.wallet.utility.ViewUtil;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final SimpleItemTouchHelperAdapter mAdapter;
    /**
     * Replaced on every swipe frame in onChildDraw.
     */
    private ColorDrawable background;
    private int backgroundColor = Color.parseColor("#f44336");
    private int textColor = Color.parseColor("#FFFFFF");
    /**
     * Converted to pixels once when the callback is created.
     */
    private int textSize = ViewUtil.dpToPx(16);
    private int textWidth = 1;
    private int rightMargin = ViewUtil.dpToPx(12);

    private boolean enabledLongPress = true;
    private boolean enabledSwipe = true;

    /**
     * Drag and swipe direction bits, passed unchanged to makeMovementFlags for every row.
     */
    int dragFlags = 0x0000003;
    int swipeFlags = 0x0000030;

    public SimpleItemTouchHelperCallback(SimpleItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public SimpleItemTouchHelperCallback(SimpleItemTouchHelperAdapter adapter, boolean longPress, boolean swipe, int direct, int swipeDirect) {
        mAdapter = adapter;
        enabledLongPress = longPress;
        enabledSwipe = swipe;
        dragFlags = direct;
        swipeFlags = swipeDirect;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabledLongPress;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return enabledSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returns true whatever the adapter answers, so ItemTouchHelper treats each move as done.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter must drop the row here; ItemTouchHelper only animates it away.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {

        View view = viewHolder.itemView;

        // The background and the delete label belong to a swipe, not to a drag.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // draw red background behind the swiped item
        int height = view.getBottom() - view.getTop();
        background = new ColorDrawable();
        background.setColor(backgroundColor);
        if (dX > 0) {
            // A swipe to the right reveals the area on the left.
            background.setBounds(view.getLeft(), view.getTop(), view.getLeft() + (int) dX, view.getBottom());
        } else {
            // Leftward swipe: the strip fills the space uncovered at the right, e.g. right 1080,
            // dX -300 gives 780 to 1080.
            background.setBounds(view.getRight() + (int) dX, view.getTop(), view.getRight(), view.getBottom());
        }
        background.draw(c);

        // The label sits two text sizes plus the margin from the right edge, on both swipe sides.
        int left = view.getRight() - (2 * textSize + rightMargin);
        // Baseline is a quarter text size below the row's middle, roughly centering the glyphs.
        int top = view.getTop() + height / 2 + textSize / 4;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(textWidth);
        paint.setColor(textColor);

        c.drawText("削除", left, top, paint);

        // Called last so the row, translated by dX, is drawn over the strip and label.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Takes effect the next time ItemTouchHelper checks isItemViewSwipeEnabled.
     */
    public void setSwipe(boolean enabled) {
        enabledSwipe = enabled;
    }
}
