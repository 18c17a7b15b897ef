package io.dcloud.common.DHInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * Stand-in for the DCloud HTML5+ runtime: the base class of a native plug-in ("feature"). The runtime
 * makes one instance per feature registered in assets/data/dcloud_properties.xml and runs the page's
 * request by calling the public method named by the action, (IWebview, JSONArray), on it.
 */
public class StandardFeature {

    /** Runs action pActionName for the page; returns what a synchronous method returns, else null. */
    public String execute(IWebview pWebview, String pActionName, JSONArray pArgs) {
        try {
            Method method = getClass().getMethod(pActionName, IWebview.class, JSONArray.class);
            Object result = method.invoke(this, pWebview, pArgs);
            return result instanceof String ? (String) result : null;
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("no action " + pActionName + " in " + getClass().getName(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }
}
