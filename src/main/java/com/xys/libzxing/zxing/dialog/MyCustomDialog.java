/*
 * Shows a dialog using the custom_dialog layout, with a close view that dismisses it; the view is
 * bound in onCreate, so the close view only exists once the dialog has been created.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.R;

public class MyCustomDialog extends Dialog {

    Context context;

    ImageView img_back;

    public MyCustomDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        initview();

    }

    private void initview() {
        // The close id must be present in custom_dialog, or setting the listener below throws
        // NullPointerException.
        img_back = findViewById(cn.xtgyl.soldier.R.id.close);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }
}
