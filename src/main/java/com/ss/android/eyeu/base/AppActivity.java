/*
 * AppActivity sits on BaseActivity and adds shared per-screen behaviour. It registers two local
 * broadcast receivers in onCreate, one that finishes the activity when the app exits and one that
 * hides the progress dialog when a request fails, and unregisters both in onDestroy. The resume
 * and pause hooks feed AppSettings and AppLog, and on pause the time since the last resume is
 * logged as a "page_<name>" event. Activity results are split into onResultOk and onResultCanceled
 * hooks for subclasses, and some permission results are forwarded to PermissionManager.
 */
package com.ss.android.eyeu.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.common.util.DialogFactory;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.permission.PermissionManager;

/**
 * Activity基类
 */
public class AppActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so the result, resume and pause hooks need onCreate to have run first.
     */
    protected AppSettings appSettings;

    private boolean resumed = false;
    /**
     * Set in onDestroy after the receivers are unregistered; used by isDestroyed when the platform
     * call is missing or fails.
     */
    protected boolean destroyed = false;

    /**
     * Wall-clock time of the last onResume, used by onPause to measure how long the page was
     * visible.
     */
    private long resumeTime;
    private String pageName;
    private BroadcastReceiver exitReceiver;
    private BroadcastReceiver requestFailReceiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to the subclass's simple name, so the duration event is named "page_" plus that
        // name unless setPageName replaces it.
        pageName = getClass().getSimpleName();
        appSettings = AppSettings.getInstance();
        AppLog.onActivityCreate(this);

        // Finishes this activity when the app-wide exit broadcast arrives, unless it is already
        // finishing, so a single broadcast closes every open AppActivity.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter(
                "com.ss.android.common.app.action.exit_app"));

        // On a local "request_fail" broadcast the waiting dialog is hidden.
        requestFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //请求失败时，取消正在显示的等待
                dismissProgressDialog();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(requestFailReceiver, new IntentFilter(
                "com.ss.android.common.app.action.request_fail"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AppSettings sees each result first, whatever its code; after that the subclass hook
        // runs.
        appSettings.onActivityResult(this, requestCode, resultCode, data);
        // Any code other than RESULT_OK, including RESULT_FIRST_USER and up, goes to
        // onResultCanceled.
        if (resultCode == Activity.RESULT_OK) {
            onResultOk(requestCode, data);
        } else {
            onResultCanceled(requestCode, data);
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older devices, or if the
     * call throws, the local flag set in onDestroy is returned instead.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return destroyed;
        } else {
            try {
                return super.isDestroyed();
            } catch (Throwable throwable) {
                return destroyed;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so they are removed here to stop broadcasts
        // reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestFailReceiver);

        destroyed = true;

        // A dialog still showing when the activity is destroyed is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        resumed = true;
        appSettings.onActivityResumed(this);
        AppLog.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        appSettings.onActivityPaused(this);

        // The difference in milliseconds is cast to int. For example, resumed at 1000 and paused
        // at 3500 gives 2500, logged as "duration". A zero or negative gap, such as after a clock
        // change, is not logged.
        int duration = (int) (System.currentTimeMillis() - resumeTime);
        if (duration > 0) {
            ExtendedEventLogger.logEventWithIntParam("page_" + pageName, "duration", duration);
        }

        AppLog.onPause(this);
    }

    /**
     * 权限请求结果
     *
     * @param requestCode  The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[],
     *                     int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results whose request code has bits 8 to 15 clear reach PermissionManager. For
        // example, code 5 gives (5 >> 8) & 0xFF = 0 and is passed on, while 0x0105 gives 1 and is
        // skipped.
        if (((requestCode >> 8) & 0xFF) == 0)
            PermissionManager.getInstance().onPermissionsResult(this, permissions, grantResults);
    }

    /**
     * 处理startActivityForResult返回
     */
    protected void onResultOk(int requestCode, Intent data) {
    }

    /**
     * 处理startActivityForResult取消返回
     */
    protected void onResultCanceled(int requestCode, Intent data) {
    }

    /**
     * The dialog is built once and reused by later calls, and touches outside it do not close it.
     * dismissProgressDialog, the request_fail receiver and onDestroy hide it.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Changes only the name used by later duration events in onPause.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

}
