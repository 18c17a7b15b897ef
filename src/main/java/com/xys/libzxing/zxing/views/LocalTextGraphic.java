/*
 * Draws one OCR text line on a GraphicOverlay: its border box and its text, both mapped from
 * camera-image coordinates to view pixels through the overlay's scale. The colour is fixed in the
 * constructor, so a graphic cannot switch between match and no match later.
 */
package com.xys.libzxing.zxing.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.huawei.hms.mlsdk.text.MLText;

/**
 * A recognised text line: its border and its text, green when it is the line that was looked for
 * (match), white otherwise.
 */
public class LocalTextGraphic extends GraphicOverlay.Graphic {

    private static final float TEXT_SIZE = 42.0f;
    private static final float STROKE_WIDTH = 4.0f;

    private final MLText.TextLine line;
    private final Paint rectPaint = new Paint();
    private final Paint textPaint = new Paint();

    public LocalTextGraphic(GraphicOverlay overlay, MLText.TextLine line, boolean match) {
        super(overlay);
        this.line = line;
        int color = match ? Color.GREEN : Color.WHITE;
        rectPaint.setColor(color);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);
        textPaint.setColor(color);
        textPaint.setTextSize(TEXT_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect border = line.getBorder();
        // A line without a border has no place on screen, so nothing is drawn for it.
        if (border == null) {
            return;
        }
        // For example, an image 1080 wide shown in a view 540 wide maps border.left 200 to 100.
        RectF rect = new RectF(scaleX(border.left), scaleY(border.top), scaleX(border.right), scaleY(border.bottom));
        canvas.drawRect(rect, rectPaint);
        // The baseline sits one stroke width above the box, so the text clears the border line
        // drawn on the box's top edge.
        canvas.drawText(line.getStringValue(), rect.left, rect.top - STROKE_WIDTH, textPaint);
    }
}
