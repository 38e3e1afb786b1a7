package com.valnera.app.dsp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AuxActivity;
import com.valnera.app.dsp.activity.DabActivity;
import com.valnera.app.dsp.activity.FmActivity;
import com.valnera.app.dsp.activity.MusicActivity;
import com.valnera.app.dsp.activity.RgbActivity;
import com.valnera.bt.FakeDsp;
import com.valnera.widget.RotateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-3: tabs and pages, the power button, the home page. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest extends PageDriver {

    @Test
    public void typeSixTabsPickTheirPagesAndVersionRepliesShowOrHideTheLoudnessTab() {
        start('6');
        tap(R.id.ctv_tab_eq);
        assertEquals(4, page());
        assertTrue(((CheckedTextView) v(R.id.ctv_tab_eq)).isChecked());
        assertEquals(View.GONE, v(R.id.rl_top).getVisibility());
        assertEquals(View.VISIBLE, loading().getVisibility()); // the first EQ tap shows the loading panel
        FakeDsp.idleFor(1000);
        assertEquals(View.INVISIBLE, loading().getVisibility());
        tap(R.id.ctv_tab_loudness);
        assertEquals(5, page());
        tap(R.id.ctv_tab_home);
        assertEquals(0, page());
        assertEquals(View.VISIBLE, v(R.id.rl_top).getVisibility());
        assertTrue(((CheckedTextView) v(R.id.ctv_tab_home)).isChecked());

        for (int version = 0; version <= 7; version++) {
            reply("F00" + version);
            assertEquals("F00" + version, version == 7 ? View.VISIBLE : View.GONE, v(R.id.ctv_tab_loudness).getVisibility());
        }
    }

    @Test
    public void typeFiveDevicesUseTheThirtyOneBandPages() {
        start('5');
        tap(R.id.ctv_tab_loudness);
        assertEquals(3, page());
        tap(R.id.ctv_tab_eq);
        assertEquals(4, page());
    }

    @Test
    public void otherDevicesUsePagesOneAndTwoAndAVersionWithoutLoudnessLeavesPageOne() {
        start('3');
        reply("F007");
        tap(R.id.ctv_tab_loudness);
        assertEquals(1, page());
        assertEquals(View.VISIBLE, v(LoudnessFragment.class, R.id.vsb_bas).getVisibility());
        reply("F003");
        assertEquals(0, page());
        assertEquals(View.GONE, v(R.id.ctv_tab_loudness).getVisibility());
        tap(R.id.ctv_tab_eq);
        assertEquals(2, page());
    }

    @Test
    public void powerButtonWritesPowerAndModeRepliesSetThePowerIcon() {
        start('6');
        tap(R.id.uiv_power);
        assertEquals("0101", last());
        reply("0800");
        assertEquals(0, level(R.id.uiv_power));
        reply("0804");
        assertEquals(1, level(R.id.uiv_power));
    }

    @Test
    public void homeVolumeKnobAndButtonsWriteTheVolumeAndFollowTheReply() {
        start('6');
        reply("04031E28"); // volume 30 of 40
        RotateButton knob = v(R.id.rb_volume);
        assertEquals("30", text(v(R.id.tv_volume)));
        assertEquals(30, knob.getProgress());
        tap(R.id.uiv_volume_add);
        assertEquals("04031F", last());
        tap(R.id.uiv_volume_sub);
        assertEquals("04031D", last());
        reply("04032828");
        int count = dsp.written().size();
        tap(R.id.uiv_volume_add); // already at the maximum
        assertEquals(count, dsp.written().size());

        reply("0403141E"); // 20 of 30
        float w = knob.getWidth(), h = knob.getHeight();
        touch(knob, MotionEvent.ACTION_DOWN, w * 0.1f, h / 2);
        touch(knob, MotionEvent.ACTION_MOVE, w / 2, h * 0.1f); // a quarter turn clockwise
        assertTrue(knob.getProgress() > 20);
        FakeDsp.idleFor(200);
        assertEquals(String.format("0403%02X", knob.getProgress()), last()); // sent while turning
        touch(knob, MotionEvent.ACTION_UP, w / 2, h * 0.1f);
        reply("0403141E"); // a reply during the turn does not move the knob back
        assertTrue(knob.getProgress() > 20);
        FakeDsp.idleFor(300);
        assertEquals(String.format("0403%02X", knob.getProgress()), last());
        reply("0403161E");
        assertEquals(22, knob.getProgress());
    }

    @Test
    public void homeSourceButtonsSwitchTheSourceAndOpenItsScreen() {
        start('6');
        tap(R.id.uiv_mode_change);
        assertEquals("0801", last());
        assertEquals(View.VISIBLE, v(R.id.sl_mode_progress).getVisibility());
        reply("0802");
        assertEquals(View.GONE, v(R.id.sl_mode_progress).getVisibility());
        assertEquals(2, level(R.id.uiv_mode));
        assertEquals("USB", text(v(R.id.tv_mode)));

        String[][] screens = {{"0802", MusicActivity.class.getName()}, {"0803", MusicActivity.class.getName()},
                {"0805", MusicActivity.class.getName()}, {"0804", FmActivity.class.getName()},
                {"0806", AuxActivity.class.getName()}, {"0807", DabActivity.class.getName()}};
        for (String[] s : screens) {
            reply(s[0]);
            started();
            tap(R.id.tv_mode);
            assertEquals(s[0], s[1], started().getComponent().getClassName());
        }
        reply("0F0000000000000000" + "01"); // the device has AM
        reply("0804");
        tap(R.id.uiv_mode);
        assertTrue(started().getBooleanExtra("hasAM", false));

        reply("0800");
        assertEquals("Off", text(v(R.id.tv_mode)));
        tap(R.id.uiv_mode);
        assertEquals("0101", last()); // off: the source turns the power on
        reply("0801");
        tap(R.id.uiv_mode);
        assertEquals("0801", last());
        assertNull(started());
    }

    @Test
    public void homePlaybackWritesItsCommandsAndFollowsStateTitleAndTime() {
        start('6');
        reply("0802");
        tap(R.id.uiv_music_last);
        assertEquals("030100", last());
        tap(R.id.uiv_music_play_pause);
        assertEquals("0102", last());
        tap(R.id.uiv_music_next);
        assertEquals("030200", last());

        reply("0405" + "003C" + "00B4"); // 1:00 of 3:00
        assertEquals("01:00", text(v(R.id.tv_music_position)));
        assertEquals("03:00", text(v(R.id.tv_music_duration)));
        reply("010201");
        assertEquals(1, level(R.id.uiv_music_play_pause));
        FakeDsp.idleFor(2000); // the shown position runs on while playing, from the first moment
        assertEquals("01:03", text(v(R.id.tv_music_position)));
        reply("010202");
        assertEquals(0, level(R.id.uiv_music_play_pause));
        FakeDsp.idleFor(2000);
        assertEquals("01:03", text(v(R.id.tv_music_position)));

        reply("0C010000" + "48006900"); // "Hi"
        assertEquals("Hi", text(v(R.id.mtv_content)));
        assertEquals(View.VISIBLE, v(R.id.mtv_content).getVisibility());
    }

    @Test
    public void homeLightsOpenTheColourScreenOrToastWithoutLights() {
        start('6');
        reply("0E00");
        started();
        tap(R.id.ll_color);
        assertEquals("This device has no lights", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        reply("0E01");
        tap(R.id.uiv_color);
        assertEquals(RgbActivity.class.getName(), started().getComponent().getClassName());
    }
}
