/*
 * Supplies the text shown by the shared permission-request UI, choosing a string resource by the
 * kind of context that asks: an Activity, a Service, or anything else. Both methods use the same
 * three-way instanceof test and ignore the permission names passed in, so the message depends only
 * on the caller type.
 */
package com.lge.music.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.lge.app.permission.DefaultUiProvider;
import com.lge.music.R;

public class MusicUiProvider extends DefaultUiProvider {

    @Override
    public CharSequence getReasonForRequestingPermissions(Context context,
                                                          String[] permissions) {
        // Activity is tested first; a context that is neither an Activity nor a Service, such as
        // an application context, falls through to the default string.
        if (context instanceof Activity) {
            return context.getResources().getString(
                    R.string.activity_reason_for_requesting_permissions);
        } else if (context instanceof Service) {
            return context.getResources().getString(
                    R.string.service_reason_for_requesting_permissions);
        } else {
            return context.getResources().getString(
                    R.string.default_reason_for_requesting_permissions);
        }
    }

    @Override
    public CharSequence getDisableFeatures(Context context, String[] permissions) {
        // The dispatch matches the reason text, so each kind of context gets a matching pair of
        // reason and disabled-features messages.
        if (context instanceof Activity) {
            return context.getResources().getString(R.string.activity_disable_features);
        } else if (context instanceof Service) {
            return context.getResources().getString(R.string.service_disable_features);
        } else {
            return context.getResources().getString(R.string.default_disable_features);
        }
    }
}
