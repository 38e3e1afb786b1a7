package com.valnera.app.dsp.fragment;

import static com.valnera.app.dsp.fragment.Eq31PageTest.hex;
import static com.valnera.app.dsp.fragment.Eq31PageTest.lastWrite;
import static com.valnera.app.dsp.fragment.Eq31PageTest.page;
import static com.valnera.app.dsp.fragment.Eq31PageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6 of issue 6: the loudness pages of the 5-channel and 8-channel 31-band devices. */
@RunWith(RobolectricTestRunner.class)
public class LoudnessPagesTest {
    private final FakeDsp dsp = FakeDsp.install();

    @Test
    public void fiveChannelPageShowsGainsAndOpensChannelSettings() {
        MainActivity a = dsp.startConnected(Eq31PageTest.TYPE5).get();
        tap(a.findViewById(R.id.ctv_tab_loudness));
        View page = page(a, Loudness31And5Fragment.class).getView();

        dsp.notifyBytes(hex("89020026"));
        dsp.notifyBytes(hex("89020400"));
        assertEquals("6dp", text(page, R.id.tv_ld_31_8_1));
        assertEquals("-32dp", text(page, R.id.tv_ld_31_8_5));

        assertOpensSettings(a, page.findViewById(R.id.img_ld_31_8_4), 4);
    }

    @Test
    public void eightChannelPageSetsGainPhaseDelayLowPassAndResets() throws Exception {
        MainActivity a = dsp.startConnected().get();
        // The page reads the delay limit of the device's server settings when it opens.
        Eq31PageTest.waitFor(() -> !a.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("CU_DEV_DATA", "").isEmpty());
        tap(a.findViewById(R.id.ctv_tab_loudness));
        View page = page(a, Loudness31And8Fragment.class).getView();
        assertEquals("(0-100ms)", text(page, R.id.tv_time_tips));

        dsp.notifyBytes(hex("89020026"));
        assertEquals("6db", text(page, R.id.tv_ld_31_8_1));
        assertOpensSettings(a, page.findViewById(R.id.img_ld_31_8_2), 2);

        // Channel 5 is set on the page itself.
        dsp.notifyBytes(hex("89020410"));
        tap(page.findViewById(R.id.img_ld_31_8_5));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_dialog_content).getVisibility());
        assertEquals("CH5", text(page, R.id.tv_frg_38_dialog_title));
        assertEquals("-16", text(page, R.id.tv_accsetactivity_sound_value));

        drag(page.findViewById(R.id.sebar_sound), 40, 300);
        assertEquals("89020428", lastWrite(dsp));
        assertEquals("8", text(page, R.id.tv_accsetactivity_sound_value));

        tap(page.findViewById(R.id.tv_acc_gain180));
        assertEquals("89030401", lastWrite(dsp));
        dsp.notifyBytes(hex("89030401"));
        assertEquals(a.getColor(R.color.acc_set_qua_text_color),
                ((TextView) page.findViewById(R.id.tv_acc_gain180)).getCurrentTextColor());

        drag(page.findViewById(R.id.sb_31_8_time), 12, 300);
        assertEquals("89040478", lastWrite(dsp));

        // Low pass at 62 Hz: switched on, reported on by the device, then switched off again.
        CheckedTextView hz62 = page.findViewById(R.id.ctv_62hz);
        tap(hz62);
        assertEquals("89050401003E00000000", lastWrite(dsp));
        dsp.notifyBytes(hex("89050401003E00000000"));
        assertTrue(hz62.isChecked());
        tap(hz62);
        assertEquals("89050400003E00000000", lastWrite(dsp));

        tap(page.findViewById(R.id.img_dialog_close));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.cl_dialog_content).getVisibility());
        tap(page.findViewById(R.id.bt_31eq_reset));
        assertEquals("8906", lastWrite(dsp));
        assertEquals("0db", text(page, R.id.tv_ld_31_8_1));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A finger on the slider, moved to the value and lifted; the page writes after ms. */
    private static void drag(SeekBar bar, int value, long ms) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onStopTrackingTouch(bar);
        FakeDsp.idleFor(ms);
    }

    private static void assertOpensSettings(MainActivity a, View channel, int acc) {
        while (shadowOf(a.getApplication()).getNextStartedActivity() != null) ;
        tap(channel);
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(AccSetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(acc, started.getIntExtra("acc", 0));
    }
}
