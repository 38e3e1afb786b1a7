/*
 * Drives the 31-band EQ page of a connected fake device in both directions: taps, drags and the Q
 * dialog write commands, and the device's replies redraw the page. A mode's gains arrive in three
 * packets and its Q values in four, while a one-band echo updates a single band. Two tests point
 * NetUtil.serverDataUrl at a local settings server that serves an edited copy of a stub record, so
 * mode names and Q limits come from that copy. The helpers read rows of the page's RecyclerViews
 * by position, so they only see rows that the layout manager has laid out.
 */
package com.valnera.app.dsp.fragment;

import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static com.valnera.bt.FakeDsp.touch;
import static com.valnera.bt.FakeDsp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;
import com.valnera.util.NetUtil;
import com.valnera.widget.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import settingsserver.SettingsServer;

/** Job 5 of issue 6: the 31-band EQ page of a connected device, reached through the EQ tab. */
@RunWith(RobolectricTestRunner.class)
public class Eq31PageTest extends PageDriver {

    @Test
    public void builtInModesBandsQDialogResetAndSave() {
        start('5'); // a 31-band device whose advert carries no settings-server id
        tap(v(R.id.ctv_tab_eq));
        View page = pageView(EQ31Fragment.class);

        tap(page.findViewById(R.id.tv_31eq_jazz));
        // The last byte is the mode's position in the list: jazz writes 03, and in the server test
        // row 2 writes 02.
        assertEquals("890003", dsp.last());

        // The device answers with the mode's gains (three packets) and Q values (four packets).
        dsp.reply("89000301" + "18" + "00" + "0C0C0C0C0C0C0C0C");
        dsp.reply("89000302" + "0C0C0C0C0C0C0C0C0C0C");
        assertEquals("-12", cell(page, R.id.rv_gainlist, 0)); // redrawn only once packet 3 is in
        dsp.reply("89000303" + "0C0C0C0C0C0C0C0C0C0C0C");
        // Q values are two-byte thousandths: 05DC is 1500, shown as 1.5; 03E8 shows 1.0 and 04B0
        // shows 1.2.
        dsp.reply("890701" + "05DC" + "03E8" + "04B0" + "04B0" + "04B0" + "04B0" + "04B0");
        for (String packet : new String[]{"02", "03", "04"}) {
            dsp.reply("8907" + packet + "04B004B004B004B004B004B004B0");
        }
        assertEquals(List.of("12", "-12", "0"), cells(page, R.id.rv_gainlist, 3));
        assertEquals(List.of("1.5", "1.0", "1.2"), cells(page, R.id.rv_qlist, 3));
        // The slider holds the raw byte, 0x18 = 24, rather than the shown gain of 12.
        assertEquals(24, slider(page, 0).getProgress());

        // A one-band echo (band 2: Q 2.0, gain 15) updates that band.
        dsp.reply("890101" + "07D0" + "0F");
        // The echoed gain of 15 shows as 3 (15 less 12), and band index 01 is the second row.
        assertEquals(List.of("12", "3"), cells(page, R.id.rv_gainlist, 2));
        assertEquals(List.of("1.5", "2.0"), cells(page, R.id.rv_qlist, 2));

        // Dragging band 1's slider to 3/4 height: echoes are ignored while it is held, the final
        // gain is written after release.
        VerticalSeekBar bar = slider(page, 0);
        // Three-quarter height is a quarter of the way down from the top.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 4f;
        hold(bar, x, y);
        // This echo for band 1 would set its gain byte to 0, but it arrives while the bar is held
        // and must not move it.
        dsp.reply("890100" + "05DC" + "00");
        touch(bar, MotionEvent.ACTION_UP, x, y);
        FakeDsp.idleFor(300);
        // The write carries band 00, that band's Q of 1500 and gain 0x12, which is the progress of
        // 18, shown as 6.
        assertEquals("89010005DC12", dsp.last());
        assertEquals(18, bar.getProgress());

        // Band 2's Q through the Q dialog: 2.0 up one step to 2.1, confirmed.
        tap(row(page, R.id.rv_qlist, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.0", text(dialog.findViewById(R.id.tv_dialog_fre_value)));
        tap(dialog.findViewById(R.id.bt_add));
        tap(dialog.findViewById(R.id.tv_dialog_bt_sure));
        // The confirmed Q of 2.1 goes out as 0x0834, 2100 thousandths, with band 2's gain byte 0F
        // unchanged.
        assertEquals("890101" + "0834" + "0F", dsp.last());
        assertTrue(!dialog.isShowing());

        tap(page.findViewById(R.id.bt_31eq_reset));
        assertEquals("8906", dsp.last());
        // No device reply is given before these checks, so the reset values are drawn by the page
        // itself.
        assertEquals(List.of("0", "0"), cells(page, R.id.rv_gainlist, 2));
        assertEquals(List.of("1.2", "1.2"), cells(page, R.id.rv_qlist, 2));
        tap(page.findViewById(R.id.bt_31eq_save));
        assertEquals("8909", dsp.last());
    }

    @Test
    public void serverModelsNameTheModesAndBands() throws Exception {
        // FakeDsp.DATA is a type-6 device whose id the settings server knows.
        start('6');
        tap(v(R.id.ctv_tab_eq));
        View page = pageView(EQ31Fragment.class);
        // The names come from the settings server, so the test waits until the first title has
        // been drawn.
        waitFor(() -> "Normal".equals(cell(page, R.id.rv_head_title, 0)));

        assertEquals(List.of("Normal", "Pop", "Rock"), cells(page, R.id.rv_head_title, 3));
        assertEquals(List.of("20", "25", "31"), cells(page, R.id.rv_pllist, 3));
        tap(row(page, R.id.rv_head_title, 2));
        assertEquals("890002", dsp.last());
        tap(page.findViewById(R.id.tv_31eq_user));
        assertEquals("890006", dsp.last());

        // A gain packet names the device's current mode; its title is marked.
        dsp.reply("89000101" + "0C0C0C0C0C0C0C0C0C0C");
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), marks(page, 3));
    }

