package com.xys.libzxing.zxing.hwcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the lens engine's preview on a surface that fills this view. The engine runs while the
 * surface exists: it starts once both the start request and the surface are there, stops when
 * the surface goes (the screen leaves), and runs again when the surface comes back.
 */
public class LensEnginePreview extends ViewGroup {

    private static final String TAG = "LensEnginePreview";

    private final SurfaceView surfaceView;
    private LensEngine lensEngine;
    private boolean surfaceAvailable;

    public LensEnginePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Runs the engine on this preview, now or as soon as the surface exists. The flag (false at
     * the only call) changes nothing here.
     */
    public void start(LensEngine lensEngine, boolean flag) throws IOException {
        this.lensEngine = lensEngine;
        if (surfaceAvailable) {
            lensEngine.run(surfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        surfaceView.layout(0, 0, width, height);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            if (lensEngine != null) {
                try {
                    lensEngine.run(holder);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
            if (lensEngine != null) {
                lensEngine.stop();
            }
        }
    }
}
