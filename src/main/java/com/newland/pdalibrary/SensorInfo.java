package com.newland.pdalibrary;

/**
 * Sensor details of the scan head; the scan engine fills it (Native.JNI_NetGetSensorInfo).
 */
public class SensorInfo {
    public SensorInfo() {
    }
}
