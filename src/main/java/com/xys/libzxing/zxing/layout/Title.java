/*
 * Makes a reusable title bar that inflates the common title layout into itself and makes its back
 * image close the hosting screen.
 */
package com.xys.libzxing.zxing.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.xtgyl.soldier.R;

public class Title extends LinearLayout {
    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 为这个LinearLayout加载title_common布局
         LayoutInflater.from(context).inflate(R.layout.title_common,this);
        // The lookup only finds the back image because the inflate call above has already attached
        // the layout's children to this view.
        ImageView goBack = (ImageView)findViewById(R.id.go_back);

        //返回事件处理
        goBack.setOnClickListener(new OnClickListener() {
            // The cast requires this view's context to be an Activity; any other context makes a
            // click throw ClassCastException.
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }


}
