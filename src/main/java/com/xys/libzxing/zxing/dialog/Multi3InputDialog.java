/*
 * Builds a dialog with one EditText per hint, plus an optional title and button labels, and
 * reports every field's text through OnCloseListener. The fields are created in code inside the
 * inputs container. The hints array fixes the field count, and setContent must supply an array of
 * that same length for the initial texts. initView creates the fields from onCreate, so
 * setEditTextAttribute, setEditTextEnable and getEditText need the dialog to be created first. A
 * 300 ms timer focuses the first field and opens the keyboard on the UI thread; submit reports
 * without dismissing, while cancel reports and dismisses.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import java.util.Timer;
import java.util.TimerTask;

public class Multi3InputDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;

    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;

    /**
     * Null until initView runs; afterwards it holds exactly hints.length fields in hint order.
     */
    private EditText[] editTexts;

    /**
     * Initial texts before a submit, then reused to hold the submitted texts. Null after the two-
     * or three-argument constructors until setContent or a submit fills it.
     */
    private String[] contents;
    /**
     * Its length decides how many fields initView creates; a null entry gives a field without a
     * hint.
     */
    private String[] hints;

    public Multi3InputDialog(Context context) {
        super(context);
        mContext = context;
        hints = new String[1]; // no hints given: one field, without a hint
    }

    public Multi3InputDialog(Context context, int themeResId, String[] hint) {
        super(context, themeResId);
        mContext = context;
        hints = hint;
    }

    /**
     * Rejects an empty hint array, because the focus task always indexes field 0; contents is
     * pre-sized to the hint count.
     */
    public Multi3InputDialog(Context context, int themeResId, String[] hint, OnCloseListener l) throws Exception {
        super(context, themeResId);
        if(hint.length == 0){
            throw new Exception("至少需要一个输入框");
        }
        mContext = context;
        hints = hint;
        listener = l;
        contents = new String[hint.length];
    }


    protected Multi3InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext= context;
        hints = new String[1];
    }

    public Multi3InputDialog setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * 设置确定键文字
     */
    public Multi3InputDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    /**
     * The length must equal hints.length so initView can index contents per field, and a mismatch
     * throws. The array reference itself is stored, and submit later writes the typed texts into
     * it.
     */
    public Multi3InputDialog setContent(String[] content) throws Exception {
        if(content.length != hints.length){
            throw new Exception("内容个数和提示个数不符");
        }
        this.contents = content;
        return this;
    }

    /**
     * 设置取消键文字
     */
    public Multi3InputDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    /**
     * num is the zero-based field index in hint order. An inputType of 0, a null filter array or a
     * null key listener leaves that setting unchanged. Example: setEditTextAttribute(1,
     * InputType.TYPE_CLASS_NUMBER, null, null) changes only the second field's input type.
     * editTexts exists only after onCreate, and an index at or past the field count throws.
     */
    public Multi3InputDialog setEditTextAttribute(int num, int inputType, InputFilter[] inputFilter, DigitsKeyListener digitsKeyListener) throws Exception {
        if(num >= editTexts.length) throw new Exception("参数错误");
        if(inputType != 0)
            editTexts[num].setInputType(inputType);
        if(inputFilter != null)
            editTexts[num].setFilters(inputFilter);
        if(digitsKeyListener != null)
            editTexts[num].setKeyListener(digitsKeyListener);
        return this;
    }

    /**
     * Same index rule as setEditTextAttribute; disabling a field does not remove its text from the
     * submitted contents.
     */
    public Multi3InputDialog setEditTextEnable(int num, boolean enable) throws Exception {
        if(num >= editTexts.length) throw new Exception("参数错误");
        editTexts[num].setEnabled(enable);
        return this;
    }

    /**
     * Returns the created field itself, for changes the other setters do not cover; it needs the
     * dialog to be created first.
     */
    public EditText getEditText(int num) throws Exception {
        if(num >= editTexts.length) throw new Exception("参数错误");
        return editTexts[num];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi3_input);
        setCanceledOnTouchOutside(false);
        initView();
        // Same delayed focus as the single-field dialog: one run after 300 ms on the Timer thread,
        // then a post to the UI thread, which requires mContext to be an Activity.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first field gets focus and the keyboard.
                        editTexts[0].setFocusable(true);
                        editTexts[0].setFocusableInTouchMode(true);
                        editTexts[0].requestFocus();

                        InputMethodManager inputManager = (InputMethodManager) editTexts[0].getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editTexts[0], 0);
                    }
                });
            }
        };

        timer.schedule(task, 300);
    }

    private void initView() {
        titleTxt = findViewById(com.hjq.shape.R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        if(!TextUtils.isEmpty(positiveName)){
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)){
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
        }

        // New fields are appended after any children the inputs layout already declares, one per
        // hint, in hint order.
        LinearLayout inputsView = findViewById(R.id.inputs);
        editTexts = new EditText[hints.length];
        for(int i=0;i<hints.length;i++){
            String hint = hints[i];
            // A null contents array or a null entry leaves the field empty, with only its hint
            // showing.
            String content = "";
            if(contents != null && contents[i] != null){
                content = contents[i];
            }
            EditText editText = new EditText(mContext);
            editText.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are in pixels, so their size on screen depends on display
            // density; the text size is 12 sp.
            layoutParamsEditText.setMargins(30,10,30,20);
            editText.setLayoutParams(layoutParamsEditText);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            editText.setHint(hint);
            editText.setPadding(25,25,25,25);
            if (!content.equals("")) {
                editText.setText(content);
            }
            inputsView.addView(editText);
            editTexts[i] = editText;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel){
            if(listener != null){
                // Cancel reports whatever contents holds: null, the setContent array, or texts
                // from an earlier submit, not the current field texts.
                listener.onClick(this,false,contents);
            }
            dismiss();
        }else if(v.getId() == R.id.submit){
            // Created on the first submit if no initial contents exist. After that, each submit
            // overwrites the same array, so a listener that keeps the reference sees later
            // submissions.
            if(contents == null){
                contents = new String[hints.length];
            }
            for(int i=0;i<hints.length;i++){
                contents[i] = editTexts[i].getText().toString();
            }
            if (listener != null) {
                listener.onClick(this,true,contents);
            }
        }
    }

    /**
     * confirm is true for submit and false for cancel; contents is indexed in the same order as
     * the hints.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, boolean confirm, String[] contents);
    }
}
