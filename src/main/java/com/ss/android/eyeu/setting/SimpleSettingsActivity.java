/*
 * Settings screen. It writes the installed version name into a formatted string, and its help row
 * opens the feedback screen.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ss.android.eyeu.R;

/**
 * Settings screen opened from the camera: shows the app version and leads to help and feedback.
 */
public class SimpleSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_settings);
        try {
            // This looks up the app's own package, with flags 0, only to read its versionName.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.setting_version)).setText(getString(R.string.setting_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.setting_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleSettingsActivity.this, SettingHelpActivity.class));
            }
        });
    }
}
