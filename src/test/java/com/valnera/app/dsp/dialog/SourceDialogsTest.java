package com.valnera.app.dsp.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The source dialogs shown over the connected home page: each inflates its layout and sends
 * through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceDialogsTest {
    private final FakeDsp dsp = FakeDsp.install();

    /** Shows the dialog, taps each view in turn and returns what that wrote, as upper-case hex. */
    private List<String> tap(MainActivity home, BaseDialog dialog, int... ids) {
        dialog.show(home.getSupportFragmentManager(), null);
        FakeDsp.idle();
        dsp.written().clear();
        for (int id : ids) {
            dialog.requireView().findViewById(id).performClick();
            FakeDsp.idleFor(400);
        }
        List<String> hex = new ArrayList<>();
        for (byte[] b : dsp.written()) hex.add(Convert.bytesToHexString(b).toUpperCase());
        return hex;
    }

    @Test
    public void dialogsOpenWithTheirLayoutsAndSendThroughTheHomePage() {
        MainActivity home = dsp.startConnected().get();
        FmDialog fm = new FmDialog();
        assertEquals(List.of("070103", "030200", "0205"), tap(home, fm, R.id.ctv_fm_three, R.id.uiv_next, R.id.ctv_fm_channel5));
        fm.requireView().findViewById(R.id.ctv_fm_channel5).performLongClick();
        FakeDsp.idle();
        assertEquals("020501", Convert.bytesToHexString(dsp.written().get(3)).toUpperCase());
        fm.dismiss();

        assertEquals(List.of("040603", "0102"), tap(home, new MusicDialog(), R.id.uiv_music_random, R.id.uiv_play_pause));
        dsp.notifyBytes(new byte[]{0x0E, 0x01}); // lights RGB (with none the dialog closes itself)
        assertEquals(List.of("0E0005", "0E0008"), tap(home, new RgbDialog(), R.id.tv_cyan, R.id.tv_auto));
        assertEquals(List.of("030100"), tap(home, new DabDialog(), R.id.uiv_last));
        assertEquals(List.of(), tap(home, new AuxDialog(), R.id.uiv_back));
    }

    @Test
    public void theDabDialogShowsTheStationTheDeviceNames() {
        MainActivity home = dsp.startConnected().get();
        DabDialog dab = new DabDialog();
        tap(home, dab);
        dsp.notifyBytes(Convert.hexStringToBytes("1002" + Convert.bytesToHexString("Radio 7".getBytes(StandardCharsets.UTF_8))));
        assertEquals("Radio 7", ((TextView) dab.requireView().findViewById(R.id.mtv_content)).getText().toString());
    }
}
