package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Stand-in for the DCloud HTML5+ runtime: a page's webview. The page's requests go to the runtime's
 * features through exec; every answer a feature gives (JSUtil.execCallback) is kept here, in order,
 * for whoever plays the page. Its view is an android.webkit.WebView loading the page's url, if any.
 */
public class Webview implements IWebview, IFrameView {

    /** One answer of a feature to the page. */
    public static class Callback {
        public final String id;
        public final String message;
        public final int status;
        public final boolean keep;

        Callback(String id, String message, int status, boolean keep) {
            this.id = id;
            this.message = message;
            this.status = status;
            this.keep = keep;
        }

        @Override
        public String toString() {
            return id + " status=" + status + " keep=" + keep + " " + message;
        }
    }

    private final Activity activity;
    private final WebView view;
    private final List<Callback> callbacks = Collections.synchronizedList(new ArrayList<Callback>());

    /** url null: a page that is played from outside, with no document of its own. */
    public Webview(Activity activity, String url, final IWebviewStateListener listener) {
        this.activity = activity;
        this.view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String finishedUrl) {
                if (listener != null) listener.onCallBack(1, Webview.this);
            }
        });
        if (listener != null) listener.onCallBack(-1, this);
        if (url != null) view.loadUrl(url);
    }

    /** The page's request to a feature: args are the callback id and the options, as the page sends them. */
    public void exec(String feature, String action, JSONArray args) {
        EntryProxy.getInstance().exec(this, feature, action, args);
    }

    public void callback(String id, String message, int status, boolean keep) {
        callbacks.add(new Callback(id, message, status, keep));
    }

    /** Every answer so far, oldest first. */
    public List<Callback> callbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public void onRootViewGlobalLayout(View rootView) {
        // The attached view fills the root view; nothing else depends on its layout here.
    }

    @Override
    public View obtainMainView() {
        return view;
    }

    @Override
    public IApp obtainApp() {
        return EntryProxy.getInstance();
    }
}
