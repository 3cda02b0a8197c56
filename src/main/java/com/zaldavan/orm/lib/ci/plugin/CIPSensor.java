/*
 * Bridges Android hardware sensors to the JavaScript side of the plugin host. open takes a type
 * code and a sampling delay, registers a listener for that type's default sensor, and close
 * unregisters it again. Each listener turns the sensor's readings into strings and passes them to
 * a fixed cipSensor JS callback through execJs. The listeners are created the first time their
 * type is opened and then reused. sensorManager is fetched on each open and cleared in onDestroy,
 * so close has no effect until open has run.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;

public class CIPSensor extends CIPlugin {

    /**
     * Set by startSensor and cleared by onDestroy; stopSensor and onDestroy act only while it is
     * non-null.
     */
    private SensorManager sensorManager;
    // 加速度传感器
    private SensorEventListener accelerometerListener;
    // 方向 传感器
    private SensorEventListener orientationListener;
    // 磁场传感器
    private SensorEventListener magneticListener;
    // 温度传感器
    private SensorEventListener temperatureListener;
    // 气压传感器
    private SensorEventListener pressureListener;
    // 光线传感器
    private SensorEventListener lightListener;

    public CIPSensor(CIInterface dcInterface) {
        super(dcInterface);
    }

    /**
     * Expects param[0] as the sensor type code and param[1] as the delay, both as decimal integer
     * strings. For example, {"1", "3"} registers the accelerometer at SENSOR_DELAY_NORMAL.
     */
    private void startSensor(String[] param, CIArgs cb) {
        // Only the shape of the input produces an error callback. A missing sensor service, a
        // missing sensor or an unknown type code returns without notifying JS.
        if (param == null || param.length < 2) {
            errorCallback("open", "Illegal parameter");
            return;
        }
        int type;
        int delay;
        // Integer.valueOf throws NumberFormatException for input such as "abc" or "1.5", and the
        // catch turns that into the same error as a short array.
        try {
            type = Integer.valueOf(param[0]).intValue();
            delay = Integer.valueOf(param[1]).intValue();
        } catch (Exception e) {
            errorCallback("open", "Illegal parameter");
            return;
        }

        // Looked up on every open and stored, so close and onDestroy can later unregister through
        // the same manager.
        sensorManager = (SensorManager) this.cipCxt.getCIActivity().
                getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor;
        // Type codes map as follows: 1 accelerometer, 2 orientation, 3 magnetic field, 4
        // temperature, 5 pressure, 6 light. stopSensor uses the same numbering, and the two must
        // stay in step.
        switch (type) {
            case 1:
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor == null) {
                    return;
                }
                // Only the first open of a type creates its listener. Later opens register the
                // same instance, so close can still unregister it by reference.
                if (accelerometerListener == null) {
                    accelerometerListener = new AccelerometerListener();
                }
                // delay goes straight to registerListener as the sampling period. It can be one of
                // the SensorManager.SENSOR_DELAY_* constants (0 to 3) or a period in microseconds.
                sensorManager.registerListener(accelerometerListener, sensor, delay);
                break;
            case 2:
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                if (sensor == null) {
                    return;
                }
                if (orientationListener == null) {
                    orientationListener = new OrientationListener();
                }
                sensorManager.registerListener(orientationListener, sensor, delay);
                break;
            case 3:
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (sensor == null) {
                    return;
                }
                if (magneticListener == null) {
                    magneticListener = new MagneticListener();
                }
                sensorManager.registerListener(magneticListener, sensor, delay);
                break;
            case 4:
                // 温度
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
                if (sensor == null) {
                    return;
                }
                if (temperatureListener == null) {
                    temperatureListener = new TemperatureListener();
                }
                sensorManager.registerListener(temperatureListener, sensor, delay);
                break;
            case 5:
                // 气压
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (sensor == null) {
                    return;
                }
                if (pressureListener == null) {
                    pressureListener = new PressureListener();
                }
                sensorManager.registerListener(pressureListener, sensor, delay);
                break;
            case 6:
                // 光线感应
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (sensor == null) {
                    return;
                }
                if (lightListener == null) {
                    lightListener = new LightListener();
                }
                sensorManager.registerListener(lightListener, sensor, delay);
                break;
            // Codes outside 1 to 6 are ignored without any callback.
            default:
                return;
        }
    }

    /**
     * Needs only param[0], the type code used by open. Closing a type that was never opened passes
     * a null listener to unregisterListener.
     */
    private void stopSensor(String[] param, CIArgs dc) {
        if (param == null || param.length < 1) {
            errorCallback("close", "Illegal parameter");
            return;
        }
        int type;
        try {
            type = Integer.valueOf(param[0]).intValue();
        } catch (Exception e) {
            errorCallback("close", "Illegal parameter");
            return;
        }
        // If open never ran, or the plugin was destroyed, there is nothing to unregister.
        if (sensorManager == null) {
            return;
        }
        switch (type) {
            case 1:
                sensorManager.unregisterListener(accelerometerListener);
                break;
            case 2:
                sensorManager.unregisterListener(orientationListener);
                break;
            case 3:
                sensorManager.unregisterListener(magneticListener);
                break;
            case 4:
                sensorManager.unregisterListener(temperatureListener);
                break;
            case 5:
                sensorManager.unregisterListener(pressureListener);
                break;
            case 6:
                sensorManager.unregisterListener(lightListener);
                break;
            default:
                return;
        }
    }

    /**
     * This name matches the "cipSensor." prefix of every JS callback the listeners invoke.
     */
    @Override
    public String getPluginName() {
        return "cipSensor";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        // Unregisters all six listeners, whether or not they were opened. It then drops the
        // manager, so a later close returns early until open runs again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(accelerometerListener);
            sensorManager.unregisterListener(orientationListener);
            sensorManager.unregisterListener(magneticListener);
            sensorManager.unregisterListener(temperatureListener);
            sensorManager.unregisterListener(pressureListener);
            sensorManager.unregisterListener(lightListener);
            sensorManager = null;
        }
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    /**
     * JS entry point with the same arguments as startSensor. dc is not used.
     */
    @ORMPluginInteface
    @NotProguard
    public void open(String[] param, CIArgs dc) {
        startSensor(param, dc);
    }

    /**
     * JS entry point; param[0] is the type code to stop.
     */
    @ORMPluginInteface
    @NotProguard
    public void close(String[] param, CIArgs dc) {
        stopSensor(param, dc);
    }

    /**
     * Forwards the x, y and z axes with each sign flipped. For example, a reading of 9.8 on z
     * reaches JS as "-9.8".
     */
    class AccelerometerListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onAccelerometerChange",
                    (-1 * event.values[0]) + "",
                    (-1 * event.values[1]) + "",
                    (-1 * event.values[2]) + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Sends all three orientation values unchanged, as strings in the order the event provides
     * them.
     */
    class OrientationListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onOrientationChange", event.values[0] + "",
                    event.values[1] + "", event.values[2] + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Sends the three magnetic field axes unchanged, as strings.
     */
    class MagneticListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onMagneticChange", event.values[0] + "",
                    event.values[1] + "", event.values[2] + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Temperature, pressure and light events send only values[0] to their JS callback.
     */
    class TemperatureListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onTemperatureChange", event.values[0] + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    class PressureListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onPressureChange", event.values[0] + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    class LightListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            execJs("cipSensor.onLightChange", event.values[0] + "");
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

}
