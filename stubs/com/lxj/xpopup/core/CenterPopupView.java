package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup's CenterPopupView (com.lxj.xpopup.core): a popup whose content, the layout
 * named by getImplLayoutId(), sits in the middle of the screen.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateContent() {
        FrameLayout centerPopupContainer = new FrameLayout(getContext());
        // Keeps taps on the content's empty parts from counting as taps outside.
        centerPopupContainer.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = (int) (getResources().getDisplayMetrics().widthPixels * 0.05f);
        params.setMargins(margin, margin, margin, margin);
        addView(centerPopupContainer, params);
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), centerPopupContainer, true);
        }
        return centerPopupContainer;
    }
}
