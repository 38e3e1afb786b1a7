/*
 * Drives the loudness tab of 5-channel (type 5) and 8-channel (type 6) devices through PageDriver.
 * Each test connects a device, taps the tab and looks up the open page's view, then feeds device
 * packets with dsp.reply and reads the app's writes with dsp.last. The 5-channel page only shows
 * gains and hands a channel's settings to AccSetActivity. The 8-channel page edits a channel in
 * its own dialog, so its tests follow the gain, phase, delay, low pass and reset writes made
 * there.
 */
package com.valnera.app.dsp.fragment;

import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6 of issue 6: the loudness pages of the 5-channel and 8-channel 31-band devices. */
@RunWith(RobolectricTestRunner.class)
public class LoudnessPagesTest extends PageDriver {

    @Test
    public void fiveChannelPageShowsGainsAndOpensChannelSettings() {
        start('5');
        tap(v(R.id.ctv_tab_loudness));
        View page = pageView(Loudness31And5Fragment.class);

        // In these gain packets the third byte picks the channel (00 for CH1, 04 for CH5) and the
        // last is the gain plus 32: 0x26 is 38, shown as 6, and 0x00 is shown as -32.
        dsp.reply("89020026");
        dsp.reply("89020400");
        assertEquals("6dp", text(page.findViewById(R.id.tv_ld_31_8_1)));
        assertEquals("-32dp", text(page.findViewById(R.id.tv_ld_31_8_5)));

        // Empties the queue of started intents, so the lookup below sees only what the icon tap
        // opens.
        started(null);
        tap(page.findViewById(R.id.img_ld_31_8_4));
        // The fourth channel's icon passes 4 in the acc extra.
        assertEquals(4, started(AccSetActivity.class).getIntExtra("acc", 0));
    }

    @Test
    public void afterARestartTheSavedFiveChannelDeviceStillOpensTheFiveChannelPage() {
        // The first run connects a type-5 device and is torn down. The new FakeDsp stands for a
        // fresh process, and its connect only works because the restarted app has already called
        // connectGatt for the saved address without any scan.
        dsp.startConnected(Convert.hexStringToBytes("5A44000000050000014D")).pause().stop().destroy();
        FakeDsp again = FakeDsp.install(); // the app runs again
        ActivityController<MainActivity> restarted = again.startMain();
        again.connect(FakeDsp.ADDRESS);
        restarted.windowFocusChanged(true);
        main = restarted.get();
        tap(v(R.id.ctv_tab_loudness));
        // pageView throws when no Loudness31And5Fragment is open, and that is the check here.
        pageView(Loudness31And5Fragment.class);
    }

    /** The channel settings this page opens: AccSetScreenTest. */
    @Test
    public void eightChannelPageSetsGainPhaseDelayLowPassAndResets() throws Exception {
        start('6');
        dsp.waitForServerSettings(); // the page reads the delay limit from them when it opens
        tap(v(R.id.ctv_tab_loudness));
        View page = pageView(Loudness31And8Fragment.class);
        assertEquals("(0-20ms)", text(page.findViewById(R.id.tv_time_tips)));

        dsp.reply("89020026");
        assertEquals("6db", text(page.findViewById(R.id.tv_ld_31_8_1)));

        // Channel 5 is set on the page itself.
        dsp.reply("89020410");
        // The reply comes before the dialog opens, and the dialog takes CH5's gain from it: 0x10
        // is 16, and 16 - 32 is shown as -16.
        tap(page.findViewById(R.id.img_ld_31_8_5));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_dialog_content).getVisibility());
        assertEquals("CH5", text(page.findViewById(R.id.tv_frg_38_dialog_title)));
        assertEquals("-16", text(page.findViewById(R.id.tv_accsetactivity_sound_value)));

        slide(page.findViewById(R.id.sebar_sound), 40);
        // Slider value 40 goes out as 0x28 and is shown as 40 - 32 = 8.
        assertEquals("89020428", dsp.last());
        assertEquals("8", text(page.findViewById(R.id.tv_accsetactivity_sound_value)));

        tap(page.findViewById(R.id.tv_acc_gain180));
        assertEquals("89030401", dsp.last());
        // The device's echo of the phase write is what leaves the 180-degree button in the
        // selected colour.
        dsp.reply("89030401");
        assertEquals(main.getColor(R.color.acc_set_qua_text_color),
                ((TextView) page.findViewById(R.id.tv_acc_gain180)).getCurrentTextColor());

        slide(page.findViewById(R.id.sb_31_8_time), 20); // the longest delay offered
        // Progress 20 goes out as 0xC8, that is 200.
        assertEquals("890404C8", dsp.last());

        // Low pass at 62 Hz: switched on, reported on by the device, then switched off again.
        CheckedTextView hz62 = page.findViewById(R.id.ctv_62hz);
        tap(hz62);
        // 0x3E is 62, the frequency of the box tapped; the byte before it is 01 here and 00 in the
        // switch-off write below.
        assertEquals("89050401003E00000000", dsp.last());
        dsp.reply("89050401003E00000000");
        assertTrue(hz62.isChecked());
        tap(hz62);
        assertEquals("89050400003E00000000", dsp.last());

        tap(page.findViewById(R.id.img_dialog_close));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.cl_dialog_content).getVisibility());
        tap(page.findViewById(R.id.bt_31eq_reset));
        // Reset writes just two bytes, and the CH1 label drops back to 0.
        assertEquals("8906", dsp.last());
        assertEquals("0db", text(page.findViewById(R.id.tv_ld_31_8_1)));
    }

    @Test
    public void eightChannelDialogShowsAndSetsChannelEightWhateverChannelFiveReports() {
        start('6');
        tap(v(R.id.ctv_tab_loudness));
        View page = pageView(Loudness31And8Fragment.class);
        dsp.reply("89050401003E00000000"); // channel 5: low pass on at 62 Hz
        dsp.reply("89020710"); // channel 8: -16 dB, 180 degrees
        dsp.reply("89030701");
        tap(page.findViewById(R.id.img_ld_31_8_8));
        assertEquals("CH8", text(page.findViewById(R.id.tv_frg_38_dialog_title)));

        // While CH8's dialog is open, channel 5's packets must leave it alone: the gain stays -16
        // and the 180-degree colour stays from CH8's earlier reply.
        dsp.reply("89020420"); // channel 5: 0 dB, 0 degrees
        dsp.reply("89030400");
        assertEquals("-16", text(page.findViewById(R.id.tv_accsetactivity_sound_value)));
        assertEquals(main.getColor(R.color.acc_set_qua_text_color),
                ((TextView) page.findViewById(R.id.tv_acc_gain180)).getCurrentTextColor());

        CheckedTextView hz62 = page.findViewById(R.id.ctv_62hz);
        // Channel 5 reported its low pass on, yet CH8's box is unchecked, and its tap writes
        // channel byte 07.
        assertFalse(hz62.isChecked());
        tap(hz62);
        assertEquals("89050701003E00000000", dsp.last());
    }

    /** A finger on the slider, moved to the value and lifted; then the page's 300 ms. */
    private static void slide(SeekBar bar, int value) {
        // setProgress alone is no finger, so the listener's start and stop calls are made around
        // it. The 300 ms idle then lets the page's delayed send run.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onStopTrackingTouch(bar);
        FakeDsp.idleFor(300);
    }
}
