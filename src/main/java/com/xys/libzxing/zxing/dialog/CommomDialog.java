/*
 * A text-input dialog. Builder-style setters store the title, content, hint and button labels, and
 * initView copies them into the views during onCreate. Because onCreate runs when the dialog is
 * first shown, the setters must be called before show(). After 200 ms a timer focuses the input
 * field and opens the soft keyboard on the UI thread. Cancel reports (false, "") and dismisses.
 * Submit reports (true, text) and leaves the dialog open, so the listener decides whether to close
 * it.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用普通dialog
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    private String title;
    private String content;
    private EditText contentTxt;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private Context mContext;
    private String contentHint;

    /**
     * With this constructor, and with the protected one, the listener and hint stay null, so
     * clicks notify nobody and no hint is shown.
     */
    public CommomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommomDialog(Context context, int themeResId,  String contentHint) {
        super(context, themeResId);
        this.mContext = context;
        this.contentHint = contentHint;
    }

    public CommomDialog(Context context, int themeResId, String contentHint, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.contentHint = contentHint;
        this.listener = listener;
    }

    protected CommomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * The stored title is applied only in initView. Calling this after the dialog has been created
     * does not change the visible title.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    public CommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Touching outside does not close the dialog; only the buttons or the back key can.
        setCanceledOnTouchOutside(false);
        initView();
        // The Timer runs its task on its own background thread. Cancelling inside the task ends
        // that thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        contentTxt.setFocusable(true);
                        contentTxt.setFocusableInTouchMode(true);
                        contentTxt.requestFocus();

                        //调用系统输入法
                        InputMethodManager inputManager = (InputMethodManager) contentTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentTxt, 0);
                    }

                });
            }

        }, 200);
    }

    //初始化界面控件的显示数据
    private void initView() {
        contentTxt = findViewById(com.lxj.xpopup.R.id.content);
        titleTxt = findViewById(com.hjq.shape.R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        // The hint is set from the constructor argument on every creation, even when it is null.
        contentTxt.setHint(contentHint);
        // Preset content is copied in only when it is non-null and non-empty. Otherwise the field
        // keeps the text from the layout.
        if (content != null && !content.equals("")) {
            contentTxt.setText(content);
        }

        //如果设置按钮的文字
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            if (listener != null) {
                // Cancel notifies the listener first and then always dismisses, whether or not a
                // listener exists.
                listener.onClick(this, false,"");
            }
            this.dismiss();
        } else if (v.getId() == R.id.submit) {
            // Submit sends the current text but does not dismiss. Without a listener, the dialog
            // stays open.
            String content = contentTxt.getText().toString();
            if (listener != null) {
                listener.onClick(this, true,content);
            }
        }
    }


    /**
     * 点击确定或取消按钮的回调
     *
     */
    public interface OnCloseListener {
        /**
         * confirm is true for submit, which passes the typed text. It is false for cancel, which
         * passes an empty string.
         */
        void onClick(Dialog dialog, boolean confirm,String content);
    }

}