    @Test
    public void aRestartedAppListsEachBuiltInModeOnce() {
        ActivityController<MainActivity> first = dsp.startConnected(Convert.hexStringToBytes("5A44000000050000014D"));
        main = first.get();
        tap(v(R.id.ctv_tab_eq));
        pageView(EQ31Fragment.class);
        first.pause().stop().destroy();
        FakeDsp again = FakeDsp.install(); // the app runs again
        ActivityController<MainActivity> restarted = again.startMain();
        again.connect(FakeDsp.ADDRESS);
        restarted.windowFocusChanged(true);
        main = restarted.get();
        tap(v(R.id.ctv_tab_eq));
        RecyclerView titles = pageView(EQ31Fragment.class).findViewById(R.id.rv_head_title);
        // Seven rows means each built-in mode is listed once, not twice, after the page is built
        // again in the restarted app.
        assertEquals(7, titles.getAdapter().getItemCount());
    }

    @Test
    public void afterAnotherDeviceTheServerDefinitionStillNamesTheModes() throws Exception {
        ActivityController<MainActivity> app = dsp.startConnected(FakeDsp.DATA);
        main = app.get();
        tap(v(R.id.ctv_tab_eq));
        View page = pageView(EQ31Fragment.class);
        waitFor(() -> "Normal".equals(cell(page, R.id.rv_head_title, 0)));

        // A device of another type for a while: its own EQ and loudness pages push the 31-band
        // page out of the pager.
        switchTo(app, "A4:C1:38:00:D5:02", "DSP-02", Convert.hexStringToBytes("5A44000000000000014D"));
        tap(v(R.id.ctv_tab_eq));
        tap(v(R.id.ctv_tab_loudness));
        tap(v(R.id.ctv_tab_home));

        // Back to the first device, whose server definition now names mode 0 "Flat".
        Path records = Files.createTempDirectory("records");
        // The stub record is copied into a temporary directory with mode 0 renamed, so the stub
        // file itself is left unchanged.
        Path record = Paths.get("stubs/settingsserver/records/5A44000000060001014D.json");
        Files.writeString(records.resolve(record.getFileName()), Files.readString(record).replace("\"Normal\"", "\"Flat\""));
        HttpServer server = SettingsServer.start(0, records);
        // Port 0 lets the system pick a free port, which is read back to build the URL the app
        // fetches settings from.
        NetUtil.serverDataUrl = SettingsServer.url(server.getAddress().getPort()) + "?dataKey=";
        switchTo(app, FakeDsp.ADDRESS, FakeDsp.NAME, FakeDsp.DATA);
        tap(v(R.id.ctv_tab_eq));
        View again = pageView(EQ31Fragment.class);
        // Seeing Flat shows that the page took the definition afresh on reconnecting, rather than
        // keeping the name from the first connection.
        waitFor(() -> "Flat".equals(cell(again, R.id.rv_head_title, 0)));
        server.stop(0);
    }

