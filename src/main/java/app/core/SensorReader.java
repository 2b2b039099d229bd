/*
 * Reads Android hardware sensors for a GameActivity and publishes the latest values in public
 * fields, most of them static and shared by every instance, plus bounded history lists. Callers
 * run initSensors first (startMagnetometer and registerAllSensors do this themselves) to look up
 * the default sensor of each type and read its maximum range, then this object is registered as
 * the listener. Each onSensorChanged event updates the fields for its sensor type and feeds the
 * matching add...Sample methods. It then recomputes device orientation from the latest
 * accelerometer and magnetometer arrays, remapped to the current display rotation. Magnetometer
 * events first pass through a 20-sample calibration that sets a baseline magnitude before their
 * values are recorded, and unregisterAllSensors releases every listener and the significant-motion
 * trigger.
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.android.GameActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves as both the continuous SensorEventListener and the TriggerEventListener for
 * the one-shot significant-motion sensor, so the same instance must be passed to the register,
 * unregister, request and cancel calls.
 */
public class SensorReader extends TriggerEventListener implements SensorEventListener {
    /**
     * Static reading fields are shared by all instances; the constructor zeroes only the magnetic,
     * sample-count, delta and gravity ones, so the other readings keep whatever value an earlier
     * instance left.
     */
    public static double magneticZ;
    public static int sampleCountA;
    public static int sampleCountB;
    public static int sampleCountC;
    public static float gravityX;
    public static float gravityY;
    public static float gravityZ;
    public static float gyroXDegrees; // deg/s
    public static float gyroYDegrees;
    public static float gyroZDegrees;

    public static float ambientTemperature;
    public static float lightLevel;
    public static float pressure;
    public static float humidity;
    public static float temperature;
    public static float proximity;
    public static float linearAccelX;
    public static float linearAccelY;
    public static float linearAccelZ;
    /**
     * Absolute change of each accelerometer axis between the last two accelerometer events, with
     * any change below 1 stored as 0.
     */
    public static float accelDeltaX;
    public static float accelDeltaY;
    public static float accelDeltaZ;
    public static double magneticMagnitude; // magnitude of magneticX, magneticY, magneticZ

    /**
     * Stays null until initSensors runs; it then always formats with a '.' separator and three
     * decimals.
     */
    public static DecimalFormat numberFormat;
    /**
     * Magnitude of the averaged calibration samples, set once each time a calibration completes.
     */
    public static double magneticBaseline;
    public static double magneticX;
    public static double magneticY;
    public Sensor magneticSensor;
    public Sensor accelerometer;
    public Sensor gravitySensor;
    public Sensor proximitySensor;
    public Sensor pressureSensor;
    public Sensor gyroscope;
    public Sensor ambientTemperatureSensor;
    public Sensor lightSensor;
    public Sensor humiditySensor;
    public Sensor temperatureSensor;
    public Sensor linearAccelSensor;
    public Sensor significantMotionSensor;
    public Sensor motionDetectSensor;
    public Sensor stationaryDetectSensor;
    public Sensor heartRateSensor;
    public Sensor heartBeatSensor;
    public List<Float> accelDeltaZHistory = new ArrayList<>();
    public List<Float> accelDeltaXHistory = new ArrayList<>();
    public List<Float> deltaXHistory = new ArrayList<>();
    public List<Float> magneticYHistory = new ArrayList<>();
    public List<Float> magneticXHistory = new ArrayList<>();
    public List<Float> magneticZHistory = new ArrayList<>();
    public List<Float> gravityXHistory = new ArrayList<>();
    public List<Float> gravityYHistory = new ArrayList<>();
    public List<Float> gravityZHistory = new ArrayList<>();
    public List<Float> gyroXHistory = new ArrayList<>();
    public List<Float> gyroYHistory = new ArrayList<>();
    public List<Float> gyroZHistory = new ArrayList<>();
    public List<Float> lightHistory = new ArrayList<>();
    public List<Float> pressureHistory = new ArrayList<>();
    public List<Float> temperatureHistory = new ArrayList<>();
    /**
     * calibrating starts true, so the first magnetometer events after construction feed the
     * baseline calibration; calibrationCounter counts those events and returns to 0 when the
     * calibration finishes.
     */
    public boolean initialized = false;
    public int calibrationCounter = 0;
    public boolean calibrating = true;
    /**
     * Filled by loadMaxRanges in each sensor's own unit; a range stays 0 when its sensor is
     * absent, and an accelerometerRange of 0 makes the delta clamps store every delta as 0.
     */
    public float magneticRange;
    public float accelerometerRange;
    public float gravityRange;
    public float ambientTemperatureRange;
    public float lightRange;
    public float pressureRange;
    public float humidityRange;
    public float temperatureRange;
    public float proximityRange;
    public float gyroRange;
    public float linearAccelRange;
    /**
     * Recomputed only when an ambient temperature event arrives, using the humidity value stored
     * at that moment.
     */
    public float absoluteHumidity;
    public float significantMotionRange;
    /**
     * Radians from getOrientation; pitch and roll are snapped to 0 near level, while the degree
     * fields below keep the unsnapped angles.
     */
    public float azimuth;
    public float pitch;
    public float roll;
    public double azimuthDegrees;
    public double pitchDegrees;
    public double rollDegrees;

