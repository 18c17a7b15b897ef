package com.pelrofen.exp.sdk.key;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The torch button of the scan screen in its other layout; same job as FlashButtonListener.
 */
class FlashButtonFallbackListener extends FlashButtonListener {

    FlashButtonFallbackListener(ISBaseScanActivity activity, ImageView button, Bitmap offIcon, Bitmap onIcon) {
        super(activity, button, offIcon, onIcon);
    }
}
