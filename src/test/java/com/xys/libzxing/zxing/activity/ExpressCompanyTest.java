package com.xys.libzxing.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ExpressCompany shows a page of the web app in a webview made by the DCloud host stand-in's SDK. */
@RunWith(RobolectricTestRunner.class)
public class ExpressCompanyTest {
    @Test
    public void theWebviewLoadsTheStationPageHiddenAndShowsOnceLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressCompany.class)
                .putExtra("appid", "A1").putExtra("path", "express/list.html").putExtra("params", "no=7&from=send");
        ExpressCompany screen = Robolectric.buildActivity(ExpressCompany.class, intent).setup().get();

        WebView page = (WebView) screen.mRootView.getChildAt(0);
        assertEquals("file:///android_asset/apps/cn.xtgyl.soldier/www/station/express/list.html?no=7&from=send",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Robolectric loads no document: the test tells the webview's client that the page finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
