/*
 * Hosts a bundled web page inside an SDK webview placed in a plain FrameLayout. onCreate builds
 * the root view and calls InitWebview with the appid, path and params extras. openWebview creates
 * the webview for the station page at path with params as its query string, and its state listener
 * attaches it hidden and later reveals it.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class ExpressCompany extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			mRootView =  new FrameLayout(ExpressCompany.this);
			Intent it = getIntent();
			InitWebview(it.getStringExtra("appid"), it.getStringExtra("path"), it.getStringExtra("params"));

			setContentView(mRootView);
		} catch(Exception ex) {
			Log.i("zww",ex.getMessage());
		}

	}

	public void InitWebview(String appid, String path, String params){
		openWebview(appid, path, params);
		// Needs the webview that openWebview has just assigned.
		webview.onRootViewGlobalLayout(mRootView);
	}


	public void openWebview(String appid, String path, String params){
		// A null path or params becomes the text "null" in the URL through string concatenation.
		webview = SDK.createWebview(this, "file:///android_asset/apps/cn.xtgyl.soldier/www/station/" + path + "?" + params, appid, new IWebviewStateListener(){

			@Override
			public Object onCallBack(final int pType, Object pArgs)
			{
				// The webview is attached hidden and shown once the listener reports state 1
				switch(pType)
				{
					case -1:
					{
						final IWebview webview = (IWebview) pArgs;
						webview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
						SDK.attach(ExpressCompany.this.mRootView, webview);
						break;
					}
					case 1:
						ExpressCompany.this.webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
						break;
				}

				return null;
			}});
	}




	EntryProxy mEntryProxy = null;
	IWebview webview = null;
	ViewGroup mRootView = null;

}
