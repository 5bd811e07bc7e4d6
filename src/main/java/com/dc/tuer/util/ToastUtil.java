package com.dc.tuer.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts without a Context at the call site; Myapp gives it the application context.
 */
public class ToastUtil {
    private static Context context;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Shows msg at once on the main thread, or posts it there from any other thread.
     */
    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
