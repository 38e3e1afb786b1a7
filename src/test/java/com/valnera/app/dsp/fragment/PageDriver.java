package com.valnera.app.dsp.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Plays the user and the device for the main screen tests: a connected device, taps, replies. */
abstract class PageDriver {
    final FakeDsp dsp = FakeDsp.install();
    MainActivity main;

    /** Connects a device of that type (6 is FakeDsp.DATA; the scan lists types 0, 3, 5 and 6). */
    void start(char type) {
        main = dsp.startConnected(type == '6' ? FakeDsp.DATA : Convert.hexStringToBytes("5A440000000" + type + "0000014D")).get();
    }

    /** MainActivity's own loading panel (the 8-channel page has an ll_state too). */
    View loading() {
        ViewGroup root = (ViewGroup) v(R.id.fl_content).getParent();
        for (int i = 0; ; i++) if (root.getChildAt(i).getId() == R.id.ll_state) return root.getChildAt(i);
    }

    <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    /** A view of the page of that class (the EQ page and page 1 share ids). */
    <T extends View> T v(Class<? extends Fragment> page, int id) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("MainFragment").getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.requireView().findViewById(id);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    static void tap(View view) {
        view.performClick();
        FakeDsp.idle();
    }

    void tap(int id) {
        tap(v(id));
    }

    void reply(String hex) {
        dsp.notifyBytes(Convert.hexStringToBytes(hex));
    }

    String last() {
        List<byte[]> w = dsp.written();
        return w.isEmpty() ? null : Convert.bytesToHexString(w.get(w.size() - 1)).toUpperCase();
    }

    int page() {
        return ((ViewPager2) v(R.id.vp_content)).getCurrentItem();
    }

    int level(int id) {
        return ((ImageView) v(id)).getDrawable().getLevel();
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    static Intent started() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

}
