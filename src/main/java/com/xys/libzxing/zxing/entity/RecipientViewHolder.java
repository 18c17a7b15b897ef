/*
 * Public slots for one row's tvRecipientNo and tvTakeCodeFinal text views, with no logic.
 */
package com.xys.libzxing.zxing.entity;

import android.widget.TextView;

/**
 * RecipientViewHolder类，取件码项布局属性
 *
 */
public class RecipientViewHolder {

    public TextView tvRecipientNo;
    public TextView tvTakeCodeFinal;


    public RecipientViewHolder() {
        super();
    }

}
