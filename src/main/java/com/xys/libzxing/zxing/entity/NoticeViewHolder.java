/*
 * Holds the single name text view of one notice row.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.TextView;

/**
 * NoticeViewHolder类，通知项布局属性
 *
 */
public class NoticeViewHolder {

    public TextView mName;

    public NoticeViewHolder() {
        super();
    }
}
