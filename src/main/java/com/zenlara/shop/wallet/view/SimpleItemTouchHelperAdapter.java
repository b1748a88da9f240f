/*
 * Callbacks through which list data applies drag moves and swipe removals.
 */
package com.zenlara.shop.wallet.view;

public interface SimpleItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
