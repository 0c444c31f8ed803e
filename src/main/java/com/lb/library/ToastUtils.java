/*
 * Shows short toasts from any thread. Every request is routed to the main looper, and one static
 * toast reference lets each new toast cancel the previous one before it appears. The timed variant
 * also schedules a cancel of its own toast.
 */
package com.lb.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread. Each toast cancels the one shown before it.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, since every access goes through runOnMain.
     */
    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                showNow(context, text);
            }
        });
    }

    /**
     * Shows a short toast and hides it after durationMs milliseconds.
     */
    public static void show(final Context context, final int resId, final int durationMs) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The toast is captured locally, so if a newer one replaces the field, this timer
                // cancels only its own toast, which is already cancelled.
                final Toast shown = showNow(context, context.getText(resId));
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shown.cancel();
                    }
                }, durationMs);
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the toast shows at once; on other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            HANDLER.post(action);
        }
    }

    private static Toast showNow(Context context, CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
