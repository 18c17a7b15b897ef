/*
 * Shows a dialog with two fixed text fields from dialog_multi_input, a title and two buttons, and
 * returns both texts through OnCloseListener. Hints come from the constructor. Preset texts,
 * labels and title come from chained setters, which must run before the dialog is created because
 * initView copies them once in onCreate. A 300 ms timer then focuses the first field and opens the
 * keyboard through the Activity's UI thread. Cancel reports two empty strings and dismisses;
 * submit reports both current texts and leaves the dialog open.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import java.util.Timer;
import java.util.TimerTask;

public class MultiInputDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Only the five-argument constructor sets it. With any other constructor submit has no effect,
     * and cancel only dismisses.
     */
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;

    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private EditText contentTxt;
    private EditText content1Txt;

    private String content;
    private String contentHint;
    /**
     * The second field's preset text and hint; the single-hint constructor leaves the second hint
     * null.
     */
    private String content1;
    private String content1Hint;

    public MultiInputDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets only the first field's hint, and no listener.
     */
    public MultiInputDialog(Context context, int themeResId, String hint) {
        super(context, themeResId);
        mContext = context;
        contentHint = hint;
    }

    public MultiInputDialog(Context context, int themeResId, String hint,String hint1, OnCloseListener l) {
        super(context, themeResId);
        mContext = context;
        contentHint = hint;
        content1Hint = hint1;
        listener = l;
    }


    protected MultiInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext= context;
    }

    public MultiInputDialog setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * 设置确定键文字
     */
    public MultiInputDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    /**
     * Either value may be null or empty to leave that field blank with its hint showing.
     */
    public MultiInputDialog setContent(String content,String content1) {
        this.content = content;
        this.content1 = content1;
        return this;
    }

    /**
     * 设置取消键文字
     */
    public MultiInputDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_input);
        setCanceledOnTouchOutside(false);
        initView();
        // Runs once after 300 ms on the Timer thread; the focus work is posted to the UI thread,
        // which requires mContext to be an Activity.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first field receives focus and the keyboard.
                        contentTxt.setFocusable(true);
                        contentTxt.setFocusableInTouchMode(true);
                        contentTxt.requestFocus();

                        InputMethodManager inputManager = (InputMethodManager) contentTxt.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentTxt, 0);
                    }
                });
            }
        };

        timer.schedule(task, 300);
    }

    private void initView() {
        contentTxt = findViewById(com.lxj.xpopup.R.id.content);
        content1Txt = findViewById(R.id.content1);
        titleTxt = findViewById(com.hjq.shape.R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        contentTxt.setHint(contentHint);
        content1Txt.setHint(content1Hint);
        // Preset text is applied only when non-empty, so an empty preset keeps the field blank and
        // its hint visible.
        if (content != null && !content.equals("")) {
            contentTxt.setText(content);
        }
        if (content1 != null && !content1.equals("")) {
            content1Txt.setText(content1);
        }
        content1Txt.setHint(content1Hint);
        if(!TextUtils.isEmpty(positiveName)){
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)){
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses whether or not a listener is set.
        if(v.getId() == R.id.cancel){
            if(listener != null){
                listener.onClick(this,false,"","");
            }
            dismiss();
        }else if(v.getId() == R.id.submit){
            // Both texts are read at click time, untrimmed; an empty field gives an empty string,
            // never null.
            String content = contentTxt.getText().toString();
            String content1 = content1Txt.getText().toString();
            if (listener != null) {
                listener.onClick(this,true,content,content1);
            }
        }
    }

    /**
     * confirm separates submit from cancel; on cancel both strings are empty.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, boolean confirm, String content, String content1);
    }
}
