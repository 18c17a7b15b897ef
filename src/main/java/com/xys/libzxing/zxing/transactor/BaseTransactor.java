package com.xys.libzxing.zxing.transactor;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.xys.libzxing.zxing.hwcamera.FrameMetadata;
import com.xys.libzxing.zxing.views.GraphicOverlay;

import java.nio.ByteBuffer;

/**
 * Runs a recogniser over camera frames, one at a time: a frame that comes while the recogniser is
 * busy replaces the one waiting, and the latest waiting frame goes next. detectInImage gets the
 * NV21 frame with its size and turn, and onSuccess the frame as an upright (portrait) image.
 */
public abstract class BaseTransactor<T> implements ImageTransactor {

    private ByteBuffer latestImage;
    private FrameMetadata latestImageMetaData;
    private boolean processing;

    @Override
    public void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        synchronized (this) {
            latestImage = data;
            latestImageMetaData = frameMetadata;
            if (processing) {
                return;
            }
            processing = true;
        }
        processLatestImage(graphicOverlay);
    }

    @Override
    public void process(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        detect(MLFrame.fromBitmap(bitmap), bitmap, null, graphicOverlay);
    }

    private void processLatestImage(GraphicOverlay graphicOverlay) {
        ByteBuffer data;
        FrameMetadata metadata;
        synchronized (this) {
            data = latestImage;
            metadata = latestImageMetaData;
            latestImage = null;
            latestImageMetaData = null;
            if (data == null) {
                processing = false;
                return;
            }
        }
        // The back camera's frames are a quarter turn (quadrant 1) from upright on a portrait screen.
        MLFrame.Property property = new MLFrame.Property.Creator()
                .setFormatType(ImageFormat.NV21)
                .setWidth(metadata.getWidth())
                .setHeight(metadata.getHeight())
                .setQuadrant(1)
                .create();
        MLFrame frame = MLFrame.fromByteBuffer(data, property);
        detect(frame, frame.getPreviewBitmap(), metadata, graphicOverlay);
    }

    private void detect(MLFrame frame, final Bitmap bitmap, final FrameMetadata metadata,
                        final GraphicOverlay graphicOverlay) {
        Task<T> task = detectInImage(frame);
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                BaseTransactor.this.onSuccess(bitmap, result, metadata, graphicOverlay);
                processLatestImage(graphicOverlay);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BaseTransactor.this.onFailure(e);
                processLatestImage(graphicOverlay);
            }
        });
    }

    protected abstract Task<T> detectInImage(MLFrame image);

    protected abstract void onSuccess(Bitmap originalCameraImage, T results, FrameMetadata frameMetadata,
                                      GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);
}
