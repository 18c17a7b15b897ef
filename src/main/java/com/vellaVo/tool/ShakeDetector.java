/*
 * Detects shakes from the accelerometer and calls registered listeners. start() registers it with
 * the SensorManager, and stop() unregisters it. Each sensor event arriving at least 100 ms after
 * the last handled one is compared with the previous reading, and a large enough change sets the
 * shaking flag and notifies every listener. The readings, the timestamp and the flag are state
 * shared between events.
 */
package com.vellaVo.tool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class ShakeDetector implements SensorEventListener {

    private static final String TAG = "ShakeDetector";

    public interface OnShakeListener {
        public void onShake();
    }

    // 更新 sensor 信息的时间间隔
    private static final int UPDATE_INTERVAL = 100;
    /**
     * Zero at start, so the first event always passes the interval check.
     */
    private long mLastUpdateTime = 0;

    // 灵敏阈值
    private int mShakeThreshold = 20;

    // 当前正在摇晃的标记
    private volatile boolean mIsShaking = false;

    // 上一次的三轴的数值
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    private SensorManager mSensorManager;
    private ArrayList<OnShakeListener> mListeners;

    public ShakeDetector(Context context) {
        this(context, 20);
    }

    public ShakeDetector(Context context, int shakeThreshold) {
        // The SensorManager is fetched only for a non-null context on API 21 or later; otherwise
        // it stays null and start() just logs an error.
        if (null != context && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取传感器管理器
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        mListeners = new ArrayList<>();
        mShakeThreshold = shakeThreshold;
    }

    public boolean isShaking() {
        return mIsShaking;
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        // Duplicates are ignored, so each listener is notified once per detected shake.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterOnShakeListener(OnShakeListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (null == mSensorManager) {
            Log.e(TAG, "Sensor Manager is not found.");
            return;
        }

        // 获取加速度传感器
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (accelerometer == null) {
            Log.e(TAG, "Accelerometer Sensor is not supported.");
        } else {
            // 注册事件
            if (!mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
                Log.e(TAG, "Sensor Manager register listener failed.");
            }
        }

    }

    public void stop() {
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events arriving less than UPDATE_INTERVAL ms after the last handled one are dropped
        // without updating the stored readings.
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - mLastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL) {
            return;
        }

        // 现在的时间变成last时间
        mLastUpdateTime = currentUpdateTime;

        // 获取三轴的数值
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获取三轴数值的差
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;

        // 将现在的数值变成last数值
        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // Change per millisecond, scaled by 10000. For example, deltas (3, 4, 0) over 100 ms give
        // 5 / 100 * 10000 = 500, well above the default threshold of 20. The first event is
        // compared with zeros over the time since the epoch, so it yields a tiny value.
        float delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // 当加速度的差值大于指定的阈值，认为这是一个摇晃
        mIsShaking = !(delta <= mShakeThreshold);

        // 摇一摇时回调
        if (mIsShaking) {
            // Listeners fire on every handled sample above the threshold, so a sustained shake
            // calls them up to about ten times a second.
            notifyListeners();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void notifyListeners() {
        for (OnShakeListener listener : mListeners) {
            listener.onShake();
        }
    }

}
