package com.valnera.app.dsp.activity;

import static com.valnera.bt.FakeDsp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Channel settings as the loudness page of a type-6 device opens them for channel 2 (index 1 in
 * the 0x89 commands), with the device played by FakeDsp and its settings from the server stand-in
 * (delay limit 200, i.e. 20 ms, so each delay fits the command's one byte).
 */
@RunWith(RobolectricTestRunner.class)
public class AccSetScreenTest {
    private final FakeDsp dsp = FakeDsp.install();
    private ActivityController<AccSetActivity> screen;
    private AccSetActivity acc;

    private AccSetActivity open() throws InterruptedException {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.waitForServerSettings(); // the screen reads the delay limit from them when it opens
        tap(main.get().findViewById(R.id.ctv_tab_loudness));
        screen = FakeDsp.open(main, main.get().findViewById(R.id.img_ld_31_8_2), AccSetActivity.class);
        FakeDsp.idleFor(1000);
        dsp.writes();
        return screen.get();
    }

    private void click(int id) {
        tap(acc.findViewById(id));
    }

    private String text(int id) {
        return FakeDsp.text(acc.findViewById(id));
    }

    private static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void gainPhaseAndFilterWriteTheirCommandsAndFollowTheReplies() throws Exception {
        acc = open();
        assertEquals("CH2", text(R.id.tv_head_title));
        SourceScreensTest.drag(acc.findViewById(R.id.sebar_sound), 1f);
        click(R.id.tv_acc_gain180);
        click(R.id.tv_acc_gain0);
        click(R.id.tv_low_bt);
        click(R.id.tv_hight_bt);
        assertEquals(Arrays.asList("89020140", "89030101", "89030100",
                "89050101000000000000", "89050102000000000000"), dsp.writes());

        dsp.reply("89020128");
        dsp.reply("89020230"); // channel 3's gain is not this screen's
        assertEquals(40, ((SeekBar) acc.findViewById(R.id.sebar_sound)).getProgress());
        assertEquals("8", text(R.id.tv_accsetactivity_sound_value));
        dsp.reply("89030101");
        assertEquals(acc.getColor(R.color.acc_set_qua_text_color), ((TextView) acc.findViewById(R.id.tv_acc_gain180)).getCurrentTextColor());
        assertEquals(acc.getColor(R.color.white), ((TextView) acc.findViewById(R.id.tv_acc_gain0)).getCurrentTextColor());
        dsp.reply("890501" + "01" + "03E8" + "01" + "1F40" + "02"); // low-pass 1000 Hz 12 dB, high 8000 Hz
        assertEquals("1000Hz", text(R.id.tv_acc_frequency));
        assertEquals("12DB/OCT", text(R.id.tv_slope_value));
        dsp.reply("8904011E");
        assertEquals("3ms", text(R.id.tv_time_value));
        click(R.id.tv_low_bt); // the filter that is on goes off
        assertEquals(Arrays.asList("8905010003E8011F4002"), dsp.writes());
    }

    @Test
    public void afterTheUserLeavesAndReturnsTheScreenStillTalksToTheDevice() throws Exception {
        acc = open();
        screen.pause().stop(); // the user sends the app to the background and comes back
        screen.restart().resume();
        FakeDsp.idle();
        click(R.id.tv_acc_gain180);
        assertEquals(Arrays.asList("89030101"), dsp.writes());
        dsp.reply("89020128");
        assertEquals("8", text(R.id.tv_accsetactivity_sound_value));
    }

    @Test
    public void cutOffSlopeAndDelayGoThroughTheirDialogs() throws Exception {
        acc = open();
        assertEquals("(0-20ms)", text(R.id.tv_time_tips)); // the server's delay limit
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.tv_acc_frequency); // no filter on yet: nothing opens
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        dsp.reply("890501" + "01" + "03E8" + "01" + "1F40" + "02");

        click(R.id.tv_acc_frequency);
        assertEquals("1000", FakeDsp.text(inDialog(R.id.tv_dialog_fre_value)));
        tap(inDialog(R.id.bt_add));
        tap(inDialog(R.id.tv_dialog_bt_sure));
        click(R.id.tv_slope_value);
        assertEquals(View.VISIBLE, acc.findViewById(R.id.ll_choose).getVisibility());
        click(R.id.tv_chose_24db);
        assertEquals(View.INVISIBLE, acc.findViewById(R.id.ll_choose).getVisibility());
        assertEquals(Arrays.asList("8905010103E9011F4002", "8905010103E9011F4002", "8905010103E9031F4002"), dsp.writes());

        dsp.reply("89040132"); // 5 ms
        click(R.id.ll_accset_timeout);
        SeekBar delay = (SeekBar) inDialog(R.id.sb_acc_fre_dialog_sebar_sound);
        assertEquals(5, delay.getProgress());
        assertEquals("5", FakeDsp.text(inDialog(R.id.tv_dialog_fre_value)));
        // The drag sends the value it started from after 200 ms and the one it ended on after 300.
        SourceScreensTest.drag(delay, 0f);
        assertEquals("0", FakeDsp.text(inDialog(R.id.tv_dialog_fre_value)));
        tap(inDialog(R.id.bt_add));
        tap(inDialog(R.id.tv_dialog_bt_sure));
        assertEquals(Arrays.asList("89040132", "89040100", "8904010A", "8904010A"), dsp.writes());
    }

    @Test
    public void delayButtonsMoveTheBarWithinItsRange() throws Exception {
        acc = open();
        click(R.id.ll_accset_timeout); // no delay reported yet
        SeekBar delay = (SeekBar) inDialog(R.id.sb_acc_fre_dialog_sebar_sound);
        tap(inDialog(R.id.bt_less)); // stays at 0
        tap(inDialog(R.id.bt_add));
        tap(inDialog(R.id.bt_add));
        FakeDsp.idleFor(100);
        assertEquals(2, delay.getProgress());
        assertEquals("2", FakeDsp.text(inDialog(R.id.tv_dialog_fre_value)));
        tap(inDialog(R.id.tv_dialog_bt_sure));
        assertEquals(Arrays.asList("89040100", "8904010A", "89040114", "89040114"), dsp.writes());
    }
}
