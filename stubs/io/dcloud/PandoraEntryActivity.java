package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ISysEventListener;

/**
 * Stand-in for the DCloud HTML5+ runtime: the activity that shows the web app's page and hands its
 * system events (an activity result) to the runtime, which passes them to the plug-in that asked.
 */
public class PandoraEntryActivity extends Activity {
    private Webview webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new Webview(this, null, null);
        setContentView(webview.obtainMainView());
    }

    public Webview getWebview() {
        return webview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EntryProxy.getInstance().onActivityExecute(ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }
}
