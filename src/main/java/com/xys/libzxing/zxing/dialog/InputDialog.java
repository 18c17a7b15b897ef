/*
 * Shows a modal dialog with a title, one text field and submit and cancel buttons, and reports the
 * result through OnCloseListener. The chained setters only store strings, and initView copies them
 * into the views once, from onCreate. So title, labels and preset text must be set before the
 * dialog is first created; later calls change nothing on screen. After layout, a 300 ms timer
 * focuses the field and opens the soft keyboard on the UI thread. Cancel reports false with an
 * empty string and dismisses; submit reports the typed text and leaves the dialog open.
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

public class InputDialog extends Dialog implements View.OnClickListener {
    /**
     * Stored by every constructor so the delayed focus task can cast it to Activity and post work
     * to that Activity's UI thread.
     */
    private Context mContext;
    /**
     * Set only by the four-argument constructor; when null, onClick skips the callback.
     */
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;

    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private EditText contentTxt;

    private String content;
    private String contentHint;

    public InputDialog(Context context) {
        super(context);
        mContext = context;
    }

    public InputDialog(Context context, int themeResId, String hint) {
        super(context, themeResId);
        mContext = context;
        contentHint = hint;
    }

    public InputDialog(Context context, int themeResId, String hint, OnCloseListener l) {
        super(context, themeResId);
        mContext = context;
        contentHint = hint;
        listener = l;
    }


    protected InputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext= context;
    }

    public InputDialog setTitle(String title){
        this.title = title;
        return this;
    }

    /**
     * 设置确定键文字
     */
    public InputDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public InputDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * 设置取消键文字
     */
    public InputDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        setCanceledOnTouchOutside(false);
        initView();
        // The task runs once, 300 ms after onCreate, on the Timer's own background thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the only task ends the Timer thread after this run. View calls
                // must happen on the UI thread, so the work is posted through runOnUiThread, which
                // requires mContext to be an Activity or the cast throws ClassCastException.
                timer.cancel();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentTxt.setFocusable(true);
                        contentTxt.setFocusableInTouchMode(true);
                        contentTxt.requestFocus();

                        // Flag 0 requests the keyboard with no extra show flags.
                        InputMethodManager inputManager = (InputMethodManager) contentTxt.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentTxt, 0);
                    }
                });
            }
        };

        timer.schedule(task, 300);
    }

    /**
     * Binds the layout's views and copies the stored strings into them; a null or empty label or
     * title keeps the layout's own text.
     */
    private void initView() {
        contentTxt = findViewById(com.lxj.xpopup.R.id.content);
        titleTxt = findViewById(com.hjq.shape.R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        // The hint is applied unconditionally, so a null hint clears any hint the layout defined.
        contentTxt.setHint(contentHint);
        if (content != null && !content.equals("")) {
            contentTxt.setText(content);
        }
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
        // Cancel always dismisses, with or without a listener; the listener gets false and an
        // empty string, never null.
        if(v.getId() == R.id.cancel){
            if(listener != null){
                listener.onClick(this,false,"");
            }
            dismiss();
        }else if(v.getId() == R.id.submit){
            // Submit does not dismiss; the dialog stays open until the listener, which receives
            // it, calls dismiss, or the user cancels.
            String content1 = contentTxt.getText().toString();
            if (listener != null) {
                listener.onClick(this,true,content1);
            }
        }
    }

    /**
     * One callback for both buttons: confirm is true for submit and false for cancel.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, boolean confirm,String content);
    }
}
