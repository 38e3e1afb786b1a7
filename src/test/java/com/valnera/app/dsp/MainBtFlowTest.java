package com.valnera.app.dsp;

import static com.valnera.bt.FakeDsp.ADDRESS;
import static org.junit.Assert.assertArrayEquals;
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
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.Convert;
import com.valnera.bt.FakeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainBtFlowTest {
    private final FakeDsp dsp = FakeDsp.install();

    private static BaseViewModel model(ActivityController<MainActivity> main) {
        return new ViewModelProvider(main.get()).get(BaseViewModel.class);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void atStartTheSavedDeviceIsReconnectedWhileAutoConnectIsOn() {
        dsp.startConnected().pause().stop().destroy();

        FakeDsp again = FakeDsp.install(); // the app runs again
        Robolectric.buildActivity(MainActivity.class).setup();
        FakeDsp.idle();
        again.connect(ADDRESS); // fails unless the app asked for the link
        assertTrue(again.service().checkConnected(ADDRESS));
        FakeDsp.idleFor(2000);
        assertArrayEquals(OrderSet.write_synchronize, again.written().get(again.written().size() - 1));
    }

    @Test
    public void closingTheLoadingPanelTurnsAutoConnectOff() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.dropLink();
        main.get().findViewById(R.id.bt_close).performClick();
        main.pause().stop().destroy();

        FakeDsp again = FakeDsp.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        FakeDsp.idle();
        List<BluetoothGatt> gatts = shadowOf(again.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        assertEquals(1, gatts.size()); // only the first run's link
    }

    @Test
    public void aNotificationReachesMainFragmentOnceAndWriteDataSendsOrOpensTheScanScreen() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.notifyBytes(new byte[]{0x04, 0x03, 0x1E, 0x28});
        assertEquals("30", ((TextView) main.get().findViewById(R.id.tv_volume)).getText().toString());
        // A title in two packets, "Hi 你好" as 16-bit units, low byte first.
        dsp.notifyBytes(Convert.hexStringToBytes("0C010001" + "48006900"));
        dsp.notifyBytes(Convert.hexStringToBytes("0C010000" + "2000604F7D590000"));
        assertEquals("Hi 你好", model(main).getMusicTitleListData().getValue());

        assertTrue(main.get().writeData(new byte[]{0x04, 0x01}));
        FakeDsp.idle();
        assertArrayEquals(new byte[]{0x04, 0x01}, dsp.written().get(dsp.written().size() - 1));

        dsp.dropLink();
        nextStarted();
        int count = dsp.written().size();
        assertFalse(main.get().writeData(new byte[]{0x04, 0x02}));
        assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("The processor is not connected.", ShadowToast.getTextOfLatestToast());
        assertEquals(count, dsp.written().size());
    }

    @Test
    public void bluetoothOffDropsTheLinkAndTheLostLinkShowsLoadingScanScreenAndToast() {
        ActivityController<MainActivity> main = dsp.startConnected();
        dsp.notifyBytes(new byte[]{0x04, 0x03, 0x1E}); // data hides the loading panel
        assertFalse(main.get().findViewById(R.id.ll_state).getVisibility() == View.VISIBLE);
        while (nextStarted() != null) ;

        dsp.bluetoothOff();
        assertFalse(dsp.service().checkConnected(ADDRESS));
        List<BluetoothGatt> gatts = shadowOf(dsp.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_state).getVisibility());
        assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("The processor is not connected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothSourceWithNoAudioDeviceOpensBluetoothSettingsAndA2dpStatesToast() {
        ActivityController<MainActivity> main = dsp.startConnected();
        while (nextStarted() != null) ;
        dsp.notifyBytes(Convert.hexStringToBytes("0805"));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
        assertEquals("Please connect the processor as a Bluetooth audio device.", ShadowToast.getTextOfLatestToast());

        BluetoothDevice audio = dsp.adapter().getRemoteDevice("00:11:22:33:44:55");
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTING);
        assertEquals("Bluetooth audio connecting…", ShadowToast.getTextOfLatestToast());
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTED);
        assertEquals("Bluetooth audio connected", ShadowToast.getTextOfLatestToast());
        dsp.notifyBytes(Convert.hexStringToBytes("0805"));
        assertNull(nextStarted()); // an audio device is connected now
        sendA2dp(audio, BluetoothProfile.STATE_DISCONNECTED);
        sendA2dp(audio, BluetoothProfile.STATE_CONNECTING);
        sendA2dp(audio, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("Bluetooth audio connection failed", ShadowToast.getTextOfLatestToast());
    }

    private static void sendA2dp(BluetoothDevice device, int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
        FakeDsp.idle();
    }

    @Test
    public void aDeviceWithAServerIdGetsItsSettingsStored() throws Exception {
        ActivityController<MainActivity> main = dsp.startConnected();
        String id = "5A44000000060001014D";
        String stored = "";
        for (int i = 0; i < 50 && stored.isEmpty(); i++) {
            Thread.sleep(100);
            FakeDsp.idle();
            stored = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getString("DEV_DATA_" + id, "");
        }
        assertTrue(stored.contains(id));
        assertNotNull(model(main).getDevServerObj().getValue());
        assertEquals(id, model(main).getDevServerObj().getValue().getResult().getDataKey());
    }

    @Test
    public void theDeviceTypeComesFromTheBroadcastData() {
        ActivityController<MainActivity> main = dsp.startConnected(Convert.hexStringToBytes("5A44000000050000"));
        main.get().findViewById(R.id.ctv_tab_loudness).performClick();
        assertEquals(3, ((ViewPager2) main.get().findViewById(R.id.vp_content)).getCurrentItem());
    }
}
