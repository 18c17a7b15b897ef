/*
 * Holds one station row's shop-name text view and selection image view.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class NextStationViewHolder {

    public TextView mShopName;
    public ImageView mSelect;

    public NextStationViewHolder() {
        super();
    }

}
