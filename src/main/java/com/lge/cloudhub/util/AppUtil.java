/*
 * Static helpers in two groups. One shows user feedback: toasts, a simple popup, an OK/Cancel
 * dialog, and a progress dialog that can close itself after a timeout. The other queries the
 * package manager for a package's enabled state, its version, and the receivers or services that
 * answer an action. The package manager helpers catch every exception, log its stack trace and
 * return a fallback: false, "0", -1 or an empty list. A caller cannot tell a failure from a real
 * negative answer.
 */
package com.lge.cloudhub.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    /**
     * Callbacks from Progress. onCancel fires when the dialog is cancelled, which is possible only
     * after setCancelable(true). onTimeout fires when the timer from show(long) runs out first.
     */
    public interface ProgressListener {
        void onCancel();
        void onTimeout();
    }

    /**
     * onClickCancel is reported both for the Cancel button and for a cancel of the dialog itself,
     * such as the back key.
     */
    public interface DialogListener {
        void onClickOk(DialogInterface dialog);
        void onClickCancel(DialogInterface dialog);
    }

    public static String getPackageName(Context context) {
        return context != null ? context.getPackageName() : null;
    }

    /**
     * Binder.getCallingUid gives the uid of the process behind the current incoming IPC call.
     * Outside such a call it is this process's own uid. When several packages share the uid, only
     * the first listed is returned. The context must be non-null.
     */
    public static String getPackageNameByUid(Context context) {
        int uid = Binder.getCallingUid();
        String[] packages = context.getPackageManager().getPackagesForUid(uid);

        return packages != null && packages.length > 0 ? packages[0] : null;
    }

    /**
     * Toasts must be shown on the main looper. A call from any other thread is posted to a Handler
     * on the main looper; a call already on the main thread shows the toast at once.
     */
    public static void showToast(Context context, final int duration, final String format, final Object... args) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, StringUtil.format(format, args), duration).show();
            }
        };

        if(Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, StringUtil.format(format, args), duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * With a null context the format is null and is still passed on to the formatting overload.
     */
    public static void showToast(Context context, int resourceId) {
        String format = context != null ? context.getString(resourceId) : null;
        showToast(context, Toast.LENGTH_SHORT, format);
    }

    public static void showToast(Context context, String format, Object... args) {
        showToast(context, Toast.LENGTH_SHORT, format, args);
    }

    public static void showToastLong(Context context, int resourceId) {
        String format = context != null ? context.getString(resourceId) : null;
        showToast(context, Toast.LENGTH_LONG, format);
    }

    public static void showToastLong(Context context, String format, Object... args) {
        showToast(context, Toast.LENGTH_LONG, format, args);
    }

    public static void showPopup(Context context, String format, Object... args) {
        // The text is formatted here, then passed as the message of the four-argument overload
        // with no further arguments.
        showPopup(context, "CloudHub", StringUtil.format(format, args));
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. The single "OK" button is
     * registered as the negative button and closes the dialog by cancelling it.
     */
    public static void showPopup(Context context, String title, String message, Object... args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(StringUtil.format(message, args));
        builder.setNegativeButton("OK", listener);
        builder.create().show();
    }

    /**
     * The message is used exactly as given, with no formatting step. The listener may be null, in
     * which case every button just closes the dialog.
     */
    public static void showDialog(
            Context context,
            String title,
            String message,
            final DialogListener listener) {

        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onClickOk(dialog);
            }
        };

        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onClickCancel(dialog);
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onClickCancel(dialog);
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, positiveButtonListener);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, negativeButtonListener);
        alertDialogBuilder.setOnCancelListener(cancelListener);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Wraps a Dialog plus an optional CountDownTimer, which closes it after a timeout. Instances
     * come only from create().
     */
    public static class Progress {

        public static final int STYLE_DIALOG = 0;
        public static final int STYLE_SPINNER = 1;

        private Dialog dialog = null;
        private CountDownTimer timer = null;
        private ProgressListener listener = null;
        /**
         * Cancelling the timer here keeps onTimeout from firing after the user has already
         * cancelled.
         */
        private DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if(timer != null) timer.cancel();
                if(listener != null) listener.onCancel();
            }
        };

        /**
         * Starts out non-cancelable. setCancelable(true) enables cancelling, and a cancel then
         * passes through onCancel.
         */
        private Progress(Dialog dialog) {
            this.dialog = dialog;
            this.dialog.setCancelable(false);
            this.dialog.setOnCancelListener(onCancel);
        }

        /**
         * Style 0 gives a spinner ProgressDialog. Style 1 gives a title-less Dialog with a
         * transparent window and a centered indeterminate ProgressBar. Any other value throws
         * IllegalArgumentException.
         */
        public static Progress create(Context context, int style) {
            Dialog dialog = null;

            if(style == STYLE_DIALOG) {
                dialog = new ProgressDialog(context);

                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            } else if(style == STYLE_SPINNER) {
                ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
                progress.setIndeterminate(true);
                progress.setVisibility(View.VISIBLE);

                RelativeLayout layout = new RelativeLayout(context);
                layout.setGravity(Gravity.CENTER);
                layout.addView(progress);

                dialog = new Dialog(context);
                // Android requires window features to be requested before content is set, so this
                // call must stay ahead of setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(layout, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

            } else {
                throw new IllegalArgumentException();
            }
            return new Progress(dialog);
        }

        public void destroy() {
            if(timer != null) timer.cancel();
            if(dialog != null) dialog.dismiss();
        }

        public void setOnListener(ProgressListener listener) {
            this.listener = listener;
        }

        /**
         * Only the ProgressDialog style shows a message; for the spinner style the text is
         * ignored.
         */
        public void setMessage(String message) {
            if(dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setMessage(message);
            }
        }

        public void setCancelable(boolean cancel) {
            dialog.setCancelable(cancel);
        }

        /**
         * A dialog already showing is dismissed first, which also cancels its timer. The interval
         * equals the whole timeout, so only onFinish matters. Example: show(10000) closes the
         * dialog after about 10 s and then calls onTimeout.
         */
        public void show(long timeout) {
            if(dialog.isShowing()) {
                dismiss();
            }

            timer = new CountDownTimer(timeout, timeout) {
                @Override
                public void onFinish() {
                    if(dialog.isShowing()) dialog.dismiss();
                    if(listener != null) listener.onTimeout();
                }

                @Override
                public void onTick(long millisUntilFinished) {}
            };
            dialog.show();
            timer.start();
        }

        public void show() {
            dialog.show();
        }

        /**
         * Clearing the timer after cancelling it means a later destroy() or dismiss() has no old
         * timer to cancel.
         */
        public void dismiss() {
            if(timer != null) timer.cancel();
            dialog.dismiss();

            timer = null;
        }
    }

    /**
     * DEFAULT counts as enabled alongside ENABLED, since it means the manifest setting applies.
     * Null arguments and packages that cannot be found end up in the catch block and yield false.
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            if(context == null || packageName == null) {
                throw new NullPointerException("context is null");
            }

            int enabled = context.getPackageManager().getApplicationEnabledSetting(packageName);
            return enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any failure, such as a package that is not installed, yields "0". A package whose
     * versionName is itself null returns null.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            if (context == null || packageName == null) {
                throw new NullPointerException("context is null");
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return (packageInfo != null) ? packageInfo.versionName : "0";
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Any failure yields -1, a value no installed package reports as its version code.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            if (context == null || packageName == null) {
                throw new NullPointerException("context is null");
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return (packageInfo != null) ? packageInfo.versionCode : -1;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static List<ResolveInfo> getReceivers(Context context, String action) {
        try {
            if(context == null || action == null) {
                throw new NullPointerException("Invalid arguments");
            }

            Intent intent = new Intent(action);
            // The query is built from the action alone, so it matches every receiver in any
            // package that declares that action. On failure an empty, modifiable list is returned.
            return context.getApplicationContext().getPackageManager().queryBroadcastReceivers(intent, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<ResolveInfo> ();
    }

    public static List<ResolveInfo> getServices(Context context, String action) {
        try {
            if (context == null || action == null) {
                throw new NullPointerException("Invalid arguments");
            }

            Intent intent = new Intent(action);
            // GET_META_DATA fills each result's serviceInfo.metaData, so callers can read manifest
            // meta-data without a second lookup.
            return context.getApplicationContext().getPackageManager().queryIntentServices(intent,
                    PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<ResolveInfo> ();
    }
}
