/*
 * Checks and requests the runtime permissions for camera, fine location, contacts and external
 * storage writing, using one pattern repeated in four methods. On API 23 and above, a missing
 * permission leads to ActivityCompat.requestPermissions with one of the request codes, and the
 * method returns false. The user's answer comes back later in the activity's
 * onRequestPermissionsResult, tagged with that code. When the system reports that a rationale
 * should be shown, a permission_tips dialog is shown as well. Below API 23, permissions are
 * granted at install time, so every method returns true without checking.
 */
package cn.cyvevo.app.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;

public class Permissions {
    /**
     * Request codes passed to requestPermissions and returned in onRequestPermissionsResult; they
     * differ from each other so the activity can tell which check made the request.
     */
    public static final int PERMISSIONS_REQUEST_EXT_STORAGE = 100;
    public static final int PERMISSIONS_REQUEST_GPS = 101;
    public static final int PERMISSIONS_REQUEST_CAMERA = 102;
    public static final int PERMISSIONS_REQUEST_CONTACT = 103;

    /**
     * 检查拍照权限
     * @return true：已经获取到权限 false：尚未受权
     */
    public static boolean checkCameraPermission(FragmentActivity context) {
        // Runtime permissions begin at API 23, so older devices go straight to the final return
        // true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the tips dialog appears and the request is
                // made as well during this call.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                        android.Manifest.permission.CAMERA)) {
                    LHBNewAlertDialog.build()
                            .setMessage(R.string.permission_tips)
                            .setPositiveButton(android.R.string.ok, null)
                            .show(context.getSupportFragmentManager());
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_CAMERA);
                }
                // false means a request is now pending, not that the user refused; the answer
                // comes back in the activity callback with PERMISSIONS_REQUEST_CAMERA.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 检查GPS权限
     * @return true：已经获取到权限 false：尚未受权
     */
    public static boolean checkGPSPermission(FragmentActivity context) {
        // Only ACCESS_FINE_LOCATION is checked and requested; coarse location is not asked for on
        // its own.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale is true after the user has denied once
                // without blocking further prompts, so this branch is skipped on the first
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LHBNewAlertDialog.build()
                            .setMessage(R.string.permission_tips)
                            .setPositiveButton(android.R.string.ok, null)
                            .show(context.getSupportFragmentManager());
                    // Both branches make the same request; the rationale case only adds the tips
                    // dialog, whose OK button has a null listener.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_GPS);
                } else {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_GPS);
                }
                // The result arrives with code PERMISSIONS_REQUEST_GPS (101), so location work
                // should resume from the activity's result callback.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 检查通讯录权限
     * @return true：已经获取到权限 false：尚未受权
     */
    public static boolean checkContactPermission(FragmentActivity context) {
        // Only READ_CONTACTS is requested here; write access to contacts is not asked for.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                        android.Manifest.permission.READ_CONTACTS)) {
                    LHBNewAlertDialog.build()
                            .setMessage(R.string.permission_tips)
                            .setPositiveButton(android.R.string.ok, null)
                            .show(context.getSupportFragmentManager());
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_CONTACT);
                }
                // Returns false even if the user grants straight away, because the grant is
                // reported only in the later callback.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 检查存储权限
     * @return true:已经获取到权限 false：尚未受权
     */
    public static boolean checkExtStoragePermission(FragmentActivity context) {
        // Checks WRITE_EXTERNAL_STORAGE; the answer comes back with
        // PERMISSIONS_REQUEST_EXT_STORAGE (100).
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Same rationale handling as the other checks: the shared permission_tips message
                // is shown, then the system prompt is requested in either case.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    LHBNewAlertDialog.build()
                            .setMessage(R.string.permission_tips)
                            .setPositiveButton(android.R.string.ok, null)
                            .show(context.getSupportFragmentManager());
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_EXT_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(context,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_EXT_STORAGE);
                }
                // Callers that need storage right away must stop here and wait for the result
                // callback, since nothing has been granted yet.
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
