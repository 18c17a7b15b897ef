package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime: the web app a page belongs to. Plug-ins register here for
 * the system events that the host activity passes on (an activity result, ...).
 */
public interface IApp {
    void registerSysEventListener(ISysEventListener pListener, ISysEventListener.SysEventType pType);

    void unregisterSysEventListener(ISysEventListener pListener, ISysEventListener.SysEventType pType);
}
