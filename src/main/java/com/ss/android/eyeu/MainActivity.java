/*
 * onCreate counts the launch and adds the camera fragment only on a fresh start; after a restore
 * it looks up the fragment the system re-attached to the content view, so back presses reach the
 * fragment on screen. It then asks only for the permissions not yet granted, under request code 1.
 */
package com.ss.android.eyeu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.ss.android.eyeu.base.AppActivity;
import com.ss.android.eyeu.camera.NewUICameraFragment;
import com.ss.android.eyeu.common.main.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: counts the launch, asks for the camera, microphone and storage, and shows the
 * camera screen, which also decides what the back key does.
 */
public class MainActivity extends AppActivity {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private NewUICameraFragment cameraFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the camera screen runs under the navigation bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // A saved state means the activity was recreated, for example after a rotation. Counting
        // it again would raise the launch count, and adding a fragment would stack a second camera
        // screen.
        if (savedInstanceState == null) {
            AppSettings settings = AppSettings.getInstance();
            long now = System.currentTimeMillis();
            settings.setAppUsedNum(settings.getAppUsedNum() + 1);
            // -1 means no first launch has been recorded yet, so it is set once and kept on every
            // later launch.
            if (settings.getFirstLaunchTime() == -1) {
                settings.setFirstLaunchTime(now);
            }
            settings.setCurrentLaunchTime(now);

            cameraFragment = new NewUICameraFragment();
            // elapsedRealtime gives the fragment a start time that changes to the wall clock don't
            // move.
            cameraFragment.setLaunchTime(SystemClock.elapsedRealtime());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, cameraFragment).commit();
        } else {
            cameraFragment = (NewUICameraFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }

        // For example, with the camera already granted only audio and storage are requested; with
        // all three granted no dialog appears.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used the key. Otherwise, or when there is no fragment,
        // the activity handles it as usual.
        if (cameraFragment == null || !cameraFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
