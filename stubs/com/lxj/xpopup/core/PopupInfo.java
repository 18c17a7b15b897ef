package com.lxj.xpopup.core;

/**
 * Stand-in for XPopup's PopupInfo (com.lxj.xpopup.core): the settings of one popup.
 */
public class PopupInfo {
    /** Dim the screen behind the popup with XPopup's shadow colour. */
    public boolean hasShadowBg = true;
    /** A tap outside the popup's content dismisses it. */
    public boolean isDismissOnTouchOutside = true;
}
