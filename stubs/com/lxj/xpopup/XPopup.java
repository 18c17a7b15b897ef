package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;

/**
 * Stand-in for the XPopup library (com.lxj.xpopup): the global settings and the builder calls the
 * app uses. A popup is shown over the screen in a Dialog of its own (see BasePopupView).
 */
public class XPopup {

    private static int animationDuration = 200;
    private static int shadowBgColor = 0x7F000000;

    private XPopup() {
    }

    /** How long a popup takes to fade in, in ms; 0 shows it at once. */
    public static void setAnimationDuration(int duration) {
        animationDuration = Math.max(0, duration);
    }

    public static int getAnimationDuration() {
        return animationDuration;
    }

    /** Colour laid over the screen behind a popup whose popupInfo.hasShadowBg is set. */
    public static void setShadowBgColor(int color) {
        shadowBgColor = color;
    }

    public static int getShadowBgColor() {
        return shadowBgColor;
    }

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            popupInfo.isDismissOnTouchOutside = dismiss;
            return this;
        }

        /** Hands this builder's settings to the popup; show() on the result shows it. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }
}
