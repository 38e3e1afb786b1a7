package com.valnera.app.dsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;
import com.valnera.widget.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 5 of issue 6: the 31-band EQ page of a connected device, reached through the EQ tab. */
@RunWith(RobolectricTestRunner.class)
public class Eq31PageTest {
    /** A type-5 device (31-band EQ) whose advert carries no settings-server id. */
    static final byte[] TYPE5 = Convert.hexStringToBytes("5A44000000050000");

    private final FakeDsp dsp = FakeDsp.install();

    @Test
    public void builtInModesBandsQDialogResetAndSave() {
        MainActivity a = dsp.startConnected(TYPE5).get();
        tap(a.findViewById(R.id.ctv_tab_eq));
        View page = page(a, EQ31Fragment.class).getView();

        tap(page.findViewById(R.id.tv_31eq_jazz));
        assertEquals("890003", lastWrite(dsp));

        // The device answers with the mode's gains (three packets) and Q values (four packets).
        dsp.notifyBytes(hex("89000301" + "18" + "00" + "0C0C0C0C0C0C0C0C"));
        dsp.notifyBytes(hex("89000302" + "0C0C0C0C0C0C0C0C0C0C"));
        assertEquals("-12", cell(page, R.id.rv_gainlist, 0)); // redrawn only once packet 3 is in
        dsp.notifyBytes(hex("89000303" + "0C0C0C0C0C0C0C0C0C0C0C"));
        dsp.notifyBytes(hex("890701" + "05DC" + "03E8" + "04B0" + "04B0" + "04B0" + "04B0" + "04B0"));
        for (String packet : new String[]{"02", "03", "04"}) {
            dsp.notifyBytes(hex("8907" + packet + "04B004B004B004B004B004B004B0"));
        }
        assertEquals(List.of("12", "-12", "0"), cells(page, R.id.rv_gainlist, 3));
        assertEquals(List.of("1.5", "1.0", "1.2"), cells(page, R.id.rv_qlist, 3));
        assertEquals(24, slider(page, 0).getProgress());

        // A one-band echo (band 2: Q 2.0, gain 15) updates that band.
        dsp.notifyBytes(hex("890101" + "07D0" + "0F"));
        assertEquals(List.of("12", "3"), cells(page, R.id.rv_gainlist, 2));
        assertEquals(List.of("1.5", "2.0"), cells(page, R.id.rv_qlist, 2));

        // Dragging band 1's slider to 3/4 height: echoes are ignored while it is held, the final
        // gain is written after release.
        VerticalSeekBar bar = slider(page, 0);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 4f);
        dsp.notifyBytes(hex("890100" + "05DC" + "00"));
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 4f);
        FakeDsp.idleFor(300);
        assertEquals("89010005DC12", lastWrite(dsp));
        assertEquals(18, bar.getProgress());

        // Band 2's Q through the Q dialog: 2.0 up one step to 2.1, confirmed.
        tap(row(page, R.id.rv_qlist, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tv_dialog_fre_value)).getText().toString());
        tap(dialog.findViewById(R.id.bt_add));
        tap(dialog.findViewById(R.id.tv_dialog_bt_sure));
        assertEquals("890101" + "0834" + "0F", lastWrite(dsp));
        assertTrue(!dialog.isShowing());

        tap(page.findViewById(R.id.bt_31eq_reset));
        assertEquals("8906", lastWrite(dsp));
        assertEquals(List.of("0", "0"), cells(page, R.id.rv_gainlist, 2));
        assertEquals(List.of("1.2", "1.2"), cells(page, R.id.rv_qlist, 2));
        tap(page.findViewById(R.id.bt_31eq_save));
        assertEquals("8909", lastWrite(dsp));
    }

    @Test
    public void serverModelsNameTheModesAndBands() throws Exception {
        // FakeDsp.DATA is a type-6 device whose id the settings server knows.
        MainActivity a = dsp.startConnected().get();
        tap(a.findViewById(R.id.ctv_tab_eq));
        View page = page(a, EQ31Fragment.class).getView();
        waitFor(() -> "Normal".equals(cell(page, R.id.rv_head_title, 0)));

        assertEquals(List.of("Normal", "Pop", "Rock"), cells(page, R.id.rv_head_title, 3));
        assertEquals(List.of("20", "25", "31"), cells(page, R.id.rv_pllist, 3));
        tap(row(page, R.id.rv_head_title, 2));
        assertEquals("890002", lastWrite(dsp));
        tap(page.findViewById(R.id.tv_31eq_user));
        assertEquals("890006", lastWrite(dsp));

        // A gain packet names the device's current mode; its title is marked.
        dsp.notifyBytes(hex("89000101" + "0C0C0C0C0C0C0C0C0C0C"));
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), marks(page, 3));
    }

    static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentByTag("MainFragment")
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    static void tap(View v) {
        v.performClick();
        FakeDsp.idle();
    }

    static byte[] hex(String s) {
        return Convert.hexStringToBytes(s);
    }

    static String lastWrite(FakeDsp dsp) {
        List<byte[]> w = dsp.written();
        return Convert.bytesToHexString(w.get(w.size() - 1)).toUpperCase();
    }

    /** Waits (in real time, running the main looper) for what a worker thread brings in. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            FakeDsp.idle();
        }
    }

    private static View row(View page, int list, int i) {
        RecyclerView rv = page.findViewById(list);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String cell(View page, int list, int i) {
        View row = row(page, list, i);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_1)).getText().toString();
    }

    private static List<String> cells(View page, int list, int n) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < n; i++) texts.add(cell(page, list, i));
        return texts;
    }

    private static List<Integer> marks(View page, int n) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < n; i++) marks.add(row(page, R.id.rv_head_title, i).findViewById(R.id.view_nor_bottom).getVisibility());
        return marks;
    }

    private static VerticalSeekBar slider(View page, int i) {
        return row(page, R.id.rv_seekbarlist, i).findViewById(R.id.sb_item31eq_gain);
    }

    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        FakeDsp.idle();
    }
}
