package io.dcloud.common.DHInterface;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

/**
 * Stand-in for the DCloud HTML5+ runtime: the base class of a native plug-in ("feature"). The runtime
 * makes one instance per feature registered in assets/data/dcloud_properties.xml and runs the page's
 * request by calling the public method named by the action, (IWebview, JSONArray), on it.
 */
public class StandardFeature {

    /** Runs action pActionName for the page. */
    public void execute(IWebview pWebview, String pActionName, JSONArray pArgs) {
        try {
            getClass().getMethod(pActionName, IWebview.class, JSONArray.class).invoke(this, pWebview, pArgs);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("no action " + pActionName + " in " + getClass().getName(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw (Error) cause;
        }
    }
}
