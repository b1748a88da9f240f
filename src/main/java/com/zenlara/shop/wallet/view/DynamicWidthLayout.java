/*
 * A FrameLayout whose width is derived from its measured height multiplied by an aspect ratio read
 * from the DynamicWidthLayout styleable attributes, so the layout widens as it gets taller. The
 * ratio is read once at construction; the one-argument constructor leaves it at 0, which measures
 * the layout with zero width.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlara.shop.wallet.R;

public class DynamicWidthLayout extends FrameLayout {

    private float mAspectRatio;

    public DynamicWidthLayout(Context context) {
        super(context);
    }

    public DynamicWidthLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DynamicWidthLayout, 0, 0);
        try {
            // Index 0 is the first attribute of the styleable; a missing value falls back to 0 and
            // a negative one is raised to 0 below. recycle sits in finally so the TypedArray is
            // released even if reading fails.
            mAspectRatio = a.getFloat(0, 0);
        } finally {
            a.recycle();
        }

        if (mAspectRatio < 0) {
            mAspectRatio = 0;
        }
    }

    public DynamicWidthLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DynamicWidthLayout, 0, 0);
        try {
            mAspectRatio = a.getFloat(0, 0);
        } finally {
            a.recycle();
        }

        if (mAspectRatio < 0) {
            mAspectRatio = 0;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The product is truncated: a height of 300 px with ratio 1.5 gives 450 px, and with ratio
        // 0.333 gives 99 px.
        int width = (int) (height * mAspectRatio);

        setMeasuredDimension(width, height);

        // Children get the computed width as an exact size, so the superclass keeps it; the height
        // keeps the parent's measure mode.
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
