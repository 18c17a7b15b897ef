/*
 * An ImageView whose onDraw catches any Exception thrown by the standard ImageView drawing, so a
 * failing draw is skipped instead of propagating out of onDraw; the three constructors only pass
 * their arguments to ImageView.
 */
package com.xys.libzxing.zxing.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecycledImageView extends ImageView {
    public RecycledImageView(Context context){
        super(context);
    }
    public RecycledImageView(Context context,AttributeSet set){
        super(context,set);
    }
    public RecycledImageView(Context context,AttributeSet set,int defStyle){
        super(context,set,defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas){
        try {
            super.onDraw(canvas);
        } catch (Exception e){
            // 忽略绘制时的异常（例如位图已被回收）
        }
    }
}
