package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows gravity to tell how the device is held: 1 upright, 3 upside down, 0 turned to the left
 * (top pointing left) and 2 turned to the right. The last direction is kept for all readers.
 */
public class Accelerometer {

    /**
     * Static, so it is shared by all instances and kept across stop and start. It reads upright
     * until the first tilted reading.
     */
    private static int direction = 1;

    private final SensorManager sensorManager;
    private boolean started;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            // Readings near flat (both axes under 3 m/s²) keep the last direction.
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                // The stronger axis wins; a tie counts as y.
                if (Math.abs(x) > Math.abs(y)) {
                    direction = x > 0 ? 0 : 2;
                } else {
                    direction = y > 0 ? 1 : 3;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        started = true;
        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Does nothing if not started.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        sensorManager.unregisterListener(listener);
    }

    public static int getDirection() {
        return direction;
    }
}
