/*
 * Turns accelerometer events into shake callbacks. register hooks this listener to the default
 * accelerometer at game rate. Each event that arrives at least 50 ms after the last handled one is
 * compared with the previous sample. When the change per elapsed millisecond, scaled by 10000,
 * reaches 7500, onShake fires.
 */
package com.android.recorder.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * <pre>
 *     desc  : 摇晃传感器
 * </pre>
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager; //传感器管理器
    private Sensor sensor; //传感器
    private long lastTime; //上次更新的时间
    private float lastX; //上次X轴加速度值
    private float lastY; //上次Y轴加速度值
    private float lastZ; //上次Z轴加速度值
    private OnShakeListener shakeListener; //摇一摇监听器
    private final Context context;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        this.context = context;
    }

    public void setOnShakeListener(OnShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }


    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); //获取传感器管理器
        if (sensorManager != null) {//获取加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager != null && sensor != null) {//注册监听器
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        // Relies on the sensorManager set by register, so register must run first.
        sensorManager.unregisterListener(this); //取消监听
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastTime; //两次更新的时间间隔
        // Handles at most one sample per 50 ms; skipped events do not update the last values.
        if (timeInterval < 50) {
            return;
        }
        lastTime = currentUpdateTime;
        //获取xyz方向的加速度
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        //获取xyz轴的变化
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        //将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;
        // For example, a change of (30, 30, 0) over 50 ms gives about 42.4 / 50 * 10000 = 8485,
        // which triggers a shake. The first event sees lastTime 0, so its interval spans the whole
        // clock value and its speed is near zero; it only seeds the last values.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        //达到速度阀值时触发摇一摇
        if (speed >= 7500) {
            shakeListener.onShake();
        }
    }


}
