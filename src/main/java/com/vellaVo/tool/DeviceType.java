/*
 * Kinds of client device: PDA, Android phone or iOS.
 */
package com.vellaVo.tool;

/**
 * 设备类型定义
 *
 */
public enum DeviceType {
    PDA, ANDROID, IOS;
}
