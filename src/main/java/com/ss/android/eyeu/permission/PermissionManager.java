/*
 * Turns an Activity's permission-request results into listener callbacks, inserting a settings
 * dialog when the platform reports no rationale for a denied permission. onPermissionsResult
 * selects such denials that also have a description, and builds a message with
 * getRationaleMessage. It then either shows the dialog or calls notifyListeners at once. The
 * dialog buttons call notifyListeners later: the go-to-settings button passes the batch of
 * settings permissions, and the cancel button passes none. A lazily created singleton owns the
 * listener lists and the set of platform permission names read by reflection.
 */
package com.ss.android.eyeu.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.eyeu.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 负责查询和处理运行时权限，权限结果通知给{@link PermissionListener}。当权限被拒绝后，弹出授权对话框
 */
public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static PermissionManager instance = null;
    /**
     * Maps each permission that can trigger the settings dialog to the string resource describing
     * it; a denied permission absent from this map never leads to the dialog.
     */
    private static Map<String, Integer> permissionDescriptions = new HashMap<>();

    static {
        permissionDescriptions.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        permissionDescriptions.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        permissionDescriptions.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        permissionDescriptions.put(Manifest.permission.READ_SMS, R.string.REQUEST_PERMISSION_DESCRIPT_SMS);
        permissionDescriptions.put(Manifest.permission.READ_CONTACTS, R.string.REQUEST_PERMISSION_DESCRIPT_CONTACT);
        permissionDescriptions.put(Manifest.permission.CAMERA, R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        permissionDescriptions.put(Manifest.permission.RECORD_AUDIO, R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO);
        permissionDescriptions.put(Manifest.permission.READ_PHONE_STATE, R.string.REQUEST_PERMISSION_DESCRIPT_READ_PHONE_STATE);
    }

    /**
     * Optional static factory for the dialog builder; when it is null, showDialog falls back to a
     * plain AlertDialog.Builder.
     */
    private static DialogBuilderProvider dialogBuilderProvider;

    /**
     * Permissions currently being requested; notifyListeners removes each one whose result it has
     * processed.
     */
    private final Set<String> requestingPermissions = new HashSet<>(1);
    /**
     * Every permission name declared in Manifest.permission, filled once by loadAllPermissions;
     * hasPermission treats a name outside this set as held.
     */
    private final Set<String> allPermissions = new HashSet<>(1);
    /**
     * Listeners are held weakly so that a registered screen can still be garbage-collected; a
     * cleared reference is dropped during notification.
     */
    private final List<WeakReference<PermissionListener>> weakListeners = new ArrayList<>(1);
    private final List<PermissionListener> listeners = new ArrayList<>(1);

    public interface DialogBuilderProvider {
        AlertDialog.Builder provide(Context context);
    }

    private PermissionManager() {
        loadAllPermissions();
    }

    /**
     * Lazy singleton: the first call builds the instance, which also reads the permission list.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private synchronized void loadAllPermissions() {
        // getFields returns the public constants of Manifest.permission, each of which is a
        // permission string.
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            String permission = null;
            try {
                // These fields are static, so the object argument passed to get is ignored.
                permission = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) { // the host adds an instance field
                Log.e(TAG, "Could not access field", e);
            }
            allPermissions.add(permission);
        }
    }

    /**
     * Returns false for a null context. Otherwise returns true when the permission is granted, or
     * when the name is not a platform permission at all, such as an app-defined one, which counts
     * as held whatever the check says.
     */
    public synchronized boolean hasPermission(@Nullable Context context,
                                              @NonNull String permission) {
        return context != null &&
                (PermissionUtils.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                        || !allPermissions.contains(permission));
    }

    /**
     * The two arrays are parallel: grantResults[i] belongs to permissions[i]. Any Throwable is
     * caught and printed, so a failure here does not propagate to the Activity.
     */
    public synchronized void onPermissionsResult(@NonNull Activity activity,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            List<String> showSettingPermissions = new ArrayList<>(3);
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                String perm = permissions[i];
                // A permission goes to the settings list only when it was denied, no rationale is
                // to be shown, and it has a description. On Android 6.0 and later, CAMERA denied
                // with "don't ask again" qualifies. A plain first denial is skipped, because a
                // rationale is then to be shown. Before 6.0 the rationale flag is always false.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !PermissionUtils.shouldShowRationale(activity, perm) &&
                        permissionDescriptions.containsKey(perm)) {
                    showSettingPermissions.add(perm);
                }
            }
            if (!showSettingPermissions.isEmpty()) {
                String message = getRationaleMessage(activity, showSettingPermissions);
                // An empty message skips the dialog and notifies listeners straight away; for
                // example, a single READ_SMS denial has no tip in getRationaleMessage.
                if (!TextUtils.isEmpty(message)) {
                    String[] settingPermissions = showSettingPermissions
                            .toArray(new String[showSettingPermissions.size()]);
                    showSettingsDialog(activity, permissions, settingPermissions, grantResults,
                            message);
                    // Returning here defers notification until one of the dialog buttons is
                    // pressed.
                    return;
                }
            }
            notifyListeners(permissions, grantResults, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only the first min(permissions.length, grantResults.length) pairs are used, so a shorter
     * results array cannot cause an index error.
     */
    private void notifyListeners(@NonNull String[] permissions, @NonNull int[] grantResults,
                                 String[] showSettingPermissions) {
        try {
            int length = permissions.length;
            if (grantResults.length < length) {
                length = grantResults.length;
            }
            Iterator<WeakReference<PermissionListener>> weakIterator = weakListeners.iterator();
            while (weakIterator.hasNext()) {
                PermissionListener listener = weakIterator.next().get();
                // With a non-empty settings batch, a BatchPermissionListener receives the whole
                // batch through onBatchDenied instead of per-permission results, and stays
                // registered.
                if (showSettingPermissions != null && showSettingPermissions.length > 0 && listener instanceof BatchPermissionListener) {
                    ((BatchPermissionListener) listener).onBatchDenied(showSettingPermissions);
                }
                else {
                // Feeds results in order until the listener reports that it is finished; it is
                // then removed and gets no further results. A collected listener, whose get()
                // returned null, is removed whenever there is at least one result.
                for (int i = 0; i < length; i++) {
                    if (listener == null || listener
                            .handleResult(permissions[i], grantResults[i])) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while iterating weakListeners.
                        weakIterator.remove();
                        break;
                    }
                }
            }
            }
            Iterator<PermissionListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
            // Marks the handled permissions as no longer being requested.
            for (int i = 0; i < length; i++) {
                requestingPermissions.remove(permissions[i]);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Without an activity, or with no permissions, it returns without showing a dialog and without
     * notifying listeners.
     */
    private void showSettingsDialog(Activity activity, String[] permissions, String[] showSettingPermissions, @NonNull int[] grantResults, String message) {
        if (activity == null || permissions == null || permissions.length <= 0) {
            return;
        }
        try {
            showDialog(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The package: URI opens this app's own details page in system settings,
                        // where the user can grant permissions manually.
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        activity.startActivity(intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // Listeners are notified right after the settings page is launched, not when
                    // the user comes back, with the batch of permissions that were sent to
                    // settings.
                    notifyListeners(permissions, grantResults, showSettingPermissions);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel passes no batch, so every listener, batch listeners included,
                    // receives the ordinary per-permission results.
                    notifyListeners(permissions, grantResults, null);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }



    /**
     * Builds the dialog text. With several permissions, their descriptions are joined by the
     * ideographic comma and wrapped in the multi-permission tip; for example, CAMERA and
     * RECORD_AUDIO give their two descriptions separated by one comma. A single permission gets
     * its own tip. An empty list, or a permission with no case below, gives an empty string.
     */
    private String getRationaleMessage(Context context, List<String> permissions) {
        String tip = "";
        if (permissions.isEmpty()) {
            return tip;
        }
        if (permissions.size() > 1) {
            StringBuilder builder = new StringBuilder();
            for (String p : permissions) {
                // Unboxing cannot fail here, because onPermissionsResult only passes permissions
                // that are keys of permissionDescriptions.
                int desc = permissionDescriptions.get(p);
                if (desc > 0 ) {
                    builder.append(context.getString(desc)).append("、");
                }
            }
            // Drops the trailing separator; pos is -1 when no description was appended, and the
            // builder then stays empty.
            int pos = builder.length() - 1;
            if (pos >= 0) {
                builder.deleteCharAt(pos);
            }
            tip = context.getString(R.string.permission_multi_tip, builder.toString());
            return tip;
        }
        // READ_SMS has a description but no single tip, so it falls to default and yields an empty
        // message.
        switch (permissions.get(0)) {
            case Manifest.permission.READ_PHONE_STATE:
                tip = context.getString(R.string.permission_device_id_tip);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                tip = context.getString(R.string.permission_location_tip);
                break;
            case Manifest.permission.READ_CONTACTS:
                tip = context.getString(R.string.permission_contacts_tip);
                break;
            case Manifest.permission.CAMERA:
                tip = context.getString(R.string.permission_camera_tip);
                break;
            case Manifest.permission.RECORD_AUDIO:
                tip = context.getString(R.string.permission_microphone_tip);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                tip = context.getString(R.string.permission_storage_tip);
                break;
            default:
        }
        return tip;
    }

    /**
     * 弹出授权对话框
     *
     * @param positiveButtonListener 跳转设置页面
     * @param negativeButtonListener 使用当前页面，不跳转设置
     */
    private void showDialog(Context context, String message, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        // If a provider is set it supplies the builder, and the title, message and buttons are
        // applied on top of whatever it returns.
        AlertDialog.Builder builder = dialogBuilderProvider != null ?
                dialogBuilderProvider.provide(context) :
                new AlertDialog.Builder(context);
        Dialog dialog = builder.setTitle(R.string.permission_request)
                .setMessage(message)
                .setPositiveButton(R.string.permission_go_to_settings, positiveButtonListener)
                .setNegativeButton(R.string.permission_cancel, negativeButtonListener)
                .create();
        // The dialog is not cancelable, so the back key and outside taps cannot dismiss it; the
        // user must press a button, and that is what triggers notifyListeners.
        dialog.setCancelable(false);
        dialog.show();
    }
}
