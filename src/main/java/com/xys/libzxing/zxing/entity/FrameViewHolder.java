/*
 * Holds the single name text view of one frame row.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.TextView;

/**
 * FrameViewHolder类，货架项布局属性
 *
 */
public class FrameViewHolder {

    public TextView mName;

    public FrameViewHolder() {
        super();
    }
}
