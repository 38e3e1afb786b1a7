/*
 * Checks the main screen's tabs, pager pages, power button and home page by driving a connected
 * device through PageDriver. Pager indexes depend on the device type: type 6 uses EQ 4 and
 * loudness 5, type 5 uses loudness 3 and EQ 4, type 3 uses loudness 1 and EQ 2, and 0 is always
 * home. The tests tap views and send device packets, then check the FFF1 writes, view texts,
 * drawable levels and visibility. Version packets (F0xx) decide whether the loudness tab shows at
 * all.
 */
package com.valnera.app.dsp.fragment;

import static com.valnera.bt.FakeDsp.level;
import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static com.valnera.bt.FakeDsp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.FakeDsp;
import com.valnera.widget.RotateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-3: tabs and pages, the power button, the home page. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest extends PageDriver {

    @Test
    public void typeSixTabsPickTheirPagesAndVersionRepliesShowOrHideTheLoudnessTab() {
        start('6');
        tap(v(R.id.ctv_tab_eq));
        assertEquals(4, page());
        assertTrue(((CheckedTextView) v(R.id.ctv_tab_eq)).isChecked());
        // The top bar is hidden away from home and comes back on the home page below.
        assertEquals(View.GONE, v(R.id.rl_top).getVisibility());
        assertEquals(View.VISIBLE, loading().getVisibility()); // the first EQ tap shows the loading panel
        // The loading panel stays up for a second after the first EQ tap, then turns invisible
        // rather than gone.
        FakeDsp.idleFor(1000);
        assertEquals(View.INVISIBLE, loading().getVisibility());
        tap(v(R.id.ctv_tab_loudness));
        assertEquals(5, page());
        tap(v(R.id.ctv_tab_home));
        assertEquals(0, page());
        assertEquals(View.VISIBLE, v(R.id.rl_top).getVisibility());
        assertTrue(((CheckedTextView) v(R.id.ctv_tab_home)).isChecked());

        // For a type-6 device only version 7 shows the loudness tab; versions 0 to 6 hide it.
        for (int version = 0; version <= 7; version++) {
            dsp.reply("F00" + version);
            assertEquals("F00" + version, version == 7 ? View.VISIBLE : View.GONE, v(R.id.ctv_tab_loudness).getVisibility());
        }
    }

    @Test
    public void typeFiveDevicesUseTheThirtyOneBandPages() {
        start('5');
        tap(v(R.id.ctv_tab_loudness));
        assertEquals(3, page());
        tap(v(R.id.ctv_tab_eq));
        assertEquals(4, page());
    }

    @Test
    public void otherDevicesUsePagesOneAndTwoAndAVersionWithoutLoudnessLeavesPageOne() {
        start('3');
        // Version 7 shows the loudness tab, which for this type opens page 1.
        dsp.reply("F007");
        tap(v(R.id.ctv_tab_loudness));
        assertEquals(1, page());
        // Looked up through LoudnessFragment, since the EQ page reuses the same id.
        assertEquals(View.VISIBLE, v(LoudnessFragment.class, R.id.vsb_bas).getVisibility());
        // A version without loudness hides the tab and moves the pager from page 1 back to home.
        dsp.reply("F003");
        assertEquals(0, page());
        assertEquals(View.GONE, v(R.id.ctv_tab_loudness).getVisibility());
        tap(v(R.id.ctv_tab_eq));
        assertEquals(2, page());
    }

    @Test
    public void powerButtonWritesPowerAndModeRepliesSetThePowerIcon() {
        start('6');
        tap(v(R.id.uiv_power));
        // The tap writes the power command, but the icon level follows only the mode packets that
        // come after it.
        assertEquals("0101", dsp.last());
        dsp.reply("0800");
        assertEquals(0, level(v(R.id.uiv_power)));
        dsp.reply("0804");
        assertEquals(1, level(v(R.id.uiv_power)));
    }

    @Test
    public void homeVolumeKnobAndButtonsWriteTheVolumeAndFollowTheReply() {
        start('6');
        dsp.reply("04031E28"); // volume 30 of 40
        RotateButton knob = v(R.id.rb_volume);
        assertEquals("30", text(v(R.id.tv_volume)));
        assertEquals(30, knob.getProgress());
        // Add and sub both step from the reported 30, to 0x1F (31) and 0x1D (29), because no reply
        // moved the base in between.
        tap(v(R.id.uiv_volume_add));
        assertEquals("04031F", dsp.last());
        tap(v(R.id.uiv_volume_sub));
        assertEquals("04031D", dsp.last());
        dsp.reply("04032828");
        // Drops the writes so far, so the empty list below shows that add at 40 of 40 sends
        // nothing.
        dsp.writes();
        tap(v(R.id.uiv_volume_add)); // already at the maximum
        assertTrue(dsp.writes().isEmpty());

        dsp.reply("0403141E"); // 20 of 30
        float w = knob.getWidth(), h = knob.getHeight();
        // Down at the left middle, then moved up to near the top middle of the knob.
        touch(knob, MotionEvent.ACTION_DOWN, w * 0.1f, h / 2);
        touch(knob, MotionEvent.ACTION_MOVE, w / 2, h * 0.1f); // a quarter turn clockwise
        assertTrue(knob.getProgress() > 20);
        FakeDsp.idleFor(200);
        // 200 ms into the turn, the knob's current value has already been written.
        assertEquals(String.format("0403%02X", knob.getProgress()), dsp.last()); // sent while turning
        touch(knob, MotionEvent.ACTION_UP, w / 2, h * 0.1f);
        dsp.reply("0403141E"); // a reply during the turn does not move the knob back
        assertTrue(knob.getProgress() > 20);
        FakeDsp.idleFor(300);
        // 300 ms after the finger lifts, the final value is written again.
        assertEquals(String.format("0403%02X", knob.getProgress()), dsp.last());
        dsp.reply("0403161E");
        // With the turn over, packets move the knob again: 0x16 is 22.
        assertEquals(22, knob.getProgress());
    }

    @Test
    public void homeVolumeKnobTurnsOnFromTheReportedVolumeWhenOnlyTheMaximumChanges() {
        start('6');
        dsp.reply("04031E28"); // 30, as the knob starts, of 40 (it starts at 63)
        RotateButton knob = v(R.id.rb_volume);
        float w = knob.getWidth(), h = knob.getHeight();
        touch(knob, MotionEvent.ACTION_DOWN, w * 0.1f, h / 2);
        touch(knob, MotionEvent.ACTION_MOVE, w * 0.1f, h * 0.45f); // a little clockwise
        // A small turn goes from the reported 30 to 31, not from the knob's own starting value.
        assertEquals(31, knob.getProgress());
    }

    /** The screen each source opens: SourceScreensTest. */
    @Test
    public void homeSourceButtonsSwitchTheSource() {
        start('6');
        tap(v(R.id.uiv_mode_change));
        // The source change writes 0801 and shows the progress spinner until a mode packet hides
        // it; 0802 then shows USB at icon level 2.
        assertEquals("0801", dsp.last());
        assertEquals(View.VISIBLE, v(R.id.sl_mode_progress).getVisibility());
        dsp.reply("0802");
        assertEquals(View.GONE, v(R.id.sl_mode_progress).getVisibility());
        assertEquals(2, level(v(R.id.uiv_mode)));
        assertEquals("USB", text(v(R.id.tv_mode)));

        dsp.reply("0800");
        assertEquals("Off", text(v(R.id.tv_mode)));
        tap(v(R.id.uiv_mode));
        assertEquals("0101", dsp.last()); // off: the source turns the power on
        dsp.reply("0801");
        // Empties the started intents so the null below proves the tap opened no screen.
        started(null);
        tap(v(R.id.tv_mode));
        assertEquals("0801", dsp.last());
        assertNull(started(null));

        dsp.reply("0804");
        dsp.reply("0D01" + "2779"); // FM 10105
        // 0x2779 is 10105, shown in MHz with two decimals.
        assertEquals("FM 101.05MHZ", text(v(R.id.mtv_content)));
    }

    /** The title on the home page: MainBtFlowTest. */
    @Test
    public void homePlaybackWritesItsCommandsAndFollowsStateAndTime() {
        start('6');
        dsp.reply("0802");
        tap(v(R.id.uiv_music_last));
        // Previous and next write 03 with 01 and 02 as the second byte; play/pause writes 0102.
        assertEquals("030100", dsp.last());
        tap(v(R.id.uiv_music_play_pause));
        assertEquals("0102", dsp.last());
        tap(v(R.id.uiv_music_next));
        assertEquals("030200", dsp.last());

        dsp.reply("0405" + "003C" + "00B4"); // 1:00 of 3:00
        assertEquals("01:00", text(v(R.id.tv_music_position)));
        assertEquals("03:00", text(v(R.id.tv_music_duration)));
        // 010201 sets the play icon to level 1 and starts the position ticker; 010202 sets level 0
        // and stops it, so the position stays at 01:03.
        dsp.reply("010201");
        assertEquals(1, level(v(R.id.uiv_music_play_pause)));
        FakeDsp.idleFor(2000); // the shown position runs on while playing, from the first moment
        // Two seconds add three to 1:00, which fits one step at once and one per second after
        // that.
        assertEquals("01:03", text(v(R.id.tv_music_position)));
        dsp.reply("010202");
        assertEquals(0, level(v(R.id.uiv_music_play_pause)));
        FakeDsp.idleFor(2000);
        assertEquals("01:03", text(v(R.id.tv_music_position)));
    }

    @Test
    public void homeFollowsTitleAndTimeAgainWhenThePagerMakesItAgainAndItsTickerStopsWithTheScreen() {
        // Started without start(), so the controller is kept for the destroy below.
        ActivityController<MainActivity> screen = dsp.startConnected();
        main = screen.get();
        dsp.reply("0802");
        tap(v(R.id.ctv_tab_eq));
        tap(v(R.id.ctv_tab_loudness));
        tap(v(R.id.ctv_tab_home)); // two pages away the pager had removed the home page
        // A title packet sent after the home page has been remade must still reach the new page.
        dsp.reply("0C010000" + "48006900" + "0000");
        assertEquals("Hi", text(v(R.id.mtv_content)));
        dsp.reply("010201");
        FakeDsp.idleFor(2000);
        assertEquals("00:03", text(v(R.id.tv_music_position)));

        screen.pause().stop().destroy(); // still playing
        SharedPreferences config = main.getSharedPreferences("config", 0);
        int position = config.getInt("MUSIC_POSITION", -1);
        FakeDsp.idleFor(2000);
        // The stored position does not change in the two seconds after destroy, so the ticker
        // stopped with the screen even though playback was on.
        assertEquals(position, config.getInt("MUSIC_POSITION", -1));
    }

    /** With lights the colour screen opens: SourceScreensTest. */
    @Test
    public void homeLightsToastWithoutLights() {
        start('6');
        // 0E00 reports a device without lights.
        dsp.reply("0E00");
        started(null);
        tap(v(R.id.ll_color));
        assertEquals("This device has no lights", ShadowToast.getTextOfLatestToast());
        assertNull(started(null));
    }
}
