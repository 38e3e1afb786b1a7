package com.valnera.app.dsp.activity;

import static com.valnera.bt.FakeDsp.ADDRESS;
import static com.valnera.bt.FakeDsp.NAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;
import com.valnera.update.UpdateSp;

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
        dsp.advertise("00:00:00:00:00:02", "Other", Convert.hexStringToBytes("5A45000000030000"));
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));

        button.performClick();
        assertEquals("Scan", button.getText().toString());
        assertEquals(View.GONE, scan.get().findViewById(R.id.bar_prompt).getVisibility());
        dsp.advertise("00:00:00:00:00:03", "Late", FakeDsp.DATA);
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));

        button.performClick();
        assertEquals("Stop scan", button.getText().toString());
        assertEquals(Collections.emptyList(), FakeDsp.rows(scan.get()));
        dsp.advertise("00:00:00:00:00:03", "Late", FakeDsp.DATA);
        assertEquals(Arrays.asList("Late"), FakeDsp.rows(scan.get()));
    }

    @Test
    public void tappingADeviceConnectsItAndClosesTheScreenAndTappingItConnectedDisconnects() {
        UpdateSp.getInstance(RuntimeEnvironment.getApplication()).setAgree(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        FakeDsp.idle();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, dsp.startedScan()).setup();
        FakeDsp.idle();
        dsp.advertise(ADDRESS, NAME, FakeDsp.DATA);

        FakeDsp.tapRow(scan.get(), NAME);
        assertEquals(Arrays.asList(NAME + " Connecting…"), FakeDsp.rows(scan.get()));
        dsp.connect(ADDRESS);
        assertEquals(Arrays.asList(NAME + " Connected"), FakeDsp.rows(scan.get()));
        assertTrue(scan.get().isFinishing());
        FakeDsp.idleFor(2000);
        assertArrayEquals(OrderSet.write_synchronize, dsp.written().get(0));
        dsp.notifyBytes(new byte[]{0x04, 0x03, 0x1E}); // notifications are on

        scan = Robolectric.buildActivity(ScanActivity.class).setup();
        FakeDsp.idle();
        assertEquals(Arrays.asList(NAME + " Connected"), FakeDsp.rows(scan.get()));
        FakeDsp.tapRow(scan.get(), NAME);
        assertFalse(dsp.service().checkConnected(ADDRESS));
        assertEquals(Arrays.asList(NAME), FakeDsp.rows(scan.get()));
    }
}
