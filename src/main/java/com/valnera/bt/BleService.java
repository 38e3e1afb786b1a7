package com.valnera.bt;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.valnera.app.dsp.BackDataCallBack;

import org.litepal.LitePal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service that scans for, connects and talks to the DSP over Bluetooth LE. Everything runs on
 * the main thread: GATT callbacks are handed over to it, and GATT operations go through one queue,
 * since Android runs only one at a time.
 */
public class BleService extends Service {
    /** Results of startScanDevice and connectBle; 0 means started. */
    public static final int BLE_NEED_BLUETOOTH_ENABLE = 1;
    public static final int BLE_NEED_LOCATION_SERVICE = 2;
    public static final int BLE_NEED_BLUETOOTH_PERMISSION = 3;
    public static final int BLE_NEED_LOCATION_PERMISSION = 4;

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_PERIOD = 20000;
    /** A GATT operation whose callback never comes stops holding the queue after this. */
    private static final long OP_TIMEOUT = 3000;

    public class BleBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private interface GattOp {
        /** Starts the operation; false when it could not start (its callback will not come). */
        boolean start();
    }

    private final BleBinder mBinder = new BleBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mAdapter;
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /** Connection state by address: 1 connecting, 2 connected; absent when disconnected. */
    private final Map<String, Integer> mStates = new HashMap<>();
    private final ArrayDeque<GattOp> mOps = new ArrayDeque<>();
    private boolean mOpRunning = false;
    private String[] mPrefixes = new String[0];
    private BackDataCallBack mBackDataCallBack;

    private final ScannerLiveData mScannerLiveData = new ScannerLiveData();
    private final MutableLiveData<Boolean> mScanningLiveData = new MutableLiveData<>(false);
    private final ConnectStateLiveData mConnectStateLiveData = new ConnectStateLiveData();
    private final DiscoveryServiceLiveData mDiscoveryServiceLiveData = new DiscoveryServiceLiveData();
    private final NoticeCharacteristicLiveData mNoticeCharacteristicLiveData = new NoticeCharacteristicLiveData();

