/*
 * A RecyclerView with a vertical letter index strip along its right edge: setIndex supplies an
 * ordered map from section label to adapter position, and the next draw turns it into the sections
 * array and the strip's pixel geometry. Touches inside the strip are intercepted, converted to a
 * section by their height, and scroll the list so that section's item comes into view. The
 * geometry and sections are public fields read by FastScrollRecyclerViewItemDecoration to paint
 * the labels. setIndex must be called before the first draw, because setupIndex reads indexMap.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Each strip cell is 20 by 20 dp with 12 dp text; setupIndex converts these to pixels with the
     * display density.
     */
    private static int indexWidth = 20;        // Widthをdpで設定
    private static int indexHeight = 20;    // Heightをdpで設定
    private static int indexTextSize = 12;    // TextSizeをdpで設定

    /**
     * The map's insertion order decides the top-to-bottom order of the labels.
     */
    private LinkedHashMap<String, Integer> indexMap;
    private Context context;

    // 初回描画時にインデックスをセットアップ済みかどうか
    private boolean isReady = false;

    /**
     * Filled by setupIndex: sx is the strip's left edge and sy its top edge, chosen so the strip
     * is vertically centred.
     */
    public float scaledWidth, scaledHeight, scaledTextSize;
    public String[] sections;
    public float sx, sy;

    public FastScrollRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Setup is deferred to drawing because getWidth and getHeight are still zero before the
        // view has been laid out.
        if (!isReady) {
            setupIndex();
        }

        super.onDraw(canvas);
    }

    public void setIndex(LinkedHashMap<String, Integer> indexList) {
        indexMap = indexList;
        // The sections and strip are built again from the new map at the next draw.
        isReady = false;
    }

    // Indexのセットアップ。
    private void setupIndex() {

        // indexList is used only for its size; the loop below copies the keys in the same map
        // order.
        ArrayList<String> indexList = new ArrayList<>(indexMap.keySet());

        // 呼び出す場所で初期化してないので宣言してから使う
        sections = new String[indexList.size()];

        int listSize = 0;

        for (String key : indexMap.keySet()) {
            // キーを配列に変換する
            sections[listSize++] = key;
        }

        //Convert indexHeight, indexWidth, indexTextSize from dp to px
        scaledWidth = indexWidth * context.getResources().getDisplayMetrics().density;
        scaledHeight = indexHeight * context.getResources().getDisplayMetrics().density;
        scaledTextSize = indexTextSize * context.getResources().getDisplayMetrics().density;

        sx = getWidth() - getPaddingRight() - scaledWidth;
        // With a 720 by 1000 px view, no right padding, density 2 (40 px cells) and 10 sections,
        // the strip is 400 px tall, sx = 720 - 40 = 680 and sy = (1000 - 400) / 2 = 300.
        sy = (float) ((getHeight() - scaledHeight * sections.length) / 2.0);

        isReady = true;
    }

    /**
     * インデックス領域内のタッチイベントを横取りし、
     * RecyclerView#onTouchEvent(MotionEvent e) で処理させる
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        float x = e.getX();
        float y = e.getY();

        // The hit area starts one cell width left of the strip and has no right bound; with sx 680
        // and 40 px cells any x from 640 counts.
        if (x < sx - scaledWidth || y < sy || y > sy + (scaledHeight * (sections.length))) {
            return super.onInterceptTouchEvent(e);
        }

        // インデックス領域内のタッチは
        // RecyclerView#onTouchEvent(MotionEvent e)で拾う
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        float x = e.getX();
        float y = e.getY();

        if (x < sx - scaledWidth || y < sy || y > sy + (scaledHeight * (sections.length))) {
            //Touch has left index area
            return super.onTouchEvent(e);
        }

        // All three actions scroll, so tapping, dragging and lifting over the strip each jump to
        // the section under the finger, and the event still reaches RecyclerView's handling
        // afterwards.
        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:
                scrollTo(getSectionPosition(getIndexPosition(x, y)));
                break;

            case MotionEvent.ACTION_MOVE:
                scrollTo(getSectionPosition(getIndexPosition(x, y)));
                break;

            case MotionEvent.ACTION_UP:
                scrollTo(getSectionPosition(getIndexPosition(x, y)));
                break;
        }

        return super.onTouchEvent(e);
    }

    // タッチ位置に対応するインデックス位置を取得する
    private int getIndexPosition(float x, float y) {

        // sy is already the strip's top in view coordinates, so no padding is subtracted.
        int index = (int) Math.floor((y - sy) / (scaledHeight));

        // Clamping maps touches at either end to the first or last section; with sy 300 and 40 px
        // cells, y = 385 gives floor(85 / 40) = 2, the third section.
        if (index < 0) {
            index = 0;
        } else if (index >= sections.length) {
            index = sections.length - 1;
        }

        return index;
    }

    // 取得したインデックスに対応するスクロール位置を返却する
    private int getSectionPosition(int index) {

        String section = sections[index];
        int position = 0;

        // The position is whatever the map holds for that label; a label absent from the map gives
        // 0.
        if (indexMap.containsKey(section)) {
            position = indexMap.get(section);
        }

        return position;
    }

    private void scrollTo(final int position) {

        // Only a negative position stored in the map reaches this early return.
        if (position < 0) {
            return; //not on any section
        }

        boolean isLinearLayoutManager = getLayoutManager() instanceof LinearLayoutManager;

        // With a LinearLayoutManager, offset 0 puts the section's item at the top; other managers
        // only scroll until the item is visible.
        if (isLinearLayoutManager) {

            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);

        } else {

            scrollToPosition(position);
        }

        // invalidate requests a redraw so the strip is painted again over the moved content.
        invalidate();
    }
}
