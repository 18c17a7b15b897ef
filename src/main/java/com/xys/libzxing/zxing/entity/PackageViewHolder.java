/*
 * Public slots for one parcel row: six text views plus the mEdit and mDel image views, with no
 * logic of its own.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * PackageViewHolder类，包裹项布局属性
 *
 */
public class PackageViewHolder {

    public TextView mNo;
    public TextView mSn;
    public TextView mComanyName;
    public TextView mFrameFloor;
    public TextView mRecMobile;
    public TextView mTakePrice;

    public ImageView mEdit;
    public ImageView mDel;

    public PackageViewHolder() {
        super();
    }

}
