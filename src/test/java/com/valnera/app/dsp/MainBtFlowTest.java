package com.valnera.app.dsp;

import static com.valnera.bt.FakeDsp.ADDRESS;
import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Issue 5, jobs 3-6 as MainActivity meets them. The device type taken from the broadcast data:
 * MainPagesTest; the device's server settings in use: Eq31PageTest, LoudnessPagesTest, AccSetScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBtFlowTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from a fresh FakeDsp
     * made in this field.
     */
    private final FakeDsp dsp = FakeDsp.install();

    /** The saved type-5 device's page after a restart: LoudnessPagesTest. */
    @Test
    public void atStartTheSavedDeviceIsReconnectedWhileAutoConnectIsOnAndItsSettingsAreAskedAgain() throws Exception {
        // The first run connects and goes through its whole lifecycle to the end; waiting for the
        // server settings first lets that run fetch them before it is replaced.
        dsp.startConnected().pause().stop().destroy();
        dsp.waitForServerSettings();

        FakeDsp again = FakeDsp.install(); // the app runs again
        ActivityController<MainActivity> main = again.startMain();
        // The connect only succeeds on a link the app asked for, so the check below shows the app
        // started the reconnect by itself, with no tap.
        again.connect(ADDRESS); // fails unless the app asked for the link
        assertTrue(again.service().checkConnected(ADDRESS));
        main.windowFocusChanged(true);
        FakeDsp.idleFor(2000);
        assertEquals("0103", again.last()); // write_synchronize
        // A ViewModelProvider scoped to the activity returns the BaseViewModel the activity
        // already holds, so the wait sees what the app itself stored.
        BaseViewModel model = new ViewModelProvider(main.get()).get(BaseViewModel.class);
        FakeDsp.waitFor(() -> model.getDevServerObj().getValue() != null); // from the saved manufacturer data
    }

    @Test
    public void closingTheLoadingPanelTurnsAutoConnectOff() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.dropLink();
        main.get().findViewById(R.id.bt_close).performClick();
        main.pause().stop().destroy();

        FakeDsp again = FakeDsp.install();
        again.startMain();
        // The remote device's shadow keeps each GATT opened to it, so a single entry means the
        // second run opened no connection of its own.
        List<BluetoothGatt> gatts = shadowOf(again.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        assertEquals(1, gatts.size()); // only the first run's link
    }

    /** A volume reply on the home page: MainPagesTest. */
    @Test
    public void aNotificationReachesMainFragmentOnceAndWriteDataSendsOrOpensTheScanScreen() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.reply("0802"); // USB: the home page shows the title
        // A title in two packets, "Hi 你好" as 16-bit units, low byte first.
        dsp.reply("0C010001" + "48006900");
        dsp.reply("0C010000" + "2000604F7D590000");
        assertEquals("Hi 你好", text(main.get().findViewById(R.id.mtv_content)));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mtv_content).getVisibility());

        // writeData reports true on a live link; the bytes reach FakeDsp only once the main looper
        // has run.
        assertTrue(main.get().writeData(new byte[]{0x04, 0x01}));
        FakeDsp.idle();
        assertEquals("0401", dsp.last());

        dsp.dropLink();
        // started(null) takes away any activity start still pending, so the ScanActivity check
        // below sees only what the failed write opened; writes() likewise drains what was written,
        // so the last check covers only the failed call.
        started(null);
        dsp.writes();
        assertFalse(main.get().writeData(new byte[]{0x04, 0x02}));
        assertNotNull(started(ScanActivity.class));
        assertEquals("The processor is not connected.", ShadowToast.getTextOfLatestToast());
        assertTrue(dsp.writes().isEmpty());
    }

    @Test
    public void bluetoothOffDropsTheLinkAndTheLostLinkShowsLoadingScanScreenAndToast() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.reply("04031E"); // data hides the loading panel
        assertFalse(main.get().findViewById(R.id.ll_state).getVisibility() == View.VISIBLE);
        started(null);

        // Turning Bluetooth off has to close the GATT, bring back the loading panel, open the scan
        // screen and show the toast, all checked below.
        dsp.bluetoothOff();
        assertFalse(dsp.service().checkConnected(ADDRESS));
        List<BluetoothGatt> gatts = shadowOf(dsp.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_state).getVisibility());
        assertNotNull(started(ScanActivity.class));
        assertEquals("The processor is not connected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothSourceWithNoAudioDeviceOpensBluetoothSettingsAndA2dpStatesToast() {
        dsp.startConnected();
        started(null);
        // With no Bluetooth audio device connected, choosing the Bluetooth source makes the app
        // open the system's Bluetooth settings.
        dsp.reply("0805");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started(null).getAction());
        assertEquals("Please connect the processor as a Bluetooth audio device.", ShadowToast.getTextOfLatestToast());

        BluetoothDevice audio = dsp.adapter().getRemoteDevice("00:11:22:33:44:55");
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTING);
        assertEquals("Bluetooth audio connecting…", ShadowToast.getTextOfLatestToast());
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTED);
        assertEquals("Bluetooth audio connected", ShadowToast.getTextOfLatestToast());
        dsp.reply("0805");
        assertNull(started(null)); // an audio device is connected now
        sendA2dp(audio, BluetoothProfile.STATE_DISCONNECTED);
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTING);
        // The last toast is the failure one because this drop comes right after CONNECTING; the
        // toast after the earlier drop from CONNECTED is not checked.
        sendA2dp(audio, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("Bluetooth audio connection failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends the A2DP state broadcast the system would send for the device, then runs the main
     * looper so the app's receiver has handled it before a toast is read.
     */
    private static void sendA2dp(BluetoothDevice device, int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
        FakeDsp.idle();
    }
}
