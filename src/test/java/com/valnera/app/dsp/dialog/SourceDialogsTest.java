/*
 * Drives five source dialogs over a connected home page and checks the commands each tap writes to
 * the fake device. The show helper opens a dialog, drops what opening wrote, then taps the given
 * views in order, so the returned writes follow the taps. Device replies also steer the dialogs:
 * the RGB dialog needs a lights reply to stay open, and a DAB reply fills its text view.
 */
package com.valnera.app.dsp.dialog;

import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertEquals;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The source dialogs shown over the connected home page: each inflates its layout and sends
 * through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceDialogsTest {
    private final FakeDsp dsp = FakeDsp.install();

    /** Shows the dialog, taps each view in turn and returns what that wrote, as upper-case hex. */
    private List<String> show(MainActivity home, BaseDialog dialog, int... ids) {
        dialog.show(home.getSupportFragmentManager(), null);
        FakeDsp.idle();
        // The writes made while the dialog opens are taken here and dropped, so the list returned
        // at the end holds only what the taps caused.
        dsp.writes();
        for (int id : ids) {
            dialog.requireView().findViewById(id).performClick();
            // Each tap gets 400 ms so that anything the dialog sends after a delay lands before
            // the next tap.
            FakeDsp.idleFor(400);
        }
        return dsp.writes();
    }

    @Test
    public void dialogsOpenWithTheirLayoutsAndSendThroughTheHomePage() {
        MainActivity home = dsp.startConnected().get();
        FmDialog fm = new FmDialog();
        assertEquals(List.of("070103", "030200", "0205"), show(home, fm, R.id.ctv_fm_three, R.id.uiv_next, R.id.ctv_fm_channel5));
        // A long press on the same channel writes the short press's bytes plus a trailing 01.
        fm.requireView().findViewById(R.id.ctv_fm_channel5).performLongClick();
        FakeDsp.idle();
        assertEquals("020501", dsp.last());
        fm.dismiss();

        assertEquals(List.of("040603", "0102"), show(home, new MusicDialog(), R.id.uiv_music_random, R.id.uiv_play_pause));
        dsp.reply("0E01"); // lights RGB (with none the dialog closes itself)
        assertEquals(List.of("0E0005", "0E0008"), show(home, new RgbDialog(), R.id.tv_cyan, R.id.tv_auto));
        DabDialog dab = new DabDialog();
        assertEquals(List.of("030100"), show(home, dab, R.id.uiv_last));
        // The payload after 1002 is the station name's UTF-8 bytes in hex.
        dsp.reply("1002" + Convert.bytesToHexString("Radio 7".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Radio 7", text(dab.requireView().findViewById(R.id.mtv_content)));
        // Tapping back on the AUX dialog writes nothing.
        assertEquals(List.of(), show(home, new AuxDialog(), R.id.uiv_back));
    }
}
