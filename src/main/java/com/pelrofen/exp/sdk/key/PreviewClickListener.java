package com.pelrofen.exp.sdk.key;

import android.view.View;

/**
 * A tap on the camera preview asks the camera to focus.
 */
class PreviewClickListener implements View.OnClickListener {
    private final ISBaseScanActivity activity;

    PreviewClickListener(ISBaseScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.camera == null) {
            return;
        }
        try {
            activity.camera.autoFocus(null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
