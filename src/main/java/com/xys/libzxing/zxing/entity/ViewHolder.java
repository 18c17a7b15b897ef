/*
 * Public slots for one contact row's three text views: mType, mName and mMobile.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.TextView;

/**
 * ViewHolder类，联系人项布局属性
 *
 */
public class ViewHolder {
    public TextView mType;
    public TextView mName;
    public TextView mMobile;

    public ViewHolder() {
        super();
    }

}
