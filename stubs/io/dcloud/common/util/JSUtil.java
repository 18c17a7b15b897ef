package io.dcloud.common.util;

import io.dcloud.Webview;
import io.dcloud.common.DHInterface.IWebview;

/**
 * Stand-in for the DCloud HTML5+ runtime's JS helpers: a plug-in answers the page with execCallback.
 * The callback (callback id, message, status, keep) goes to the page's webview, which keeps it for
 * whoever plays the page.
 */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    /** keepCallback: the page keeps the callback id for more answers. */
    public static void execCallback(IWebview pWebview, String pCallbackId, String pMessage, int pStatus, boolean keepCallback) {
        ((Webview) pWebview).callback(pCallbackId, pMessage, pStatus, keepCallback);
    }
}
