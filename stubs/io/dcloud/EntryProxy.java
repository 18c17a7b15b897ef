package io.dcloud;

import android.content.Context;
import android.util.Xml;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.ReflectUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the DCloud HTML5+ runtime: the runtime of the web app of this APK. It reads the features
 * registered in assets/data/dcloud_properties.xml (feature name -> class), makes one instance of a
 * feature when a page first asks for it, runs the page's requests on it, and passes the host activity's
 * system events (an activity result) to the listeners that plug-ins registered for them.
 */
public class EntryProxy implements IApp {
    private static EntryProxy runtime;

    private final Context context;
    private final Map<String, String> featureClasses = new LinkedHashMap<>();
    private final Map<String, StandardFeature> features = new HashMap<>();
    private final Map<ISysEventListener.SysEventType, List<ISysEventListener>> listeners = new HashMap<>();

    /** The runtime of this process's application (a new one when the application is new). */
    public static synchronized EntryProxy getInstance() {
        Context app = ReflectUtils.getApplicationContext();
        if (runtime == null || runtime.context != app) {
            runtime = new EntryProxy(app);
        }
        return runtime;
    }

    private EntryProxy(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open("data/dcloud_properties.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    featureClasses.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/data/dcloud_properties.xml unreadable", e);
        }
    }

    /** The feature registered under name, made on first use. */
    private synchronized StandardFeature feature(String name) {
        StandardFeature feature = features.get(name);
        if (feature == null) {
            String className = featureClasses.get(name);
            if (className == null) throw new IllegalArgumentException("no feature " + name + " in dcloud_properties.xml");
            try {
                feature = (StandardFeature) Class.forName(className).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("feature " + name + ": " + className, e);
            }
            features.put(name, feature);
        }
        return feature;
    }

    public void requestAllFeature() {
        for (String name : featureClasses.keySet()) feature(name);
    }

    /** Runs the page's request: feature.action(webview, args), as the page's bridge does. */
    public void exec(IWebview webview, String feature, String action, JSONArray args) {
        feature(feature).execute(webview, action, args);
    }

    @Override
    public synchronized void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        List<ISysEventListener> list = listeners.get(type);
        if (list == null) listeners.put(type, list = new ArrayList<>());
        list.add(listener);
    }

    @Override
    public synchronized void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        List<ISysEventListener> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    /** The host activity's system event, handed to the listeners for it until one handles it. */
    public void onActivityExecute(ISysEventListener.SysEventType type, Object args) {
        List<ISysEventListener> list;
        synchronized (this) {
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<ISysEventListener>();
        }
        for (ISysEventListener listener : list) {
            if (listener.onExecute(type, args)) return;
        }
    }
}
