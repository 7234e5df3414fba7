/*
 * Posts to a new main-looper Handler, so the runnable runs later even when called from the main
 * thread.
 */
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class l_2 {
    /** Runs the runnable on the main thread. */
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
