package com.zenlara.shop.wallet.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import com.zenlara.shop.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DynamicWidthLayout: the width is the height times the aspect ratio, children get that width,
 * and a negative ratio gives no width.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicWidthLayoutTest {

    private static DynamicWidthLayout measured(Activity activity, String ratio, View child) {
        DynamicWidthLayout layout = new DynamicWidthLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatio, ratio).build());
        layout.addView(child);
        // Width may go up to 1000 and height is fixed at 200, so ratio 1.5 gives 200 × 1.5 = 300,
        // within the limit.
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        return layout;
    }

    @Test
    public void widthFollowsHeight() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View child = new View(activity);
        DynamicWidthLayout layout = measured(activity, "1.5", child);
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(200, layout.getMeasuredHeight());
        // The child is measured at the width the layout took.
        assertEquals(300, child.getMeasuredWidth());

        // A ratio of -2 gives width 0, not a negative size.
        assertEquals(0, measured(activity, "-2", new View(activity)).getMeasuredWidth());
    }
}