    /** The link drops; on the scan screen the app opens, the user picks the device. */
    private void switchTo(ActivityController<MainActivity> app, String address, String name, byte[] data) {
        // Drops the link, advertises the device on a fresh scan screen, picks it by name and
        // connects. The scan screen is then destroyed and the main window refocused, and 2000 ms
        // of idle time lets the reconnection settle before the caller taps.
        dsp.dropLink();
        ActivityController<ScanActivity> scan = FakeDsp.startScan();
        dsp.advertise(address, name, data);
        FakeDsp.tapRow(scan.get(), name);
        dsp.connect(address);
        scan.pause().stop().destroy();
        app.windowFocusChanged(true);
        FakeDsp.idleFor(2000);
    }

    @Test
    @Config(qualifiers = "de")
    public void qDialogWithinTheServersLimitInACommaLocale() throws Exception {
        // The settings server gives this device Q limits of 0.1 to 1.5.
        Path records = Files.createTempDirectory("records");
        String id = "5A44000000060001014D";
        Files.writeString(records.resolve(id + ".json"), Files.readString(Paths.get("stubs/settingsserver/records", id + ".json"))
                .replace("\"max\": \"5000\"", "\"max\": \"1500\""));
        HttpServer server = SettingsServer.start(0, records);
        NetUtil.serverDataUrl = SettingsServer.url(server.getAddress().getPort()) + "?dataKey=";
        start('6');
        // Waits for the server settings so that the dialog below works within the server's limits.
        dsp.waitForServerSettings();
        tap(v(R.id.ctv_tab_eq));
        View page = pageView(EQ31Fragment.class);
        // Every band's Q is set to 04B0, 1.2, so row 0's dialog starts there.
        dsp.reply("890701" + "04B004B004B004B004B004B004B0");

        tap(row(page, R.id.rv_qlist, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.2", text(dialog.findViewById(R.id.tv_dialog_fre_value)));
        tap(dialog.findViewById(R.id.bt_add));
        // Under the German locale the dialog still shows a decimal point, not a comma.
        assertEquals("1.3", text(dialog.findViewById(R.id.tv_dialog_fre_value)));
        tap(dialog.findViewById(R.id.tv_dialog_bt_sure));
        // 1.3 goes out as 0x0514, 1300 thousandths, with band 0's gain byte 00.
        assertEquals("890100" + "0514" + "00", dsp.last());
        server.stop(0);
    }

    /**
     * Returns null for a position the layout manager has not laid out; cell checks for that, while
     * marks and slider expect the row to exist.
     */
    private static View row(View page, int list, int i) {
        RecyclerView rv = page.findViewById(list);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String cell(View page, int list, int i) {
        View row = row(page, list, i);
        return row == null ? null : text(row.findViewById(R.id.tv_1));
    }

    private static List<String> cells(View page, int list, int n) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < n; i++) texts.add(cell(page, list, i));
        return texts;
    }

    private static List<Integer> marks(View page, int n) {
        List<Integer> marks = new ArrayList<>();
        // The visibility of view_nor_bottom is the mark under the current mode's title.
        for (int i = 0; i < n; i++) marks.add(row(page, R.id.rv_head_title, i).findViewById(R.id.view_nor_bottom).getVisibility());
        return marks;
    }

    private static VerticalSeekBar slider(View page, int i) {
        // Band sliders sit in their own list, indexed like the gain and Q lists: slider 0 shows
        // band 0's raw gain byte.
        return row(page, R.id.rv_seekbarlist, i).findViewById(R.id.sb_item31eq_gain);
    }
}
