package com.pelrofen.exp.sdk.key;

import java.util.Set;

/**
 * Shows a recognition result on the scan screen (run on the UI thread by showView): the result in
 * the tip line, the tip in the status line.
 */
class ShowViewRunnable implements Runnable {
    private final ISBaseScanActivity activity;
    private final String result;
    private final String tip;

    ShowViewRunnable(ISBaseScanActivity activity, Set cards, String result, String tip) {
        this.activity = activity;
        this.result = result;
        this.tip = tip;
    }

    @Override
    public void run() {
        if (activity.tipView != null) {
            activity.tipView.setText(result);
        }
        if (activity.statusView != null) {
            activity.statusView.setText(tip);
        }
    }
}
