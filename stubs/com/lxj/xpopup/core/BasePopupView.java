package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): a full-screen view shown over the
 * screen in a Dialog of its own. On the first show it builds its content (onCreateContent) and
 * calls onCreate(); dismiss() closes the dialog. The back key dismisses it too.
 */
public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private View contentView;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Builds the popup's own content, adds it to this view and returns it. */
    protected abstract View onCreateContent();

    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the content is built and before the popup first shows. */
    protected void onCreate() {
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        showing = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    return;
                }
                if (dialog == null) {
                    createDialog();
                }
                setBackgroundColor(popupInfo.hasShadowBg ? XPopup.getShadowBgColor() : Color.TRANSPARENT);
                int duration = XPopup.getAnimationDuration();
                if (duration > 0) {
                    contentView.setAlpha(0f);
                    contentView.animate().alpha(1f).setDuration(duration).start();
                }
                dialog.show();
            }
        });
        return this;
    }

    public void dismiss() {
        showing = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void createDialog() {
        contentView = onCreateContent();
        onCreate();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setDimAmount(0f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach this view and not the content's own clickable views: a tap outside
        // the content dismisses the popup when the settings allow it.
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.isDismissOnTouchOutside) {
            Rect rect = new Rect();
            contentView.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
