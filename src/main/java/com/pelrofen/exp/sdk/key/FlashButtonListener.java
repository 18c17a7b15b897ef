package com.pelrofen.exp.sdk.key;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * The torch button of the scan screen (portrait layout): each tap turns the camera's torch on or
 * off and shows the matching icon (the off icon is shown first).
 */
class FlashButtonListener implements View.OnClickListener {
    private final ISBaseScanActivity activity;
    private final ImageView button;
    private final Bitmap offIcon;
    private final Bitmap onIcon;
    private boolean on = false;

    FlashButtonListener(ISBaseScanActivity activity, ImageView button, Bitmap offIcon, Bitmap onIcon) {
        this.activity = activity;
        this.button = button;
        this.offIcon = offIcon;
        this.onIcon = onIcon;
    }

    @Override
    public void onClick(View v) {
        if (activity.camera == null) {
            return;
        }
        on = !on;
        if (on) {
            ISBaseScanActivity.turnLightOn(activity.camera);
            button.setImageBitmap(onIcon);
        } else {
            ISBaseScanActivity.turnLightOff(activity.camera);
            button.setImageBitmap(offIcon);
        }
    }
}
