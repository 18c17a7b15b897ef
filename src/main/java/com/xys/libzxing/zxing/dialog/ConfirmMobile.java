/*
 * A centred XPopup that shows an optional image and one tappable row per phone number. The first
 * number is labelled as the system's and the rest as scanned. Tapping a row only dismisses the
 * popup. The manual-input button dismisses it and then calls inputManual() on the host activity,
 * which is chosen by its simple class name.
 */
package com.xys.libzxing.zxing.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.xys.libzxing.zxing.activity.CaptureMixActivity;

import java.util.List;

import org.json.JSONArray;

public class ConfirmMobile extends CenterPopupView {

    List<String> mobiles;
    JSONArray mobilesExist;
    Bitmap image;
    Context context;
    /**
     * Callback shape for a row view and its position, with separate hooks for a plain click and an
     * edit click.
     */
    public interface ActCallback {

        void click(View outView, int position);

        void clickEdit(View outView, int position);

    }

    public ConfirmMobile(Context context,List<String> mobiles,Bitmap image,JSONArray mobilesExist) {
        super(context);
        this.context = context;
        this.mobiles = mobiles;
        this.mobilesExist = mobilesExist;
        this.image = image;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Tells XPopup to dim the screen behind the popup.
        popupInfo.hasShadowBg = true;
        // The image is optional. With null, the image view keeps whatever the layout gives it.
        if(image!=null){
            ((ImageView)findViewById(R.id.ocr_image)).setImageBitmap(image);
        }
        // The host is identified by its simple class name, so the manual-input dispatch below
        // depends on that exact name.
        final String ActivityName = context.getClass().getSimpleName();

        LinearLayout select_mobile = findViewById(R.id.select_mobile);
        // The position decides the label. For example, ["a", "b"] gives "系统：a" for the first row
        // and "扫描：b" for the second. An empty list adds no rows.
        int index = 0;
        for(String mobile:mobiles){
            TextView textView = new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            //设置view的布局
            params1.setMargins(0, 20, 0, 0);
            textView.setLayoutParams(params1);
            // 36 is in scaled pixels (sp), so it follows the user's font-size setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,36);
            if(index==0){
                textView.setText("系统："+mobile);
            }else{
                textView.setText("扫描："+mobile);
            }
            textView.setTextColor(Color.RED);
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            textView.setClickable(true);
            textView.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_gray2));
            select_mobile.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap only closes the popup. The chosen number is not passed anywhere.
                    dismiss();
                }
            });
            index++;
        }
        findViewById(R.id.input_manual).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Any host whose class name matches neither case gets only the dismissal.
                if(ActivityName.equals("CaptureMixActivity")){
                    ((CaptureMixActivity)context).inputManual();
                }else if(ActivityName.equals("PdaTcOutputActivity")){
                    ((CaptureMixActivity)context).inputManual();
                }
            }
        });

    }

    @Override
    protected int getImplLayoutId() {
        // CenterPopupView inflates this layout as the popup content.
        return R.layout.custom_confirm_popup;
    }
}
