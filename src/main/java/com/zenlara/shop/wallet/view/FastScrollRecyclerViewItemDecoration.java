/*
 * Paints the fast-scroll index labels over a FastScrollRecyclerView, reading the strip geometry
 * and section labels the view computed in its own setup. It may only be added to a
 * FastScrollRecyclerView, since onDrawOver casts its parent to that type. Text colour and alpha
 * default to black and 200 of 255 unless a constructor is given them.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int textColor = Color.BLACK;
    private int textAlpha = 200;

    public FastScrollRecyclerViewItemDecoration(Context context) {

        this.context = context;
        textColor = Color.BLACK;
        textAlpha = 200;
    }

    public FastScrollRecyclerViewItemDecoration(Context context, int textColor) {

        this.context = context;
        this.textColor = textColor;
        textAlpha = 200;
    }

    public FastScrollRecyclerViewItemDecoration(Context context, int textColor, int textAlpha) {

        this.context = context;
        this.textColor = textColor;
        this.textAlpha = textAlpha;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDrawOver(c, parent, state);

        // Any other RecyclerView makes this cast throw ClassCastException.
        FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) parent;
        // These fields are already set because RecyclerView runs onDraw, where the view performs
        // its setup, before calling onDrawOver.
        float scaledWidth = fastScrollRecyclerView.scaledWidth;
        float sx = fastScrollRecyclerView.sx;
        float scaledHeight = fastScrollRecyclerView.scaledHeight;
        float sy = fastScrollRecyclerView.sy;
        String[] sections = fastScrollRecyclerView.sections;
        float scaledTextSize = fastScrollRecyclerView.scaledTextSize;

        //Paint object used to properly render index strings
        Paint sectionPaint = new Paint();
        sectionPaint.setAntiAlias(true);
        sectionPaint.setStyle(Paint.Style.FILL);
        sectionPaint.setColor(textColor);
        // setAlpha comes after setColor because setColor also sets alpha from the colour; the
        // reverse order would lose textAlpha.
        sectionPaint.setAlpha(textAlpha);
        sectionPaint.setFakeBoldText(false);
        sectionPaint.setTextSize(scaledTextSize);

        for (int i = 0; i < sections.length; i++) {

            String text = sections[i].toUpperCase();
            float textWidth = sectionPaint.measureText(text);
            // This is the bottom of cell i; for i = 0 with sy 300 and 40 px cells it is 340.
            float currentSectionIndexStartingY = (i + 1) * (scaledHeight) + sy;

            // Centres the text in the cell: sx 680, cell 40 and text width 16 give x = 680 + 12 =
            // 692.
            int sectionX =
                    (int) sx
                            + (int) ((scaledWidth - textWidth) / 2);
            // Raises the baseline from the cell bottom by half of the cell height minus textWidth,
            // using the width in place of a text height; for the values above the first label's
            // baseline is 340 - 12 = 328.
            int sectionY =
                    (int) currentSectionIndexStartingY - (int) ((scaledHeight - textWidth) / 2);

            c.drawText(text, sectionX, sectionY, sectionPaint);
        }
    }
}
