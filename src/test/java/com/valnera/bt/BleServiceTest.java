/*
 * Exercises BleService directly against FakeDsp, with no screen involved. It covers scan filtering
 * by manufacturer prefix, the result codes for missing permissions or switched-off services,
 * connection state reporting, the one-at-a-time queue of GATT operations, packet delivery to the
 * callback and LiveData, and the saved device record. connected() runs the full connect, accept
 * and discover sequence and returns the newest BluetoothGatt. The tests then inspect that object
 * through Robolectric's shadow.
 */
package com.valnera.bt;

import static com.valnera.bt.FakeDsp.ADDRESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.location.LocationManager;

import com.valnera.app.dsp.BackDataCallBack;
import com.valnera.app.dsp.OrderSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * The same prefix list the app scans with.
     */
    private static final String[] PREFIXES = OrderSet.mManufactureDataArray;
    private final FakeDsp dsp = FakeDsp.install();
    private final BleService ble = dsp.service();

    /**
     * Connect, accept on the device side, discover, then idle so the discovery callbacks run. The
     * last gatt in the list is the one this call made, since every connect adds one.
     */
    private BluetoothGatt connected() {
        ble.connectBle(ADDRESS, FakeDsp.NAME, "");
        dsp.connect(ADDRESS);
        ble.discoverServices(ADDRESS);
        FakeDsp.idle();
        List<BluetoothGatt> gatts = shadowOf(dsp.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private static byte[] cccValue(BluetoothGatt gatt, UUID ch) {
        // The client configuration descriptor value the app writes to switch notifications on; it
        // stays null until written.
        return gatt.getService(OrderSet.FFF0).getCharacteristic(ch).getDescriptor(FakeDsp.CLIENT_CONFIG).getValue();
    }

    /** Stopping the scan: ScanFlowTest. */
    @Test
    public void scanKeepsOnlyAdvertsStartingWithAKnownManufacturerPrefix() {
        List<String> seen = new ArrayList<>();
        ble.getScannerLiveData().observeForever(s -> seen.add(s.getScanResult().getDevice().getAddress()));
        assertEquals(0, ble.startScanDevice(PREFIXES));
        assertTrue(ble.getScanningLiveData().getValue());
        dsp.advertise("00:00:00:00:00:01", "A", FakeDsp.DATA); // the 12-character entry
        dsp.advertise("00:00:00:00:00:02", "B", Convert.hexStringToBytes("5A44000000030000AB"));
        dsp.advertise("00:00:00:00:00:03", "C", Convert.hexStringToBytes("5A44000000070000"));
        dsp.advertise("00:00:00:00:00:04", "D", Convert.hexStringToBytes("00005A44000000030000"));
        // B's extra trailing byte does not stop it. C shares its leading bytes with A and B but is
        // rejected, and D carries 5A44 only after the start, so it is rejected too.
        assertEquals(Arrays.asList("00:00:00:00:00:01", "00:00:00:00:00:02"), seen);
    }

    @Test
    public void missingPrerequisitesGiveTheirCodesAndStartNothing() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each prerequisite is taken away alone and granted again before the next, so each code is
        // tied to one cause. connectBle is checked for the connect permission and the adapter
        // only.
        app.denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(BleService.BLE_NEED_BLUETOOTH_PERMISSION, ble.startScanDevice(PREFIXES));
        assertEquals(BleService.BLE_NEED_BLUETOOTH_PERMISSION, ble.connectBle(ADDRESS, "", ""));
        app.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        app.denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals(BleService.BLE_NEED_BLUETOOTH_PERMISSION, ble.startScanDevice(PREFIXES));
        app.grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(BleService.BLE_NEED_LOCATION_PERMISSION, ble.startScanDevice(PREFIXES));
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        assertEquals(BleService.BLE_NEED_LOCATION_SERVICE, ble.startScanDevice(PREFIXES));
        shadowOf(dsp.adapter()).setEnabled(false);
        assertEquals(BleService.BLE_NEED_BLUETOOTH_ENABLE, ble.startScanDevice(PREFIXES));
        assertEquals(BleService.BLE_NEED_BLUETOOTH_ENABLE, ble.connectBle(ADDRESS, "", ""));

        // None of the failed calls started a scan or created a gatt.
        assertFalse(ble.getScanningLiveData().getValue());
        assertTrue(shadowOf(dsp.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().isEmpty());
    }

    @Test
    public void connectionStatesReachTheLiveDataAndDisconnectsClose() {
        List<Integer> states = new ArrayList<>();
        ble.getConnectStateLiveData().observeForever(s -> states.add(s.getState()));
        // A write before any connection returns -1.
        assertEquals(-1, ble.writeCharacteristic(ADDRESS, OrderSet.FFF0, OrderSet.FFF1, OrderSet.write_synchronize));
        List<Boolean> discovered = new ArrayList<>();
        ble.getDiscoveryServiceLiveData().observeForever(d -> discovered.add(d.getDiscoveryService()));

        BluetoothGatt gatt = connected();
        // The states 1 then 2 arrive as the link comes up, and discovery is reported once, as
        // true.
        assertEquals(Arrays.asList(1, 2), states);
        assertTrue(ble.checkConnected(ADDRESS));
        assertEquals(Arrays.asList(true), discovered);

        dsp.dropLink();
        // A drop from the device's side reports 0 and closes the gatt.
        assertEquals(Arrays.asList(1, 2, 0), states);
        assertFalse(ble.checkConnected(ADDRESS));
        assertTrue(shadowOf(gatt).isClosed());

        gatt = connected();
        // ADDRESS is not the address passed here, so its link is dropped and its gatt closed.
        ble.disconnectOther("00:00:00:00:00:09");
        FakeDsp.idle();
        assertEquals(0, (int) states.get(states.size() - 1));
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(ble.checkConnected(ADDRESS));
    }

    @Test
    public void gattOperationsRunOneAtATimeWithTheBytesOfTheirCall() {
        BluetoothGatt gatt = connected();
        assertTrue(ble.setCharacteristicNotification(ADDRESS, OrderSet.FFF0, OrderSet.FFF1, true));
        assertTrue(ble.setCharacteristicNotification(ADDRESS, OrderSet.FFF0, OrderSet.FFF2_NOTIC, true));
        byte[] command = {0x04, 0x03, 0x10};
        assertEquals(0, ble.writeCharacteristic(ADDRESS, OrderSet.FFF0, OrderSet.FFF1, command));
        command[2] = 0x20; // callers patch shared command arrays after sending them
        assertEquals(0, ble.writeCharacteristic(ADDRESS, OrderSet.FFF0, OrderSet.FFF1, command));

        // Only the first operation runs until its callback has come.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccValue(gatt, OrderSet.FFF1));
        // FFF2's descriptor write and both FFF1 writes wait for the first descriptor callback,
        // which only runs on idle.
        assertNull(cccValue(gatt, OrderSet.FFF2_NOTIC));
        assertNull(dsp.last());

        FakeDsp.idle();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccValue(gatt, OrderSet.FFF2_NOTIC));
        // The queued write kept the bytes it was called with: 10 and then 20, not 20 twice.
        assertEquals(Arrays.asList("040310", "040320"), dsp.writes());
    }

    @Test
    public void eachPacketReachesTheCallbackAndTheLiveDataOnlyWhileNoScreenWatchesIt() {
        BluetoothGatt gatt = connected();
        ble.setCharacteristicNotification(ADDRESS, OrderSet.FFF0, OrderSet.FFF2_NOTIC, true);
        FakeDsp.idle();
        List<String> called = new ArrayList<>();
        ble.setmBackDataCallBack(new BackDataCallBack() {
            @Override
            public void receviceData(String address, BluetoothGattCharacteristic ch, byte[] data) {
                called.add(address + " " + Convert.bytesToHexString(data).toUpperCase());
            }
        });
        dsp.reply("04031E");
        dsp.reply("04031F");
        assertEquals(Arrays.asList(ADDRESS + " 04031E", ADDRESS + " 04031F"), called);
        // mValue holds the latest packet even though nothing observes the LiveData yet.
        assertArrayEquals(new byte[]{0x04, 0x03, 0x1F}, ble.getNoticeCharacteristicLiveData().mValue);

        List<String> watched = new ArrayList<>();
        ble.getNoticeCharacteristicLiveData().observeForever(n -> watched.add(Convert.bytesToHexString(n.mValue)));
        // observeForever hands over the current value at once; the clear drops it, so only new
        // packets count.
        watched.clear();
        dsp.reply("040320");
        assertEquals(3, called.size());
        // With a callback set, the callback gets the packet but the observer gets nothing.
        assertTrue(watched.isEmpty());

        // With the callback removed, the LiveData delivers again.
        ble.setmBackDataCallBack(null);
        dsp.reply("040321");
        assertEquals(Arrays.asList("040321"), watched);

        // Two packets in a row before the main thread runs.
        BluetoothGattCharacteristic ch = gatt.getService(OrderSet.FFF0).getCharacteristic(OrderSet.FFF2_NOTIC);
        // Two packets arrive before the main looper runs, and neither is lost: both reach the
        // observer in order.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, Convert.hexStringToBytes("040322"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, Convert.hexStringToBytes("040323"));
        FakeDsp.idle();
        assertEquals(Arrays.asList("040321", "040322", "040323"), watched);
    }

    @Test
    public void connectingSavesTheDeviceRecordKeepingAKnownName() {
        assertEquals(0, ble.connectBle(ADDRESS, FakeDsp.NAME, "5A44000000060001014D"));
        ble.disconnectBle(ADDRESS);
        // The second connect passes an empty name and data. The saved name and data are kept, and
        // no second record is added.
        assertEquals(0, ble.connectBle(ADDRESS, "", ""));
        DeviceRecord record = LitePal.where("address = ?", ADDRESS).findFirst(DeviceRecord.class);
        assertEquals(FakeDsp.NAME, record.name);
        assertEquals("5A44000000060001014D", record.manufacture_data);
        assertEquals(1, LitePal.findAll(DeviceRecord.class).size());
    }
}
