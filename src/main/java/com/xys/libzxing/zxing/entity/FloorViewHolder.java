/*
 * Holds the two text views of one floor row as public fields.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.TextView;

/**
 * FloorViewHolder类，楼项布局属性
 *
 */
public class FloorViewHolder {

    public TextView mFloor;
    public TextView mName;

    public FloorViewHolder() {
        super();
    }
}
