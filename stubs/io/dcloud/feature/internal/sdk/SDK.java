package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.EntryProxy;
import io.dcloud.Webview;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Stand-in for the DCloud HTML5+ runtime's integration API: lets a native screen show a page of the
 * web app (createWebview, attach) and makes the runtime's features ready.
 */
public class SDK {
    /** Makes every feature registered in assets/data/dcloud_properties.xml ready for the page. */
    public static void requestAllFeature() {
        EntryProxy.getInstance().requestAllFeature();
    }

    /** A webview of the app (this APK holds one web app, whatever appid names) loading url in activity. */
    public static IWebview createWebview(Activity activity, String url, String appid, IWebviewStateListener listener) {
        return new Webview(activity, url, listener);
    }

    /** Shows the webview's view in runtimeRootView, filling it. */
    public static void attach(ViewGroup runtimeRootView, IWebview webview) {
        runtimeRootView.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