    private final Runnable mOpTimeout = this::nextOp;
    private final Runnable mScanTimeout = this::stopScanDevice;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null) return;
            String data = new DeviceItem(result.getDevice(), "", 0, result.getScanRecord().getBytes()).mManufactureData;
            for (String prefix : mPrefixes) {
                if (data.startsWith(prefix)) {
                    mScannerLiveData.updateScanResult(result);
                    return;
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            mScanningLiveData.setValue(false);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> onConnectionState(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                String address = gatt.getDevice().getAddress();
                if (mGatts.get(address) == gatt) {
                    mDiscoveryServiceLiveData.update(address, status == BluetoothGatt.GATT_SUCCESS);
                }
                nextOp();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(BleService.this::nextOp);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(BleService.this::nextOp);
        }

        // Before API 33 the value sits in the characteristic and the next packet may replace it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notice(gatt, characteristic, characteristic.getValue().clone());
        }

        // From API 33 this one is called instead; not calling super keeps the packet from also
        // reaching the one above.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            notice(gatt, characteristic, value);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopScanDevice();
        for (String address : new ArrayList<>(mGatts.keySet())) {
            disconnectBle(address);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Scans for devices whose manufacturer data, as upper-case hex, starts with one of the
     * prefixes, and reports them on the ScannerLiveData. Connected devices are reported first,
     * with state 2, since they no longer advertise. A running scan is restarted.
     */
    public int startScanDevice(String[] prefixes) {
        int need = checkNeed(true);
        if (need != 0) return need;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) return BLE_NEED_BLUETOOTH_ENABLE;
        if (Boolean.TRUE.equals(mScanningLiveData.getValue())) scanner.stopScan(mScanCallback);
        mPrefixes = prefixes;
        for (Map.Entry<String, Integer> entry : mStates.entrySet()) {
            if (entry.getValue() == 2) {
                mScannerLiveData.updateDevice(mGatts.get(entry.getKey()).getDevice(), 2);
            }
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(null, settings, mScanCallback);
        mScanningLiveData.setValue(true);
        mHandler.removeCallbacks(mScanTimeout);
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        return 0;
    }

    public void stopScanDevice() {
        mHandler.removeCallbacks(mScanTimeout);
        if (!Boolean.TRUE.equals(mScanningLiveData.getValue())) return;
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(mScanCallback);
        mScanningLiveData.setValue(false);
    }

    public LiveData<Boolean> getScanningLiveData() {
        return mScanningLiveData;
    }

    /**
     * Saves the device record, then connects. States go to the ConnectStateLiveData: 1 now, 2 when
     * connected, 0 when the link fails or drops. A device already linked reports its state again.
     */
    public int connectBle(String address, String name, String manufactureData) {
        int need = checkNeed(false);
        if (need != 0) return need;
        saveRecord(address, name, manufactureData);
        Integer state = mStates.get(address);
        if (state != null) {
            mConnectStateLiveData.update(address, state);
            return 0;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        BluetoothGatt gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(this, false, mGattCallback);
        mGatts.put(address, gatt);
        mStates.put(address, 1);
        mConnectStateLiveData.update(address, 1);
        return 0;
    }

    /**
     * A known name or manufacture data is not replaced by an empty one.
     */
    private void saveRecord(String address, String name, String manufactureData) {
        DeviceRecord record = LitePal.where("address = ?", address).findFirst(DeviceRecord.class);
        if (record == null) {
            record = new DeviceRecord(address, name, manufactureData);
        } else {
            if (!TextUtils.isEmpty(name)) record.name = name;
            if (!TextUtils.isEmpty(manufactureData)) record.manufacture_data = manufactureData;
        }
        record.save();
    }

    public boolean checkConnected(String address) {
        Integer state = mStates.get(address);
        return state != null && state == 2;
    }

    public void disconnectBle(String address) {
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt == null) return;
        mStates.remove(address);
        // close() drops the callback, so the disconnected state is reported here.
        gatt.disconnect();
        gatt.close();
        mConnectStateLiveData.update(address, 0);
    }

    public void disconnectOther(String keep) {
        for (String address : new ArrayList<>(mGatts.keySet())) {
            if (!address.equals(keep)) disconnectBle(address);
        }
    }

    /**
     * Queued; the DiscoveryServiceLiveData reports the result.
     */
    public void discoverServices(String address) {
        BluetoothGatt gatt = connectedGatt(address);
        if (gatt == null) return;
        enqueue(() -> mGatts.get(address) == gatt && gatt.discoverServices());
    }

    /**
     * Switches notifications on or off here and queues the write of the characteristic's client
     * configuration descriptor. False when the device is not connected or the characteristic
     * cannot notify.
     */
    public boolean setCharacteristicNotification(String address, UUID service, UUID characteristic, boolean enable) {
        BluetoothGatt gatt = connectedGatt(address);
        BluetoothGattCharacteristic ch = characteristic(gatt, service, characteristic);
        if (ch == null || ch.getDescriptor(CLIENT_CONFIG) == null || !gatt.setCharacteristicNotification(ch, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        enqueue(() -> {
            if (mGatts.get(address) != gatt) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
            }
            descriptor.setValue(value);
            return gatt.writeDescriptor(descriptor);
        });
        return true;
    }

    /**
     * Queues the write of a copy of value (callers patch shared command arrays in place) and
     * returns 0, or -1 when the device is not connected or has no such characteristic.
     */
    public int writeCharacteristic(String address, UUID service, UUID characteristic, byte[] value) {
        BluetoothGatt gatt = connectedGatt(address);
        BluetoothGattCharacteristic ch = characteristic(gatt, service, characteristic);
        if (ch == null || value == null) return -1;
        byte[] bytes = value.clone();
        int type = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        enqueue(() -> {
            if (mGatts.get(address) != gatt) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return gatt.writeCharacteristic(ch, bytes, type) == BluetoothStatusCodes.SUCCESS;
            }
            ch.setWriteType(type);
            ch.setValue(bytes);
            return gatt.writeCharacteristic(ch);
        });
        return 0;
    }

    /**
     * One slot; each screen that needs the device's packets puts its own callback here.
     */
    public void setmBackDataCallBack(BackDataCallBack callBack) {
        this.mBackDataCallBack = callBack;
    }

    public ScannerLiveData getScannerLiveData() {
        return mScannerLiveData;
    }

    public ConnectStateLiveData getConnectStateLiveData() {
        return mConnectStateLiveData;
    }

    public DiscoveryServiceLiveData getDiscoveryServiceLiveData() {
        return mDiscoveryServiceLiveData;
    }

    public NoticeCharacteristicLiveData getNoticeCharacteristicLiveData() {
        return mNoticeCharacteristicLiveData;
    }

    /**
     * Each packet goes, in order, to the callback. The LiveData gets it too only while no observer
     * is active (or no callback is set): MainActivity observes it and also sets the callback, so
     * while it is started it would parse a packet twice. Stopped behind a screen that took the
     * callback, it gets the latest packet when it starts again.
     */
    private void notice(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        mHandler.post(() -> {
            String address = gatt.getDevice().getAddress();
            BackDataCallBack callBack = mBackDataCallBack;
            if (callBack != null) callBack.receviceData(address, characteristic, value);
            if (callBack == null || !mNoticeCharacteristicLiveData.hasActiveObservers()) {
                mNoticeCharacteristicLiveData.update(address, characteristic, value);
            }
        });
    }

    private void onConnectionState(BluetoothGatt gatt, int status, int newState) {
        String address = gatt.getDevice().getAddress();
        if (mGatts.get(address) != gatt) return; // closed already
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            mStates.put(address, 2);
            mConnectStateLiveData.update(address, 2);
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            mGatts.remove(address);
            mStates.remove(address);
            gatt.close();
            mConnectStateLiveData.update(address, 0);
        }
    }

    private void enqueue(GattOp op) {
        mOps.add(op);
        if (!mOpRunning) nextOp();
    }

    /**
     * Runs when the running operation finished or timed out: starts the next one that starts.
     */
    private void nextOp() {
        mHandler.removeCallbacks(mOpTimeout);
        mOpRunning = false;
        GattOp op;
        while ((op = mOps.poll()) != null) {
            if (op.start()) {
                mOpRunning = true;
                mHandler.postDelayed(mOpTimeout, OP_TIMEOUT);
                return;
            }
        }
    }

    private BluetoothGatt connectedGatt(String address) {
        return checkConnected(address) ? mGatts.get(address) : null;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /**
     * What a scan (scan = true) or a connection still needs, or 0. A scan needs location too:
     * the manifest does not declare that scan results are never used for location.
     */
    private int checkNeed(boolean scan) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (!granted(Manifest.permission.BLUETOOTH_CONNECT)
                || scan && !granted(Manifest.permission.BLUETOOTH_SCAN))) {
            return BLE_NEED_BLUETOOTH_PERMISSION;
        }
        if (scan && !granted(Manifest.permission.ACCESS_FINE_LOCATION)) return BLE_NEED_LOCATION_PERMISSION;
        if (mAdapter == null || !mAdapter.isEnabled()) return BLE_NEED_BLUETOOTH_ENABLE;
        if (scan && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !locationEnabled()) return BLE_NEED_LOCATION_SERVICE;
        return 0;
    }

    private boolean granted(String permission) {
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean locationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
