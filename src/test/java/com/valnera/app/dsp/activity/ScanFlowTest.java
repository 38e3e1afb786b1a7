/*
 * Checks ScanActivity, with FakeDsp playing the device that advertises and connects. The tests
 * cover which advertisements are listed, and how the scan button stops and restarts the scan. They
 * also cover what happens before the scan service is bound and after the screen is closed, and how
 * tapping a row connects or disconnects the device. Rows are read through FakeDsp.rows as the
 * texts the list shows.
 */
package com.valnera.app.dsp.activity;

import static com.valnera.bt.FakeDsp.ADDRESS;
import static com.valnera.bt.FakeDsp.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest {
    private final FakeDsp dsp = FakeDsp.install();

    @Test
    public void listsDevicesWithAKnownPrefixByNameAndTheButtonStopsAndRestartsTheScan() {
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        FakeDsp.idle();
        TextView button = scan.get().findViewById(R.id.bt_scan);
        assertEquals("Stop scan", button.getText().toString());
        dsp.advertise(ADDRESS, NAME, FakeDsp.DATA);
        // This advertisement carries data other than FakeDsp.DATA, and only NAME is expected in
        // the list, so it is left out.
        dsp.advertise("00:00:00:00:00:02", "Other", Convert.hexStringToBytes("5A45000000030000"));
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));

        // Stopping hides the progress bar, and a device that advertises while the scan is stopped
        // is not added.
        button.performClick();
        assertEquals("Scan", button.getText().toString());
        assertEquals(View.GONE, scan.get().findViewById(R.id.bar_prompt).getVisibility());
        dsp.advertise("00:00:00:00:00:03", "Late", FakeDsp.DATA);
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));

        // Starting again clears the list, so only devices heard from then on appear.
        button.performClick();
        assertEquals("Stop scan", button.getText().toString());
        assertEquals(Collections.emptyList(), FakeDsp.rows(scan.get()));
        dsp.advertise("00:00:00:00:00:03", "Late", FakeDsp.DATA);
        assertEquals(Arrays.asList("Late"), FakeDsp.rows(scan.get()));
    }

    @Test
    public void aTapBeforeBindingDoesNothingAndTheClosedScreenUnbindsAndStartsNoScanWhenBluetoothComesOn() {
        // The screen is resumed but the main looper has not run yet, so the service connection has
        // not arrived when the button is first clicked.
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).create().start().resume();
        TextView button = scan.get().findViewById(R.id.bt_scan);
        button.performClick(); // before the service is bound: nothing happens
        scan.visible();
        FakeDsp.idle();
        assertEquals("Stop scan", button.getText().toString());
        button.performClick();
        scan.pause().stop().destroy();
        // An empty list means the destroyed screen unbound from the scan service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // A Bluetooth-on broadcast after the screen is gone must not start a scan, so the
        // service's scanning LiveData stays false.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        FakeDsp.idle();
        assertFalse(dsp.service().getScanningLiveData().getValue());
    }

    @Test
    public void tappingADeviceConnectsItAndClosesTheScreenAndTappingItConnectedDisconnects() {
        dsp.startMain();
        ActivityController<ScanActivity> scan = FakeDsp.startScan();
        dsp.advertise(ADDRESS, NAME, FakeDsp.DATA);

        // The row reads Connecting… until dsp.connect completes the link, then Connected, and the
        // screen finishes itself.
        FakeDsp.tapRow(scan.get(), NAME);
        assertEquals(Arrays.asList(NAME + " Connecting…"), FakeDsp.rows(scan.get()));
        dsp.connect(ADDRESS);
        assertEquals(Arrays.asList(NAME + " Connected"), FakeDsp.rows(scan.get()));
        assertTrue(scan.get().isFinishing());
        // Two seconds after the link is made, the synchronize is the first command the app has
        // written.
        FakeDsp.idleFor(2000);
        assertEquals("0103", dsp.writes().get(0)); // write_synchronize
        dsp.reply("04031E"); // notifications are on

        // A new scan screen lists the linked device as Connected from the start; tapping it now
        // drops the link, and the row goes back to the bare name.
        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        FakeDsp.idle();
        assertEquals(Arrays.asList(NAME + " Connected"), FakeDsp.rows(scan.get()));
        FakeDsp.tapRow(scan.get(), NAME);
        assertFalse(dsp.service().checkConnected(ADDRESS));
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));
    }
}
