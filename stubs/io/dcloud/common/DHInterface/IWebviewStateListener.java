package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime: told of a created webview's states. Type -1: the webview is
 * created (args: the IWebview, not yet attached); type 1: its page has finished loading (args: the IWebview).
 */
public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
