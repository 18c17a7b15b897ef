/*
 * Integer codes for state-change and toast messages.
 */
package com.cytarex.print;

public class PrinterMsgType {
    /** 状态改变 **/
    public static final int MESSAGE_STATE_CHANGE = 1;
    /** 消息Toast **/
    public static final int MESSAGE_TOAST = 2;
}
