/*
 * Mirror of LeftEdgeSwipeView: a FrameLayout that reports a fast, mostly horizontal leftward fling
 * to its listener. All touches go to a GestureDetector, and onFling decides from the start and end
 * events and the fling speed.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlara.shop.wallet.R;

/***
 * LeftEdgeSwipeViewの逆向き版。左方向へのスワイプを監視し、リスナーに通知する
 */
public class RightEdgeSwipeView extends FrameLayout {
    public static interface RightEdgeSwipeViewListener {
        void onRightEdgeSwipeViewSwipe();
    }
    private RightEdgeSwipeViewListener mListener;

    public void setRightEdgeSwipeViewListener(RightEdgeSwipeViewListener l) {
        mListener = l;
    }

    private GestureDetector mGestureDetector;

    /**
     * Constructors chain down to the three-argument one, which sets up the detector, so any
     * inflation path gets swipe detection.
     */
    public RightEdgeSwipeView(Context context) {
        this(context, null);
        Log.v("xxx_xxx", "RightEdgeSwipView(Context)");
    }

    public RightEdgeSwipeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.right_edge_swipe_view);
        Log.v("xxx_xxx", "RightEdgeSwipView(Context, AttributeSet)");
    }

    public RightEdgeSwipeView(Context context, AttributeSet attributeSet, int res) {
        super(context, attributeSet, res);
        Log.v("xxx_xxx", "RightEdgeSwipView(Context, AttributeSet, int)");
        // Built here rather than at the field, after the onGestureListener field initializer has
        // run.
        mGestureDetector = new GestureDetector(context, onGestureListener);
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v("xxx_xxx", "onTouch");
                // Returning true keeps ACTION_DOWN, without which the detector never sees the
                // fling.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v("xxx_xxx", "onFling(velocity: (" + velocityX + ", " + velocityY + "))");
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A fling counts as horizontal only when its X travel beats its Y travel; a
                // 45-degree fling falls to the vertical branch.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Distances in pixels, speed in pixels per second; each must exceed 100.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Rightward flings are ignored; only a negative diffX notifies, e.g. end X
                        // 200 from start X 500 gives -300.
                        if (diffX > 0) {
                        } else {
                            if (mListener != null) {
                                mListener.onRightEdgeSwipeViewSwipe();
                            }
                            result = true;
                        }
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Vertical flings pass the checks but do nothing and return false.
                    if (diffY > 0) {
                    } else {
                    }
                }
            } catch (Exception exception) {
                // An exception is printed and the fling reported as unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    };
}
