package com.valnera.app.dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hjq.toast.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ToastUtils (initialised by the application) shows a real toast, also when called off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ToastStandInTest {

    @Test
    public void toastTextReadsBackFromResourceTextAndWorkerThread() throws Exception {
        ToastUtils.show(R.string.app_name);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                ShadowToast.getTextOfLatestToast());

        // BLE callbacks toast from binder threads: the toast is posted to the main thread
        Thread worker = new Thread(() -> ToastUtils.show("890000"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("890000", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
