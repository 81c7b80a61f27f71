// Stand-in for the device maker's framework class com.lge.app.permission.DefaultUiProvider; only
// the members the app calls.
package com.lge.app.permission;

import android.content.Context;

/**
 * Texts RequestPermissionsHelper shows the user. The default has none (null: nothing is shown);
 * apps subclass it to supply their own.
 */
public class DefaultUiProvider {

    /** Why the permissions are asked for; shown when Android says a rationale is due. */
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return null;
    }

    /** What stays off while the permissions are denied. */
    public CharSequence getDisableFeatures(Context context, String[] permissions) {
        return null;
    }
}
