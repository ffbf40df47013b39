/*
 * Checks and requests runtime permissions (location, camera, audio) and drives a flow that ends in
 * a callback once a permission is held. ensurePermissions runs the callback at once if the
 * permission is already granted. Otherwise it either asks the system, routing the answer through a
 * one-shot handler installed on the MainActivityTmp singleton, or shows a dialog that can open the
 * app settings. canRequestPermissionFix chooses between those two paths from the rationale flag
 * and whether AppPreferences holds a past result for the permission.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.MainActivityCheckSettings;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class PermissionsUtil {
    // Permission 0 - Location
    public static final String PERMISSION__LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    // Permission 1 - Camera
    public static final String PERMISSION__CAMERA = Manifest.permission.CAMERA;
    // Permission 2 - Audio Recording
    public static final String PERMISSION__RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Location access is judged by the fine location permission alone.
     */
    public static boolean hasPermissionForLocationAccess() {
        return hasPermission(PERMISSION__LOCATION);
    }

    public static boolean canRequestPermissionFixForLocation(Activity activity) {
        return canRequestPermissionFix(activity, PERMISSION__LOCATION);
    }

    public static void requestPermissionForLocationAccess(Activity activity) {
        // Every request here uses the shared request code Constants.request_permissions__common.
        requestPermission(activity, PERMISSION__LOCATION, Constants.request_permissions__common);
    }

    public static boolean hasPermissionFor_RECORD_AUDIO() {
        return hasPermission(PERMISSION__RECORD_AUDIO);
    }

    //#####################################################################################
    // internal utilities
    //#####################################################################################
    private static boolean canRequestPermissionFix(Activity activity, String permissionRequest) {
        // if the permission was revoked with don't ask again, we will just get false no matter what we do
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionRequest);
        // A permission that has never been asked about has no past result, so the first request is
        // always allowed.
        boolean pastPermissionQuery = AppPreferences.hasPastPermissionsResult(permissionRequest);
        // Requesting is refused only when a past result exists and the system reports that no
        // rationale is needed. That is the case after the user chose not to be asked again, when
        // only the settings screen can grant the permission.
        return !pastPermissionQuery || shouldShowRationale;
    }

    private static boolean hasPermission(String permissionRequest) {
        // Checked against the application context, so no activity is needed.
        boolean hasPermission = ContextCompat.checkSelfPermission(
                OmgApplication.getApplication(), permissionRequest) == PackageManager.PERMISSION_GRANTED;
        // SIMULATE
        if (SIMULATE_MODE) {
            // In simulate mode each call increments counter, and calls 1 to 5 report the
            // permission as missing whatever the system says; from the sixth call on, the real
            // result is returned. Calls made from the result handler below count too.
            counter++;
            if (counter < 6) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    private static void requestPermission(Activity activity, String permissionRequest, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permissionRequest}, requestCode);
    }

    private static void loclog(String message) {
        LocDebug.log(message);
    }

    // =========================================================================================
    // hooks for request
    // =========================================================================================

    // callback argument: 0 = permission already granted, 1 = granted after request
    public static void ensurePermissions(final String permission,
                                         final SingletonsHolder singletonsHolder,
                                         final String message1,
                                         final String message2,
                                         final PermissionsUtilCallback callback) {
        // The callback runs with 0 when the permission is already held and with 1 when it is
        // granted after a system request. It does not run at all when the request is denied or
        // when the settings dialog is shown.
        L.warn("  [permissions] [" + permission + "] [ensurePermissions] 00 - enter");
        if (hasPermission(permission)) {
            L.warn("  [permissions] [" + permission + "] [ensurePermissions] 01 - hasPermission - execute callback");
            callback.onHasPermission(0);
        } else {
            if (PermissionsUtil.canRequestPermissionFix(singletonsHolder.activityContext, permission)) {
                // The handler ignores requestCode and grantResults and rechecks the permission
                // directly, so any permission result that arrives while it is installed triggers
                // it.
                MainActivityCheckSettings.ActivityRequestPermissionsResultHandler activityRequestPermissionsResultHandler =
                        new MainActivityCheckSettings.ActivityRequestPermissionsResultHandler() {
                            @Override
                            public void onActivityRequestPermissionsResult(int requestCode,
                                                                           String permissions[],
                                                                           int[] grantResults) {
                                // Clean the handler
                                MainActivityTmp.getInstance().setActivityRequestPermissionsResultHandler(null);
                                // Because the handler has already cleared itself, it acts at most
                                // once; a denial is only logged, and the callback is not run.
                                if (PermissionsUtil.hasPermission(permission)) {
                                    L.warn("  [permissions] [" + permission + "] [ensurePermissions] 03 - hasPermission after request - execute callback");
                                    callback.onHasPermission(1);
                                } else {
                                    L.warn("  [permissions] [" + permission + "] [ensurePermissions] 04 - no permission  after request - do nothing");
                                }
                            }
                        };
                L.warn("  [permissions] [" + permission + "] [ensurePermissions] 02 - no permission - call requestPermission");
                // The handler is installed before the request is sent, so it is in place when the
                // activity delivers the result. A later ensurePermissions call replaces any
                // handler still waiting.
                MainActivityTmp.getInstance().setActivityRequestPermissionsResultHandler(activityRequestPermissionsResultHandler);
                PermissionsUtil.requestPermission(
                        singletonsHolder.activityContext, permission, Constants.request_permissions__common);
            } else {
                /* NO CALLBACK */
                IDialogActionListener dialogActionListener = new IDialogActionListener() {
                    @Override
                    public void onDialogAction(IDialogActionListener.ActionType actionTypeOnDismiss, Object... params) {
                        // Back dismisses the dialog with only a log entry; any other action opens
                        // the app settings screen, where the user can grant the permission by
                        // hand.
                        if (actionTypeOnDismiss == ActionType.ACTION_BACK) {
                            L.warn("  [permissions] [" + permission + "] [need_manual_fix] 22 - canceled by user");
                        } else {
                            L.warn("  [permissions] [" + permission + "] [need_manual_fix] 23 - confirmed by users - open system settings");
                            U.openAppSettings(singletonsHolder.activityContext);
                        }
                    }
                };
                // message1 becomes the dialog title and message2 its body.
                DialogContentV3.Builder defaultBuilder =
                        new DialogContentV3.Builder()
                                .title1Text(message1)
                                .message1Text(message2)
                                .buttonBackTextId(R.string.common_button_label__cancel_allcaps)
                                .buttonActionTextId(R.string.dialog_common_button_ok_label);
                L.warn("  [permissions] [" + permission + "] [need_manual_fix] 21 - ask user");
                singletonsHolder.dialogManager.showDialog(dialogActionListener, DialogType.COMMON_DIALOG_V3, defaultBuilder.build());
            }
        }
    }

    /**
     * how is 0 if the permission was already held, or 1 if it was granted after a request.
     */
    public interface PermissionsUtilCallback {
        void onHasPermission(int how);
    }

    // PERMISSION MODE
    private static boolean SIMULATE_MODE;
    /**
     * Counts hasPermission calls while simulate mode is on; it is never reset.
     */
    private static int counter = 0;
}
