/*
 * The two requestPermission overloads and onRequestPermissionsResult are linked only through
 * sPending. A request that still lacks permissions is parked there under its request code. The
 * forwarded result removes that entry before choosing between the grant callback and the settings
 * dialog, and a result whose code has no parked entry is ignored.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限申请。type 2 = 存储权限（WRITE_EXTERNAL_STORAGE）。
 * 已有权限时立即回调；否则向系统申请，结果由 Activity 的 onRequestPermissionsResult 转到这里。
 * 被拒绝时弹框说明原因，并可打开本应用的系统设置页（给了 settingsCode 时以该请求码 startActivityForResult）。
 */
public class PermissionUtil {
    public static final int TYPE_STORAGE = 2;

    /** requestCode → 等待结果的申请 */
    private static final Map<Integer, PendingRequest> sPending = new HashMap<>();

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Holds everything the result handler needs later: the dialog text, the callback and the
     * settings request code.
     */
    private static class PendingRequest {
        String message;
        PermissionGrant grant;
        int settingsCode;
    }

    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int type) {
        // -1 is below zero, so this overload opens the settings page with startActivity and
        // expects no result.
        requestPermission(activity, requestCode, message, grant, type, -1);
    }

    /**
     * @param settingsCode 从设置页返回时 onActivityResult 收到的请求码；小于 0 时设置页用 startActivity 打开
     */
    public static void requestPermission(Activity activity, int requestCode, String message, PermissionGrant grant, int type, int settingsCode) {
        List<String> missing = new ArrayList<>();
        // Below API 23 permissions are granted at install time, so missing stays empty and the
        // callback runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // A type other than TYPE_STORAGE maps to no permissions and is therefore reported as
            // granted immediately.
            for (String permission : getPermissions(type)) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            grant.onPermissionGranted(requestCode);
            return;
        }
        PendingRequest request = new PendingRequest();
        request.message = message;
        request.grant = grant;
        request.settingsCode = settingsCode;
        // A second request with the same code before the first result arrives replaces the earlier
        // entry, so only the newer callback is used.
        sPending.put(requestCode, request);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        final PendingRequest request = sPending.remove(requestCode);
        if (request == null) {
            return;
        }
        // An empty grantResults array, which arrives when the request is interrupted, counts as a
        // denial.
        boolean granted = grantResults.length > 0;
        if (granted) {
            // One denied permission is enough to treat the whole group as denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            request.grant.onPermissionGranted(requestCode);
            return;
        }

        // The dialog can't be cancelled, so the user must pick settings or the cancel button;
        // cancel only closes the dialog, and the grant callback is then never called.
        new AlertDialog.Builder(activity)
                .setTitle(ResUtil.getString(activity, "lt_hint_text"))
                .setMessage(request.message)
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_setting_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (request.settingsCode >= 0) {
                            activity.startActivityForResult(intent, request.settingsCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), null)
                .show();
    }

    private static String[] getPermissions(int type) {
        if (type == TYPE_STORAGE) {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[0];
    }
}
