package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks Android for the app's permissions one group at a time. A flag is set at once when the
 * permission is already held, otherwise when the user answers.
 */
public class PermissionManager {
    public static final int STORAGE = 1, MICROPHONE = 2, CAMERA = 3, LOCATION = 4, BLUETOOTH = 5, SENSORS = 6;

    public volatile boolean storageGranted, microphoneGranted, cameraGranted, locationGranted, bluetoothGranted, sensorsGranted;

    /** The code of the last request that has its answer, granted or declined. */
    public volatile int answered;

    public void requestStorage(Activity activity) {
        request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE);
    }

    public void requestMicrophone(Activity activity) {
        request(activity, Manifest.permission.RECORD_AUDIO, MICROPHONE);
    }

    public void requestCamera(Activity activity) {
        request(activity, Manifest.permission.CAMERA, CAMERA);
    }

    public void requestLocation(Activity activity) {
        request(activity, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
    }

    public void requestBluetooth(Activity activity) {
        request(activity, Manifest.permission.BLUETOOTH_CONNECT, BLUETOOTH);
    }

    public void requestSensors(Activity activity) {
        request(activity, Manifest.permission.BODY_SENSORS, SENSORS);
    }

    private void request(Activity activity, String permission, int code) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            setGranted(code, true);
        } else {
            activity.requestPermissions(new String[] {permission}, code);
        }
    }

    /** Takes the user's answer, as Activity.onRequestPermissionsResult hands it on. */
    public void onRequestPermissionsResult(int code, int[] grantResults) {
        setGranted(code, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void setGranted(int code, boolean granted) {
        answered = code;
        switch (code) {
            case STORAGE: storageGranted = granted; break;
            case MICROPHONE: microphoneGranted = granted; break;
            case CAMERA: cameraGranted = granted; break;
            case LOCATION: locationGranted = granted; break;
            case BLUETOOTH: bluetoothGranted = granted; break;
            case SENSORS: sensorsGranted = granted; break;
        }
    }
}
