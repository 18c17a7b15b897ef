/*
 * Public slots for one move-list row's three text views and checkbox, with no behaviour of its
 * own.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * MoveFramePackageViewHolder类，移架包裹项布局属性
 *
 */
public class MoveFramePackageViewHolder {

    public TextView mNo;
    public TextView mSn;
    public TextView mComanyName;
    public CheckBox mCheckBox;
  public MoveFramePackageViewHolder() {
        super();
    }

}
