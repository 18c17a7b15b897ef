/*
 * Groups the three text views and two image views of one courier row in public fields that callers
 * assign and read directly.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * CourierViewHolder类，快递公司项布局属性
 *
 */
public class CourierViewHolder {

    public TextView mMobile;
    public TextView mName;
    public TextView mStatus;
    public ImageView mLogo;
    public ImageView mSelect;

    public CourierViewHolder() {
        super();
    }

}