    /**
     * When a history list's size is above its limit, the oldest entry is removed before the new
     * one is appended, so each list settles at the limit plus one entries (501 with the default
     * 500).
     */
    public int gyroHistoryLimit = 500;
    public int gravityHistoryLimit = 500;
    public int deltaHistoryLimit = 500;
    public int magneticHistoryLimit = 500;

    private final float unitValue = 1;
    final float smoothingFactor = 0.8f;
    /**
     * Set to 9.81 on every axis by initSensors, then overwritten with the real vector by each
     * gravity event.
     */
    private float[] gravityVector = new float[3];
    /**
     * Previous raw accelerometer reading, used to compute the deltas; hasPreviousAccel is false
     * until the first accelerometer event has seeded it.
     */
    private float previousAccelX;
    private float previousAccelY;
    private float previousAccelZ;
    private boolean hasPreviousAccel;
    private GameActivity context;
    /**
     * Raw lists that hold the Integer results of Math.round during calibration; they are cleared
     * once the average is taken.
     */
    private ArrayList magneticXSamples = new ArrayList<>();
    private ArrayList magneticYSamples = new ArrayList<>();
    private ArrayList magneticZSamples = new ArrayList<>();
    private boolean initStarted = false;
    private SensorManager sensorManager;
    /**
     * Both arrays are replaced by clones on each matching event and start as zeros, so orientation
     * reads 0 until both sensors have reported.
     */
    public float[] accelerometerValues = new float[3]; // latest accelerometer values
    public float[] magneticValues = new float[3]; // stores magnetic field
    /**
     * Result of the last requestTriggerSensor call; onTrigger re-arms the trigger only while this
     * is true.
     */
    private boolean triggerRequested = false;
    public boolean recordingMagnetic = false;
    /**
     * Read on every sensor event so that the orientation remap follows the current screen
     * rotation.
     */
    private Display display;
    public final int calibrationSampleSize = 20; // takes this many samples on startup to determine the baseline magnetic field values
    /**
     * The activity supplies the window service here and the sensor service later in initSensors.
     */
    public SensorReader(GameActivity context) {
        this.context = context;
        magneticX = 0;
        magneticY = 0;
        magneticZ = 0;
        sampleCountA = 0;
        sampleCountB = 0;
        sampleCountC = 0;
        magneticMagnitude = 0;
        accelDeltaX = 0;
        accelDeltaY = 0;
        accelDeltaZ = 0;
        gravityX = 0;
        gravityY = 0;
        gravityZ = 0;
        WindowManager window =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay(); // get display
    }
    public void addDeltaXSample(float deltaX) {
        // Clamps the delta to plus or minus accelerometerRange; with a range of 19.6, a delta of
        // 25 is stored as 19.6. Deltas from onSensorChanged are already non-negative, so only the
        // upper bound affects them.
        if(accelDeltaXHistory.size() > deltaHistoryLimit) {
            accelDeltaXHistory.remove(0);
        }
        if(deltaX > accelerometerRange) {
            deltaX = accelerometerRange;
        }
        if(deltaX < accelerometerRange*-1) {
            deltaX = accelerometerRange*-1;
        }
        accelDeltaXHistory.add(deltaX);
    }
    public void addDeltaZSample(float deltaZ) {
        // Same trimming and clamping as the X list, applied to the Z delta.
        if(accelDeltaZHistory.size() > deltaHistoryLimit) {
            accelDeltaZHistory.remove(0);
        }
        if(deltaZ > accelerometerRange) {
            deltaZ = accelerometerRange;
        }
        if(deltaZ < accelerometerRange*-1) {
            deltaZ = accelerometerRange*-1;
        }
        accelDeltaZHistory.add(deltaZ);
    }
    public void addDeltaXHistory(float deltaX) {
        // onSensorChanged passes this the same accelDeltaX value it passes to addDeltaXSample, so
        // both lists are fed in step and trimmed against the same deltaHistoryLimit.
        if(deltaXHistory.size() > deltaHistoryLimit) {
            deltaXHistory.remove(0);
        }
        if(deltaX > accelerometerRange) {
            deltaX = accelerometerRange;
        }
        if(deltaX < accelerometerRange*-1) {
            deltaX = accelerometerRange*-1;
        }
        deltaXHistory.add(deltaX);
    }
    public void addMagneticXSample(float magneticX) {
        // Magnetic samples are not clamped; onSensorChanged passes in values already rounded to
        // whole numbers.
        if(magneticXHistory.size() > magneticHistoryLimit) {
            magneticXHistory.remove(0);
        }
        magneticXHistory.add(magneticX);
    }
    public void addMagneticYSample(float magneticY) {
        if(magneticYHistory.size() > magneticHistoryLimit) {
            magneticYHistory.remove(0);
        }
        magneticYHistory.add(magneticY);
    }
    public void addMagneticZSample(float magneticZ) {
        if(magneticZHistory.size() > magneticHistoryLimit) {
            magneticZHistory.remove(0);
        }
        magneticZHistory.add(magneticZ);
    }
    public void addGravityXSample(float gravityX) {
        // Gravity samples are stored without clamping.
        if(gravityXHistory.size() > gravityHistoryLimit) {
            gravityXHistory.remove(0);
        }
        gravityXHistory.add(gravityX);
    }
    public void addGravityYSample(float gravityY) {
        if(gravityYHistory.size() > gravityHistoryLimit) {
            gravityYHistory.remove(0);
        }
        gravityYHistory.add(gravityY);
    }
    public void addGravityZSample(float gravityZ) {
        if(gravityZHistory.size() > gravityHistoryLimit) {
            gravityZHistory.remove(0);
        }
        gravityZHistory.add(gravityZ);
    }
    public void addGyroXSample(float gyroX) {
        if(gyroXHistory.size() > gyroHistoryLimit) {
            gyroXHistory.remove(0);
        }
        // Clamps the rate to plus or minus 360 deg/s; for example, 400 is stored as 360 and -500
        // is stored as -360.
        if(gyroX > 360) {
            gyroX = 360;
        }
        if(gyroX < -360) {
            gyroX = -360;
        }
        gyroXHistory.add(gyroX);
    }
    public void addGyroYSample(float gyroY) {
        if(gyroYHistory.size() > gyroHistoryLimit) {
            gyroYHistory.remove(0);
        }
        if(gyroY > 360) {
            gyroY = 360;
        }
        if(gyroY < -360) {
            gyroY = -360;
        }
        gyroYHistory.add(gyroY);
    }
    public void addGyroZSample(float gyroZ) {
        if(gyroZHistory.size() > gyroHistoryLimit) {
            gyroZHistory.remove(0);
        }
        if(gyroZ > 360) {
            gyroZ = 360;
        }
        if(gyroZ < -360) {
            gyroZ = -360;
        }
        gyroZHistory.add(gyroZ);
    }
    public void initSensors() {
        // The lookup runs only while sensorManager is null, so later calls skip it, but
        // initialized is still set to true on every call.
        if (sensorManager == null) {
            initStarted = true;
            try {
                // US symbols with an explicit '.' keep the output independent of the device
                // locale; the "#.000" pattern drops a leading zero and forces three decimals, so
                // 0.25 becomes ".250" and 12.5 becomes "12.500".
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                symbols.setDecimalSeparator('.');
                numberFormat = new DecimalFormat("#.000", symbols);
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorManager.getSensorList(Sensor.TYPE_ALL);
                // getDefaultSensor returns null when the device has no sensor of that type, so
                // every sensor field may be null and later code checks them or relies on
                // registerListener rejecting null.
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                ambientTemperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                significantMotionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
                motionDetectSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MOTION_DETECT);
                linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                heartBeatSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_BEAT);
                heartRateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                stationaryDetectSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STATIONARY_DETECT);
            } catch(Exception e) {

            }
            // Runs after the lookup so that every sensor found has its range loaded before any
            // delta is clamped.
            loadMaxRanges();
            gravityVector[0] = unitValue*9.81f;
            gravityVector[1] = unitValue*9.81f;
            gravityVector[2] = unitValue*9.81f;
        }
        initialized = true;
    }

    // absolute humidity from temperature and relative humidity
    public float absoluteHumidity(float T, float RH) { // temperature, relative humidity
        // Magnus approximation of saturation vapour pressure in hPa, scaled by RH/100 and
        // converted to g/m³. Example: T=20 and RH=50 give 6.112*e^1.339 ≈ 23.33 hPa, half of that
        // is 11.66, and 11.66*216.7/293.15 ≈ 8.62.
        return (float) (RH / 100.0f * 216.7f * 6.112f * Math.exp(17.62f * T / (243.12f + T)) / (T + 273.15f));
    }

    public void updateMagneticMagnitude() {
        // Reads the static fields, so right after calibration it uses the averaged values; for
        // example, 3, 4 and 0 give 5.
        magneticMagnitude = Math.sqrt(magneticX*magneticX + magneticY*magneticY + magneticZ*magneticZ);
    }
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Each event is tested against every sensor type in turn, and only the block for its own
        // type runs; the orientation block at the end runs for every event, whatever its type.
        Sensor sensor = event.sensor;
        // Many sensors return 3 values, one for each axis.
        if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticX = event.values[0];
            magneticY = event.values[1];
            magneticZ = event.values[2];
             // The framework recycles event objects, so values are cloned before they are kept for
             // the rotation-matrix calculation.
             magneticValues = event.values.clone();
             updateMagneticMagnitude();
            if (calibrating) {
                // Math.round(float) yields an int, which is boxed as an Integer in the raw list;
                // for example, 23.6 is stored as 24.
                magneticXSamples.add(Math.round(event.values[0]));
                magneticYSamples.add(Math.round(event.values[1]));
                magneticZSamples.add(Math.round(event.values[2]));
                calibrationCounter++;
                // On the 20th sample, each axis is replaced by the average of its rounded samples.
                if (calibrationCounter == calibrationSampleSize) {
                     double avg;
                     double sum = 0;
                     for (int i = 0; i < magneticXSamples.size(); i++) {
                         // Concatenating with "" turns the boxed Integer into text such as "24",
                         // which is parsed back to 24.0.
                         sum += Double.parseDouble(magneticXSamples.get(i) + "");
                     }
                     // Divides by calibrationSampleSize rather than by the list size; for example,
                     // a sum of 480 over 20 samples gives 24.0.
                     avg = sum / calibrationSampleSize;
                     magneticX = avg;
                     sum = 0;
                     for (int i = 0; i < magneticYSamples.size(); i++) {
                         sum += Double.parseDouble(magneticYSamples.get(i) + "");
                     }
                     avg = sum / calibrationSampleSize;
                     magneticY = avg;
                     sum = 0;
                     for (int i = 0; i < magneticZSamples.size(); i++) {
                         sum += Double.parseDouble(magneticZSamples.get(i) + "");
                     }
                     avg = sum / calibrationSampleSize;
                     magneticZ = avg;
                     magneticXSamples.clear();
                     magneticYSamples.clear();
                     magneticZSamples.clear();
                     updateMagneticMagnitude();
                     // Example: averages of 20, 0 and -40 give a baseline of sqrt(400+1600) ≈
                     // 44.72.
                     magneticBaseline = magneticMagnitude;
                     calibrating = false;
                     // Recording is checked after the calibration block, so the event that
                     // completes calibration is also the first one added to the histories.
                     recordingMagnetic = true;
                    calibrationCounter = 0;
                 }
            }
            if (recordingMagnetic) {
                addMagneticXSample(Math.round(event.values[0]));
                addMagneticYSample(Math.round(event.values[1]));
                addMagneticZSample(Math.round(event.values[2]));
            }
        }
        if(sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float currentAccelX = event.values[0];
            float currentAccelY = event.values[1];
            float currentAccelZ = event.values[2];
            accelerometerValues = event.values.clone();
            // The first accelerometer event only seeds the previous values, so no delta is
            // computed or recorded for it.
            if (!hasPreviousAccel) {
                previousAccelX = currentAccelX;
                previousAccelY = currentAccelY;
                previousAccelZ = currentAccelZ;
                hasPreviousAccel = true;
            } else {
                // Example: a previous X of 9.8 with a current X of 9.3 gives 0.5, which is set to
                // 0; a current X of 7.5 gives 2.3, which is kept.
                accelDeltaX = Math.abs(previousAccelX - currentAccelX);
                accelDeltaY = Math.abs(previousAccelY - currentAccelY);
                accelDeltaZ = Math.abs(previousAccelZ - currentAccelZ);
                if (accelDeltaX < 1) {
                    accelDeltaX = 0;
                }
                if (accelDeltaY < 1) {
                    accelDeltaY = 0;
                }
                if (accelDeltaZ < 1) {
                    accelDeltaZ = 0;
                }
                previousAccelX = currentAccelX;
                previousAccelY = currentAccelY;
                previousAccelZ = currentAccelZ;
                // Only the X and Z deltas go into histories, and the X delta goes into two lists;
                // the Y delta is kept only in accelDeltaY.
                addDeltaXSample(accelDeltaX);
                addDeltaZSample(accelDeltaZ);
                addDeltaXHistory(accelDeltaX);
            }
        }
        if(sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            linearAccelX = event.values[0];
            linearAccelY = event.values[1];
            linearAccelZ = event.values[2];
        }
        if(sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The gyroscope reports rad/s; for example, 3.1416 becomes about 180 deg/s before it
            // is clamped and stored.
            gyroXDegrees = (float) Math.toDegrees(event.values[0]);
            gyroYDegrees = (float) Math.toDegrees(event.values[1]);
            gyroZDegrees = (float) Math.toDegrees(event.values[2]);
            addGyroXSample(gyroXDegrees);
            addGyroYSample(gyroYDegrees);
            addGyroZSample(gyroZDegrees);
        }
        if(sensor.getType() == Sensor.TYPE_GRAVITY) {
            // The chained assignment keeps gravityVector and the static gravity fields holding the
            // same values.
            gravityVector[0] =  gravityX = event.values[0];
            gravityVector[1] =  gravityY = event.values[1];
            gravityVector[2] =  gravityZ = event.values[2];
            addGravityXSample(gravityX);
            addGravityYSample(gravityY);
            addGravityZSample(gravityZ);
        }
        if(sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            ambientTemperature = event.values[0];
            // The humidity value comes from the latest humidity event and is 0 before any has
            // arrived, which makes the absolute humidity 0.
            if(humiditySensor != null) {
                absoluteHumidity = absoluteHumidity(ambientTemperature,humidity);
            }
        }
        if(sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLevel = event.values[0];
        }
        if(sensor.getType() == Sensor.TYPE_PRESSURE) {
            pressure = event.values[0];
        }
        if(sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
            humidity = event.values[0];
        }
        if(sensor.getType() == Sensor.TYPE_TEMPERATURE) {
            temperature = event.values[0];
        }
        if(sensor.getType() == Sensor.TYPE_PROXIMITY) {
            proximity = event.values[0];
        }
        float[] RR = new float[9];
        // getRotationMatrix returns false when the accelerometer vector is near zero, as it is
        // before the first accelerometer event; the orientation then stays at zeros.
        boolean success = SensorManager.getRotationMatrix(RR, null, accelerometerValues, magneticValues);
        float[] RRnew = new float[9];
        // The matrix is remapped so that orientation follows the screen's axes; ROTATION_0 uses
        // the matrix unchanged, while 90, 180 and 270 swap or negate the X and Y axes as the
        // inline comments show.
        switch (display.getRotation()) { // get current display orientation
            case Surface.ROTATION_0:
                RRnew = RR.clone();
                break;
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(RR,
                SensorManager.AXIS_Y, // x becomes y
                SensorManager.AXIS_MINUS_X, // y becomes -x
                RRnew);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(RR,
                        SensorManager.AXIS_MINUS_X, // x becomes -x
                        SensorManager.AXIS_MINUS_Y, // y becomes -y
                        RRnew);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(RR,
                        SensorManager.AXIS_MINUS_Y, // x becomes -y
                        SensorManager.AXIS_X, // y becomes x
                        RRnew);
                break;
        }
        float[] orientations = new float[3];
        if (success) {
            SensorManager.getOrientation(RRnew, orientations);
        }
        // getOrientation fills azimuth, pitch and roll in radians, in that order.
        azimuth = orientations[0]; // rotation around the z axis (rad)
        pitch = orientations[1]; // rotation around the x axis (rad)
        roll = orientations[2]; // rotation around the y axis (rad)
        // The degrees are taken before the snapping below, so the degree fields keep small angles
        // that the radian fields drop.
        azimuthDegrees = Math.toDegrees(azimuth); // -180 to 180.
        pitchDegrees = Math.toDegrees(pitch);
        rollDegrees = Math.toDegrees(roll);
        // A threshold of 0.05 rad is about 2.86°; for example, a pitch of 0.03 becomes 0 while
        // pitchDegrees stays at about 1.72.
        if (Math.abs(pitch) < 0.05f) pitch = 0.0f;
        if (Math.abs(roll) < 0.05f) roll = 0.0f;
    }

    @Override
    public void onTrigger(TriggerEvent event) {
        if (triggerRequested) {
            requestSignificantMotionTrigger();
        }
    }

    public void resetCalibration() {
        // The counter and sample lists are left unchanged; after a completed calibration they are
        // already 0 and empty, so the next 20 magnetometer events build a fresh baseline while the
        // histories keep their old entries.
        recordingMagnetic = false;
        calibrating = true;
    }

    public boolean startMagnetometer() {
        // Registers only the magnetometer and returns the result of registerListener, or false
        // when there is no manager or no magnetic sensor; registerAllSensors does not register it,
        // so orientation needs both calls.
        initSensors();
        boolean registered = false;
        if (sensorManager != null) {
            if (magneticSensor != null) {
                Log.d("SENSOR_EMF", "Magnetometer Registered");
                registered = sensorManager.registerListener(this,
                        magneticSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        return registered;
    }
    /**
     * After registering the continuous sensors, this also arms the one-shot trigger on
     * significantMotionSensor.
     */
    public void registerAllSensors() {
        initSensors();
        if (sensorManager != null) {
            // registerListener returns false for a null sensor, and these results are ignored, so
            // absent sensors are skipped without notice.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, ambientTemperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, temperatureSensor,  SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, stationaryDetectSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, heartBeatSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, heartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, motionDetectSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            requestSignificantMotionTrigger();
        }
    }

    /**
     * Stores whether arming succeeded; onTrigger calls this again after each firing while that
     * stored result is true.
     */
    public void requestSignificantMotionTrigger() {
        if (significantMotionSensor != null) {
            triggerRequested = sensorManager.requestTriggerSensor(this, significantMotionSensor);
            if (triggerRequested) {
                System.out.println("TRUE");
            }
        }
    }

    public void loadMaxRanges() {
        // A sensor that is absent leaves its range unchanged, which is 0 unless an earlier call
        // set it.
        if (magneticSensor != null) {
            magneticRange = magneticSensor.getMaximumRange();
        }
        if (accelerometer != null) {
            accelerometerRange = accelerometer.getMaximumRange();
        }
        if (gravitySensor != null) {
            gravityRange = gravitySensor.getMaximumRange();
        }
        if (ambientTemperatureSensor != null) {
            ambientTemperatureRange = ambientTemperatureSensor.getMaximumRange();
        }
        if (lightSensor != null) {
            lightRange = lightSensor.getMaximumRange();
        }
        if (pressureSensor != null) {
            pressureRange = pressureSensor.getMaximumRange();
        }
        if (humiditySensor != null) {
            humidityRange = humiditySensor.getMaximumRange();
        }
        if (temperatureSensor != null) {
            temperatureRange = temperatureSensor.getMaximumRange();
        }
        if (proximitySensor != null) {
            proximityRange = proximitySensor.getMaximumRange();
        }
        if (gyroscope != null) {
            gyroRange = gyroscope.getMaximumRange();
        }
        if (linearAccelSensor != null) {
            linearAccelRange = linearAccelSensor.getMaximumRange();
        }
        if (significantMotionSensor != null) {
            significantMotionRange = significantMotionSensor.getMaximumRange();
        }
    }

    /**
     * Releases the sensors registerAllSensors and startMagnetometer registered and cancels the
     * pending trigger.
     */
    public void unregisterAllSensors() {
        if (sensorManager != null) {
            // Does nothing when initSensors never ran, and in that case the trigger is not
            // cancelled either.
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, linearAccelSensor);
            sensorManager.unregisterListener(this, gyroscope);
            sensorManager.unregisterListener(this, gravitySensor);
            sensorManager.unregisterListener(this, ambientTemperatureSensor);
            sensorManager.unregisterListener(this, pressureSensor);
            sensorManager.unregisterListener(this, humiditySensor);
            sensorManager.unregisterListener(this, temperatureSensor);
            sensorManager.unregisterListener(this, stationaryDetectSensor);
            sensorManager.unregisterListener(this, heartRateSensor);
            sensorManager.unregisterListener(this, heartBeatSensor);
            sensorManager.unregisterListener(this, motionDetectSensor);
            sensorManager.unregisterListener(this, lightSensor);
            sensorManager.unregisterListener(this, proximitySensor);
            sensorManager.unregisterListener(this, magneticSensor);
            cancelSignificantMotionTrigger();
        }
    }

    public void cancelSignificantMotionTrigger() {
        sensorManager.cancelTriggerSensor(this, significantMotionSensor);
        // Clearing the flag stops onTrigger from re-arming the trigger.
        triggerRequested = false;
    }
}
