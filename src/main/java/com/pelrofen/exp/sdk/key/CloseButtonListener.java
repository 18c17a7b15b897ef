package com.pelrofen.exp.sdk.key;

import android.view.View;

/**
 * The close button of the scan screen (portrait layout): leaves the screen.
 */
class CloseButtonListener implements View.OnClickListener {
    private final ISBaseScanActivity activity;

    CloseButtonListener(ISBaseScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exit();
    }
}
