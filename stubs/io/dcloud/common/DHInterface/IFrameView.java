package io.dcloud.common.DHInterface;

import android.view.View;

/** Stand-in for the DCloud HTML5+ runtime: the frame of a page, with the view that shows it and its app. */
public interface IFrameView {
    View obtainMainView();

    IApp obtainApp();
}
