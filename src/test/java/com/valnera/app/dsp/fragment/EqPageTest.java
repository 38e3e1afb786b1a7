/*
 * Exercises the ten-band EQ page and the loudness page of a fake device through taps, drags and
 * device replies. A version reply picks the EQ layout: F007 shows the chart and band sliders, F000
 * the four-control grid with preset arrows. Writes are checked against the bars' progress, and
 * replies against the text and progress shown, where a tone value is shown as the progress less
 * half the range the device reports.
 */
package com.valnera.app.dsp.fragment;

import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static com.valnera.bt.FakeDsp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;
import com.valnera.widget.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6, job 4 (the ten-band EQ page) and page 1 of job 6 (bass, treble, balance, fade). */
@RunWith(RobolectricTestRunner.class)
public class EqPageTest extends PageDriver {

    /** Drags a bar from its middle to near its top and lets go; returns the progress it shows. */
    static int drag(VerticalSeekBar bar) {
        // Progress rises towards the top, so a release at a fifth of the height from the top
        // leaves it well above the middle.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() * 0.2f);
        return bar.getProgress();
    }

    /** The middle of the last bitmap the bar draws, its thumb, from the top. */
    static float thumbY(VerticalSeekBar bar) {
        RectF[] dst = new RectF[1];
        // A Canvas that draws nothing and only records where each drawBitmap call would land; the
        // last bitmap is the thumb, whose vertical centre is returned.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF to, Paint paint) {
                dst[0] = to;
            }
        });
        // If the bar drew no bitmap, dst[0] is still null here and this call throws.
        return dst[0].centerY();
    }

    View band(int i, int id) {
        // getChildAt counts laid-out children, so child i is band i only while the list is not
        // scrolled.
        return ((RecyclerView) v(EQFragment.class, R.id.rv_gain)).getChildAt(i).findViewById(id);
    }

    @Test
    public void tenBandPageWritesPresetsBandsResetAndSaveAndFollowsTheDevice() {
        start('3');
        // F007 selects the chart layout checked just below.
        dsp.reply("F007");
        tap(v(R.id.ctv_tab_eq));
        assertEquals(View.VISIBLE, v(EQFragment.class, R.id.eq_chart).getVisibility());
        assertEquals(View.GONE, v(EQFragment.class, R.id.gl_four_eq).getVisibility());

        tap(v(R.id.ctv_rock));
        assertEquals("0B02", dsp.last());
        dsp.reply("0B02");
        assertTrue(((CheckedTextView) v(R.id.ctv_rock)).isChecked());
        assertFalse(((CheckedTextView) v(R.id.ctv_normal)).isChecked());

        View chart = v(EQFragment.class, R.id.eq_chart); // the last band sits at the right edge
        // Touching the chart's right edge at its top puts the last band at the top gain: 0x0E is
        // 14, the top of the 0..14 range, shown as +7.
        drag(chart, chart.getWidth() - 1, 0);
        assertEquals("0A05090E", dsp.last()); // band 9 at +7

        // Each shown gain is the byte less 7.
        dsp.reply("0A07" + "00020407090B0E070503"); // gains -7 -5 -3 0 2 4 7 0 -2 -4
        // Frequencies are two-byte hertz values, so 0x0020 is 32.
        dsp.reply("0A0900" + "0020" + "0040" + "0080" + "0100" + "0200"); // first five frequencies
        // Gives the list time to redraw before its rows are read.
        FakeDsp.idleFor(100);
        String[] gains = {"-7", "-5", "-3", "0", "2"}, hz = {"32", "64", "128", "256", "512"};
        for (int i = 0; i < 5; i++) {
            assertEquals(gains[i], text(band(i, R.id.tv_gain)));
            assertEquals(hz[i], text(band(i, R.id.tv_frequency)));
            // The progress is the raw byte, that is the gain plus 7.
            assertEquals(Integer.parseInt(gains[i]) + 7, ((VerticalSeekBar) band(i, R.id.vsb_gain)).getProgress());
        }

        int progress = drag((VerticalSeekBar) band(1, R.id.vsb_gain));
        assertTrue(progress > 2);
        // The band write carries band index 01 and the new progress as one hex byte.
        assertEquals(String.format("0A0501%02X", progress), dsp.last());

        tap(v(R.id.bt_save));
        assertEquals("0A08", dsp.last());
        tap(v(R.id.bt_reset));
        assertEquals("0A06", dsp.last());
        dsp.reply("0A06");
        FakeDsp.idleFor(100);
        // Band 0 reads 0 once the device has echoed the reset.
        assertEquals("0", text(band(0, R.id.tv_gain)));
    }

    @Test
    public void otherVersionsShowFourControlsAndPresetArrowsOnTheEqPage() {
        start('3');
        dsp.reply("F000");
        tap(v(R.id.ctv_tab_eq));
        assertEquals(View.VISIBLE, v(EQFragment.class, R.id.gl_four_eq).getVisibility());
        assertEquals(View.GONE, v(EQFragment.class, R.id.eq_chart).getVisibility());
        dsp.reply("0B00");
        // From preset 0, next writes preset 1.
        tap(v(R.id.uiv_next));
        assertEquals("0B01", dsp.last());
        tap(v(R.id.uiv_last));
        assertEquals("0B05", dsp.last()); // from normal back round to country

        dsp.reply("0A010507"); // bass 5 of a range 0..14
        VerticalSeekBar bass = v(EQFragment.class, R.id.vsb_bas);
        assertEquals(5, bass.getProgress());
        // The shown value is the progress less half the range: 5 - 7 = -2.
        assertEquals("-2", text(v(EQFragment.class, R.id.tv_bas_value)));
        dsp.reply("0A010505"); // the same 5, now of a range 0..10: the middle
        assertEquals("0", text(v(EQFragment.class, R.id.tv_bas_value)));
        // With the 0..10 range the thumb sits at the bar's centre, showing that the bar's maximum
        // followed the new range.
        assertEquals(bass.getHeight() / 2f, thumbY(bass), 0.5f);
        int progress = drag(bass);
        assertEquals(String.format("0A01%02X", progress), dsp.last());
    }

    @Test
    public void eqPageFollowsTheDeviceAgainWhenThePagerMakesItAgain() {
        ActivityController<MainActivity> screen = dsp.startConnected(Convert.hexStringToBytes("5A44000000050000014D"));
        main = screen.get();
        tap(v(R.id.ctv_tab_loudness)); // beside page 3 the pager makes the EQ page
        tap(v(R.id.ctv_tab_eq));
        tap(v(R.id.ctv_tab_home)); // and here removes it
        // then a type 3 device, picked from the device list
        tap(v(R.id.uiv_setup));
        // The device-list entry in the setup dialog leads to the scan screen started below.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_device_list));
        ActivityController<ScanActivity> scan = FakeDsp.startScan();
        dsp.advertise("00:00:00:00:00:02", "DSP-02", Convert.hexStringToBytes("5A44000000030000014D"));
        FakeDsp.tapRow(scan.get(), "DSP-02");
        dsp.connect("00:00:00:00:00:02");
        scan.pause().stop().destroy();
        screen.windowFocusChanged(true);
        // Two seconds of idle time for the new connection; the F007 reply then picks the chart
        // layout.
        FakeDsp.idleFor(2000);
        dsp.reply("F007");
        tap(v(R.id.ctv_tab_eq));
        // The EQ page is back in the pager at position 2 and follows presets from the new device.
        assertEquals(2, page());
        dsp.reply("0B02");
        assertTrue(((CheckedTextView) v(R.id.ctv_rock)).isChecked());
    }

    @Test
    public void pageOneSetsBassTrebleBalanceAndFadeAndFollowsTheDevice() {
        start('3');
        dsp.reply("F007");
        tap(v(R.id.ctv_tab_loudness));
        dsp.reply("0A020907"); // treble 9 of a range 0..14
        VerticalSeekBar treble = v(LoudnessFragment.class, R.id.vsb_tre);
        assertEquals(9, treble.getProgress());
        // Treble 9 of the 0..14 range shows 9 - 7 = 2.
        assertEquals("2", text(v(LoudnessFragment.class, R.id.tv_tre_value)));

        int[] bars = {R.id.vsb_bas, R.id.vsb_tre, R.id.vsb_bal, R.id.vsb_fad};
        for (int i = 0; i < 4; i++) {
            int progress = drag(v(LoudnessFragment.class, bars[i]));
            // Bass, treble, balance and fade write 0A01 to 0A04, each followed by its bar's
            // progress.
            assertEquals(String.format("0A%02X%02X", i + 1, progress), dsp.last());
        }

        // held: the value goes out every 200 ms and the device's reports do not move the bar
        dsp.reply("0A040707");
        VerticalSeekBar fade = v(LoudnessFragment.class, R.id.vsb_fad);
        float x = fade.getWidth() / 2f, h = fade.getHeight();
        // Held near the bottom, so the progress is low.
        hold(fade, x, h * 0.9f);
        int held = fade.getProgress();
        // Drains earlier writes so that only those sent while holding are counted: two in 400 ms
        // at one every 200 ms.
        dsp.writes();
        FakeDsp.idleFor(400);
        assertEquals(2, dsp.writes().size());
        dsp.reply("0A040E07");
        // A report that arrives while the bar is held leaves the bar where the finger is.
        assertEquals(held, fade.getProgress());
        touch(fade, MotionEvent.ACTION_UP, x, h * 0.9f);
        // After release, 300 ms gives the final value time to be written.
        FakeDsp.idleFor(300);
        assertEquals(String.format("0A04%02X", held), dsp.last());
        dsp.reply("0A040707");
        dsp.reply("0A040307");
        // Once the bar is released, reports move it again: 3 of the 0..14 range shows 3 - 7 = -4.
        assertEquals(3, fade.getProgress());
        assertEquals("-4", text(v(LoudnessFragment.class, R.id.tv_fad_value)));
    }
}
