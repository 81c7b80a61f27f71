// Stand-in for the device maker's framework class com.lge.app.permission.RequestPermissionsHelper;
// only the members the app calls. It hands on to Android's own runtime-permission calls.
package com.lge.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsHelper {

    /** Request code of the helper's own requests; the app's handlers use other codes. */
    private static final int REQUEST_CODE = 1;

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks Android for the permissions not yet granted. Returns true when a request was started
     * (the caller stops until the result), false when all were already granted.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions,
            DefaultUiProvider uiProvider) {
        List<String> missing = new ArrayList<>();
        boolean showReason = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showReason |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        if (showReason) {
            show(activity, uiProvider.getReasonForRequestingPermissions(activity, permissions));
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }

    /**
     * Called from onRequestPermissionsResult. Returns true while any of the permissions is still
     * denied (then, if showDisabledFeatures, tells the user what stays off), false once all are
     * granted.
     */
    public static boolean handlePermissionRequestResult(Activity activity, String[] permissions,
            boolean showDisabledFeatures, DefaultUiProvider uiProvider) {
        if (hasPermissions(activity, permissions)) {
            return false;
        }
        if (showDisabledFeatures) {
            show(activity, uiProvider.getDisableFeatures(activity, permissions));
        }
        return true;
    }

    private static void show(Activity activity, CharSequence text) {
        if (text != null) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }
}
