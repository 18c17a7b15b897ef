/*
 * Shows a centered XPopup listing candidate strings, optionally under a bitmap, and hands the
 * chosen one back to the Activity that opened it. The host is identified by the context's simple
 * class name and cast to one of six scanning activities. A tapped row calls that host's
 * selectMobileDo with the string and mobilesExist, and the manual button calls its inputManual. A
 * context of any other class gets no callback. Every button dismisses the popup first, and the
 * rows are built in onCreate from the list given to the constructor.
 */
package com.xys.libzxing.zxing.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.activity.CaptureMixActivity;
import com.xys.libzxing.zxing.activity.PdaActivity;
import com.xys.libzxing.zxing.activity.PdaTcOutputActivity;
import com.xys.libzxing.zxing.activity.SpeedActivity;
import com.xys.libzxing.zxing.activity.SpeedMixActivity;

import java.util.List;

import org.json.JSONObject;

public class SelectMobile extends CenterPopupView {

    /**
     * Each entry becomes one clickable row, in list order; an empty list shows only the buttons.
     */
    List<String> mobiles;
    /**
     * Not read here; passed unchanged to the host's selectMobileDo.
     */
    List<JSONObject> mobilesExist;
    /**
     * Optional; when null, the ocr_image view keeps whatever the layout gives it.
     */
    Bitmap image;
    Context context;
    public SelectMobile(Context context,List<String> mobiles,Bitmap image,List<JSONObject> mobilesExist) {
        super(context);
        this.context = context;
        this.mobiles = mobiles;
        this.mobilesExist = mobilesExist;
        this.image = image;
    }

    public interface ActCallback {
        void click(View view,int position);
        void clickEdit(View view,int position);
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // popupInfo is XPopup's configuration for this popup; hasShadowBg dims the screen behind
        // it.
        popupInfo.hasShadowBg = true;
        if(image != null){
            ImageView ocr_image = findViewById(R.id.ocr_image);
            ocr_image.setImageBitmap(image);
        }
        // Computed once and captured by every click listener. Matching is by exact simple name, so
        // a subclass of one of these activities does not match.
        String ActivityName = this.context.getClass().getSimpleName();

        LinearLayout select_mobile = findViewById(R.id.select_mobile);
        for(String mobile:mobiles){
            TextView textView = new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsEditText.setMargins(0,20,0,0);
            textView.setLayoutParams(layoutParamsEditText);
            // Text size is 28 sp; the top margin of 20 is in pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            textView.setTextColor(Color.BLACK);

            SpannableString spannableString = new SpannableString(mobile);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
            // Characters at indices 3 to 6 are drawn red, so for an 11-character entry that is the
            // 4th through 7th characters. Each entry needs at least 7 characters, or setSpan
            // throws IndexOutOfBoundsException.
            spannableString.setSpan(foregroundColorSpan,3,7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);

            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            textView.setClickable(true);
            textView.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_gray2));
            select_mobile.addView(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the host is called, whether or not a branch
                    // matches.
                    SelectMobile.this.dismiss();
                    if(ActivityName.equals("PdaActivity")){
                        ((PdaActivity)context).selectMobileDo(mobile,mobilesExist);
                    }else if(ActivityName.equals("PdaTcOutputActivity")){
                        ((PdaTcOutputActivity)context).selectMobileDo(mobile,mobilesExist);
                    }else if(ActivityName.equals("CaptureMixActivity")){
                        ((CaptureMixActivity)context).selectMobileDo(mobile,mobilesExist);
                    }else if(ActivityName.equals("SpeedMixActivity")){
                        ((SpeedMixActivity)context).selectMobileDo(mobile,mobilesExist);
                    }else if(ActivityName.equals("SpeedActivity")){
                        ((SpeedActivity)context).selectMobileDo(mobile,mobilesExist);
                    }else if(ActivityName.equals("CaptureActivity")){
                        ((CaptureActivity)context).selectMobileDo(mobile,mobilesExist);
                    }
                }
            });
        }

        // Cancel only closes the popup; no host method is called.
        findViewById(R.id.input_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMobile.this.dismiss();
            }
        });
        // Closes the popup, then calls the matching host's inputManual; an unmatched host gets
        // only the dismissal.
        findViewById(R.id.input_manual).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMobile.this.dismiss();
                if(ActivityName.equals("PdaActivity")){
                    ((PdaActivity)context).inputManual();
                }else if(ActivityName.equals("PdaTcOutputActivity")){
                    ((PdaTcOutputActivity)context).inputManual();
                }else if(ActivityName.equals("CaptureMixActivity")){
                    ((CaptureMixActivity)context).inputManual();
                }else if(ActivityName.equals("SpeedMixActivity")){
                    ((SpeedMixActivity)context).inputManual();
                }else if(ActivityName.equals("SpeedActivity")){
                    ((SpeedActivity)context).inputManual();
                }else if(ActivityName.equals("CaptureActivity")){
                    ((CaptureActivity)context).inputManual();
                }
            }
        });
    }
}
