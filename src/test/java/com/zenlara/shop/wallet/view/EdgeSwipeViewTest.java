package com.zenlara.shop.wallet.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The edge swipe views: a quick horizontal swipe in the view's direction reaches its listener;
 * the other direction, a vertical swipe and a short move do not.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeSwipeViewTest {

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // Down, one move at the midpoint and up, all within 80 ms, so every swipe counts as quick.
        long t = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void leftEdgeViewTakesRightSwipes() {
        Context context = RuntimeEnvironment.getApplication();
        int[] calls = new int[1];
        LeftEdgeSwipeView view = new LeftEdgeSwipeView(context);
        view.setLeftEdgeSwipeViewListener(() -> calls[0]++);
        // This swipe is 290 px to the right with 10 px of drift, so it reaches the listener.
        swipe(view, 10, 200, 300, 210);
        assertEquals(1, calls[0]);
        // The three ignored swipes: the wrong direction, a mostly vertical one (390 px down
        // against 10 across), and a move of only 80 px.
        swipe(view, 300, 200, 10, 210);
        swipe(view, 100, 10, 110, 400);
        swipe(view, 10, 200, 90, 200);
        assertEquals(1, calls[0]);
    }

    @Test
    public void rightEdgeViewTakesLeftSwipes() {
        Context context = RuntimeEnvironment.getApplication();
        int[] calls = new int[1];
        RightEdgeSwipeView view = new RightEdgeSwipeView(context);
        view.setRightEdgeSwipeViewListener(() -> calls[0]++);
        // This is the mirror case. Only the leftward swipe counts; rightward and upward swipes do
        // not.
        swipe(view, 300, 200, 10, 210);
        assertEquals(1, calls[0]);
        swipe(view, 10, 200, 300, 210);
        swipe(view, 100, 400, 110, 10);
        assertEquals(1, calls[0]);
    }
}
