package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the DCloud HTML5+ runtime: a page of the web front end, as a plug-in sees it. The
 * runtime's only implementation here is io.dcloud.Webview.
 */
public interface IWebview {
    /** The activity that shows the page. */
    Activity getActivity();

    Context getContext();

    /** The frame that holds the page: its view and its app. */
    IFrameView obtainFrameView();

    /** Tells the page that the root view it is laid out in changed. */
    void onRootViewGlobalLayout(View rootView);
}
