package com.pelrofen.exp.sdk.key;

/**
 * The close button of the scan screen in its other layout; same job as CloseButtonListener.
 */
class CloseButtonFallbackListener extends CloseButtonListener {

    CloseButtonFallbackListener(ISBaseScanActivity activity) {
        super(activity);
    }
}
