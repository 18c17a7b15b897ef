package com.xys.libzxing.zxing.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.DecodeHintType;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.decode.DecodeHandler;

import java.util.Map;

import cn.xtgyl.soldier.R;

/**
 * The frame loop that the camera screens' handlers share. It lives on the UI thread: it asks the
 * camera for one preview frame at a time for the decode thread, asks again after decode_failed or
 * ocr_failed, stops asking after a result until the screen sends restart_preview, and hands the
 * result itself to the subclass.
 */
public abstract class CameraScanHandler extends Handler {

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CameraManager cameraManager;
    private Thread decodeThread;
    private Handler decodeHandler;
    private State state = State.DONE;

    protected CameraScanHandler(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Starts the preview and asks for the first frame. The request is posted, so it runs after the
     * screen has set its crop rectangle right after creating this handler.
     */
    protected final void startDecoding(Thread decodeThread, Handler decodeHandler) {
        this.decodeThread = decodeThread;
        this.decodeHandler = decodeHandler;
        state = State.SUCCESS;
        cameraManager.startPreview();
        post(new Runnable() {
            @Override
            public void run() {
                restartPreviewAndDecode();
            }
        });
    }

    /** The scan area of the screen, in portrait frame coordinates; null while it is not known. */
    public abstract Rect getCropRect();

    /**
     * Builds the decode-thread handler that the shared DecodeThread runs; called on that thread.
     */
    public Handler newDecodeHandler(Map<DecodeHintType, Object> hints) {
        return new DecodeHandler(this, hints);
    }

    /** A result came back (decode_succeeded). */
    protected abstract void onDecodeSucceeded(Message message);

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            if (state != State.DONE) {
                succeeded(message);
            }
        } else if (message.what == R.id.decode_failed || message.what == R.id.ocr_failed) {
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    /** Takes a result: no more frames are asked for until restartPreviewAndDecode(). */
    protected final void succeeded(Message message) {
        state = State.SUCCESS;
        onDecodeSucceeded(message);
    }

    /** Asks for frames again after a result; does nothing while frames are already asked for. */
    protected final void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /** Stops asking for frames until the next restartPreviewAndDecode(). */
    protected final void pauseDecoding() {
        if (state == State.PREVIEW) {
            state = State.SUCCESS;
        }
    }

    /**
     * Stops the preview and the decode thread, and drops the results still queued.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        if (decodeHandler != null) {
            Message.obtain(decodeHandler, R.id.quit).sendToTarget();
        }
        if (decodeThread != null) {
            try {
                // Wait at most half a second: onPause should not hang on a slow decode.
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }
        }
        removeCallbacksAndMessages(null);
    }
}
