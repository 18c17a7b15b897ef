package io.dcloud.common.DHInterface;

/**
 * Stand-in for the DCloud HTML5+ runtime: a listener for a system event of the host activity. For
 * onActivityResult the args are Object[]{Integer requestCode, Integer resultCode, Intent data}.
 */
public interface ISysEventListener {
    enum SysEventType { onActivityResult }

    /** Returns true when the listener has handled the event. */
    boolean onExecute(SysEventType pEventType, Object pArgs);
}
