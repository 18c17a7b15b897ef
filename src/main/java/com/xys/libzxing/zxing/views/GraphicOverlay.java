package com.xys.libzxing.zxing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws graphics given in the coordinates of the upright
 * camera image, scaled to the view. Graphics may be added and cleared from any thread.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<Graphic>();
    private int imageWidth;
    private int imageHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of the upright camera image that the graphics' coordinates refer to. */
    public void setImageSize(int width, int height) {
        synchronized (lock) {
            imageWidth = width;
            imageHeight = height;
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void addGraphic(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {

        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** An x of the camera image in view pixels. */
        protected float scaleX(float x) {
            synchronized (overlay.lock) {
                return overlay.imageWidth > 0 ? x * overlay.getWidth() / overlay.imageWidth : x;
            }
        }

        /** A y of the camera image in view pixels. */
        protected float scaleY(float y) {
            synchronized (overlay.lock) {
                return overlay.imageHeight > 0 ? y * overlay.getHeight() / overlay.imageHeight : y;
            }
        }
    }
}
