/*
 * Checks device capabilities by trying them: it opens the front camera, starts a microphone
 * recording, and queries location providers, storage permission and notification state.
 * checkCameraAndAudioPermission combines the camera and microphone checks. When either fails, it
 * shows a dialog that cannot be cancelled and leads to system settings. Except for
 * checkCameraAndAudioPermission, each check catches exceptions and reports false.
 */
package com.ss.android.eyeu.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.util.DialogFactory;
import com.ss.android.eyeu.common.util.SettingsHelper;
import com.ss.android.eyeu.permission.PermissionManager;

public class PermissionUtils {
    /**
     * @return true--存在权限问题，false--没问题
     */
    public static boolean checkCameraAndAudioPermission(final Context context) {
        // A null context returns false, which under this method's convention means "no problem",
        // so no dialog is shown.
        if (null == context) {
            return false;
        }
        boolean hasCamera = hasCamera();
        boolean hasAudio = hasAudio();
        Log.d("PermissionUtils", "hasCamera=" + hasCamera + ", hasAudio=" + hasAudio);

        // True when either check fails, the inverse of availability.
        boolean permissionError = !(hasCamera && hasAudio);

        if (permissionError) {
            // setCancelable(false) means the dialog can only be closed through its buttons.
            DialogFactory.createCustomDialog(context)
                    .setTitle(R.string.camera_title)
                    .setMessage(R.string.camera_message)
                    .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the helper's settings screen when it is available and the
                            // context is an Activity. Otherwise it opens this package's
                            // app-details screen, and a failure to start that screen is only
                            // printed.
                            if (SettingsHelper.isAvailable() && context instanceof Activity) {
                                SettingsHelper.openSettings((Activity)context);
                            } else {
                                try {
                                    Uri packageURI = Uri.parse("package:com.ss.android.eyeu");
                                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    context.startActivity(localIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        return permissionError;
    }

    /**
     * 检查前置摄像头是否可用
     * @return     true--可用，false---不可用
     */
    public static boolean hasCamera() {
        boolean canCamera = true;
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera camera = null;
        // Only the first front-facing camera is tried. With no front camera, camera stays null and
        // the result is false.
        for (int i = 0; i < numberOfCameras; ++i) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                } catch (Exception e) {
                    Log.e("PermissionUtils", "Camera failed to open: " + e.getLocalizedMessage());
                }
                // Stops after the first front camera even when opening it threw.
                break;
            }
        }

        if (camera != null) {
            // Reading and writing back the parameters tests that the camera is actually usable. A
            // failure here counts as unavailable even though open succeeded.
            try {
                Camera.Parameters params = camera.getParameters();
                camera.setParameters(params);
            } catch (Exception e) {
                canCamera = false;
            }
            // Released in both outcomes so the camera is not left held by this check.
            camera.release();
        } else {
            canCamera = false;
        }
        return canCamera;
    }

    /**
     * 检查麦克风是否可用
     * @return     true--可用，false---不可用
     */
    public static boolean hasAudio() {
        // Records at 44100 Hz, stereo, 16-bit PCM. The result is true only when the state reaches
        // RECORDING after startRecording; any exception leaves it false.
        boolean result = false;
        try {
            int freq = 44100;
            int channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int format = AudioFormat.ENCODING_PCM_16BIT;
            int bufferSize = AudioRecord.getMinBufferSize(freq, channel, format);

            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, freq, channel, format, bufferSize);
            if (null == record) {
                return false;
            }

            record.startRecording();
            result = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            record.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean hasLocation(Context context) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gotGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean gotNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // From M on, a provider counts only when coarse or fine location permission is also
            // granted. Earlier versions need only an enabled GPS or network provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionManager.getInstance().hasPermission(
                        context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        PermissionManager.getInstance().hasPermission(
                                context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                ) {
                    result = gotGPSProvider || gotNetworkProvider;
                }
            } else {
                result = gotGPSProvider || gotNetworkProvider;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean hasStoragePermission(Context context) {
        boolean result;
        try {
            // Both PermissionChecker and PermissionManager must report the permission granted. The
            // && operator skips the second check when the first fails.
            result = PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PermissionChecker.PERMISSION_GRANTED &&
                    PermissionManager.getInstance().hasPermission(
                            context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static boolean areNotificationsEnabled(Context context) {
        boolean result = false;
        try {
            // Any exception is printed and the result stays false.
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context.getApplicationContext());
            result = managerCompat.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
