package com.valnera.app.dsp.fragment;

import static com.valnera.bt.FakeDsp.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

/** The main screen of a connected device for the page tests; FakeDsp plays the device and the user. */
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

    /** The view of the open page of that class. */
    View pageView(Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("MainFragment").getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** A view of the page of that class (the EQ page and page 1 share ids). */
    <T extends View> T v(Class<? extends Fragment> page, int id) {
        return pageView(page).findViewById(id);
    }

    int page() {
        return ((ViewPager2) v(R.id.vp_content)).getCurrentItem();
    }

    /** A finger put on the view at half its height and moved to (x, y). */
    static void hold(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    /** hold, lifted there; then the 300 ms the pages wait before they send. */
    static void drag(View view, float x, float y) {
        hold(view, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        FakeDsp.idleFor(300);
    }
}
