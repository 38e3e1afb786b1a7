// Stand-in for the toast library's com.hjq.toast.ToastUtils (not served by any registry here):
// init(Application) and show(int | CharSequence) show a plain Android toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int id) {
        show(sApplication.getText(id));
    }

    /** Shows the text as a short toast; a call from a worker thread is posted to the main thread. */
    public static void show(final CharSequence text) {
        Runnable showing = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showing.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showing);
        }
    }
}
