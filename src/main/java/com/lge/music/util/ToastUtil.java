/*
 * Shows short toasts so that a new message replaces the previous one instead of queueing behind
 * it. The last toast is held through a static weak reference and cancelled before the next is
 * shown. The method is synchronized on the class, so two threads cannot read and replace that
 * reference at the same time.
 */
package com.lge.music.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtil {
    private static WeakReference<Toast> sToastRef;

    public static synchronized void showToast(Context context, String msg) {

        Toast oldToast = null;

        ELog.d("message = " + msg
                + ", context = " + context);

        // The reference is cleared before anything else; if the toast was already collected, get
        // returns null and nothing is cancelled.
        if (sToastRef != null) {
            oldToast = sToastRef.get();
            sToastRef.clear();
            sToastRef = null;
        }

        // The toast posts its show and hide work to this looper; a thread without one, such as a
        // plain worker, falls back to the main looper.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            ELog.w("Looper.myLooper() is null");
            looper = Looper.getMainLooper();
        }

        Toast t = null;
        if (oldToast == null) {
            t = Toast.makeText(context, looper, msg, Toast.LENGTH_SHORT);
        } else {
            oldToast.cancel();
            t = Toast.makeText(context, looper, msg, Toast.LENGTH_SHORT);
        }

        sToastRef = new WeakReference<Toast>(t);
        t.show();
    }
}
