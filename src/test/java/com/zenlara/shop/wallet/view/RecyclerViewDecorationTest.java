package com.zenlara.shop.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The RecyclerView parts: FastScrollRecyclerView and its index decoration, SimpleDividerItemDecoration,
 * and SimpleItemTouchHelperCallback under an ItemTouchHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewDecorationTest {

    /** Rows of 50 px; records moves and dismissals as a list adapter would get them. */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements SimpleItemTouchHelperAdapter {
        final List<String> mCalls = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

        @Override
        public int getItemCount() {
            // 40 rows × 50 px = 2000 px, four times the 500 px view. Row 30 is the last row that
            // can sit fully at the top: 30 × 50 + 500 = 2000.
            return 40;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            mCalls.add("move " + fromPosition + " " + toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            mCalls.add("dismiss " + position);
        }
    }

    /** A canvas that records the texts and rectangles drawn on it. */
    private static class Recorder extends Canvas {
        final List<String> mTexts = new ArrayList<>();
        final List<RectF> mRects = new ArrayList<>();
        final List<Integer> mColors = new ArrayList<>();

        Recorder() {
            // The bitmap matches the 400 × 500 size the views are laid out at.
            super(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            mTexts.add(text);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            mRects.add(new RectF(rect));
            mColors.add(paint.getColor());
        }

        @Override
        public void drawRect(Rect rect, Paint paint) {
            // The Rect overload forwards here so that both forms of drawRect are recorded.
            drawRect(new RectF(rect), paint);
        }
    }

    private AppCompatActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(AppCompatActivity.class);
    }

    private static <T extends RecyclerView> T laidOut(T view, Rows rows) {
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setAdapter(rows);
        return layOut(view);
    }

    /**
     * This is called again after a touch so that a requested scroll is applied before positions
     * are read.
     */
    private static <T extends RecyclerView> T layOut(T view) {
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 500);
        return view;
    }

    private static void touch(View view, float x, float y, int... actions) {
        for (int action : actions) {
            // Times are all 0; only the action and position matter to the views.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    @Test
    public void indexTouchScrollsToSection() {
        FastScrollRecyclerView view = new FastScrollRecyclerView(mActivity);
        LinkedHashMap<String, Integer> index = new LinkedHashMap<>();
        // Keys are drawn in upper case, in insertion order, and each maps to its section's first
        // row.
        index.put("a", 0);
        index.put("m", 12);
        index.put("z", 30);
        view.setIndex(index);
        view.addItemDecoration(new FastScrollRecyclerViewItemDecoration(mActivity));
        laidOut(view, new Rows());
        Recorder canvas = new Recorder();
        view.draw(canvas);
        assertEquals(Arrays.asList("A", "M", "Z"), canvas.mTexts);

        // The strip is 20 px wide at the right edge, its 3 cells of 20 px centred: y 220 to 280.
        touch(view, 390, 250, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        layOut(view);
        LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
        // y 250 falls in the middle cell, "m", so row 12 moves to the top.
        assertEquals(12, manager.findFirstCompletelyVisibleItemPosition());
        // y 279 is the last pixel of the third cell, "z", which maps to row 30.
        touch(view, 390, 279, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        layOut(view);
        assertEquals(30, manager.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void dividerUnderEachRow() {
        RecyclerView view = new RecyclerView(mActivity);
        // With 10 px padding on the left and 20 px on the right, dividers span x 10 to 380.
        view.setPadding(10, 0, 20, 0);
        view.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        laidOut(view, new Rows());
        // Each divider is 1 px under its row and pushes the next row down. Row 1 starts at 51, and
        // its divider runs from 101 to 102.
        assertEquals(51, view.getChildAt(1).getTop());
        Recorder canvas = new Recorder();
        view.draw(canvas);
        assertTrue(canvas.mRects.contains(new RectF(10, 50, 380, 51)));
        assertTrue(canvas.mRects.contains(new RectF(10, 101, 380, 102)));
    }

    @Test
    public void swipedRowIsDismissed() {
        Rows rows = new Rows();
        RecyclerView view = new RecyclerView(mActivity);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(rows);
        new ItemTouchHelper(callback).attachToRecyclerView(view);
        laidOut(view, rows);
        // The view is attached and the looper idled, so the touch helper is ready before any
        // touch.
        mActivity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        // The touch goes down on row 1 (y 75 lies in 50 to 100), then moves left 40 px at a time
        // from 330 to 50.
        touch(view, 350, 75, MotionEvent.ACTION_DOWN);
        for (int x = 330; x >= 50; x -= 40) {
            touch(view, x, 75, MotionEvent.ACTION_MOVE);
        }
        Recorder canvas = new Recorder();
        view.draw(canvas);
        // In the middle of the swipe the callback draws "削除" over a red background, 0xFFF44336.
        assertTrue(canvas.mTexts.contains("削除"));
        assertTrue(canvas.mColors.contains(0xFFF44336));
        touch(view, 50, 75, MotionEvent.ACTION_UP);
        // The swipe-out animation runs on the looper. Idling 2 s lets it finish, so only a dismiss
        // of row 1 is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList("dismiss 1"), rows.mCalls);
    }
}
