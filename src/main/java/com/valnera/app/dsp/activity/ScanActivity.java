/*
 * Lists nearby BLE devices and lets the user connect to one or disconnect it. onCreate binds
 * BleService. Once it is bound, the activity sets the list click handler, registers a Bluetooth
 * on/off receiver and observes the service's scanner, scanning and connect-state LiveData, then
 * starts a scan. Scans and connects go through startScanDevice and connectBle, which pass the
 * service's status to checkBleNeed to prompt for Bluetooth, location or permissions.
 * PermissionRepository LiveData reports grants back so the scan or the saved connection is
 * retried, and a connection made by tapping a device closes the screen.
 */
package com.valnera.app.dsp.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.adapter.DeviceItemRAdapter;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.BleService;
import com.valnera.bt.ConnectStateLiveData;
import com.valnera.bt.DeviceItem;
import com.valnera.bt.DeviceRecord;
import com.valnera.bt.ScannerLiveData;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.permission.PermissionActivity;
import com.valnera.permission.PermissionItem;
import com.valnera.permission.PermissionRepository;
import com.valnera.update.AskUpdateActivity;

import org.litepal.LitePal;

/**
 * mCrashApplication, used below, is inherited from the superclass.
 */
public class ScanActivity extends CrashBaseActivity {

    private TextView bt_scan;
    private ProgressBar bar_prompt;

    private BleService mBleService;
    private DeviceItemRAdapter mDeviceItemRAdapter;
    private BaseViewModel mBaseViewModel;

    private PermissionRepository mPermissionRepository;

    /**
     * Set when the user taps a list item and never cleared; the connect-state observer closes the
     * activity on a connected state only after that.
     */
    private boolean clickCon = false;
    /**
     * Mirrors whether the latest connect-state update was 2 (connected); onKeyDown lets the back
     * key close the screen only while it is true.
     */
    private boolean isCon = false;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the service is bound, or after it disconnected, do nothing.
            if (v.getId() ==  R.id.bt_scan && mBleService != null) {
                // The scanning value can be null before the service posts one; Boolean.TRUE.equals
                // treats null as not scanning, so the tap starts a scan.
                if (Boolean.TRUE.equals(mBleService.getScanningLiveData().getValue())) {
                    mBleService.stopScanDevice();
                } else {
                    // Clears the list before a new scan so only devices found by this scan are
                    // shown.
                    mDeviceItemRAdapter.clear();
                    startScanDevice();
                }
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stored before anything else, because the click handler, initCallbackReceiver and
            // startScanDevice all use mBleService.
            mBleService = ((BleService.BleBinder) service).getService();
            // Set here rather than in onCreate because the handler calls mBleService directly.
            mDeviceItemRAdapter.setOnItemClickListener((view, position) -> {
                clickCon = true;
                final DeviceItem deviceItem = mDeviceItemRAdapter.getItem(position);

                // State 2: connected, 1: connecting, 0: disconnected
                if (deviceItem.mState == 2) {
                    // A connected device is disconnected, its broadcast data cleared and auto
                    // connect turned off; the row is marked disconnected at once without waiting
                    // for the service.
                    mBleService.disconnectBle(deviceItem.mAddress);
                    mCrashApplication.setBleBroData("");
                    mBaseViewModel.setAutoConnect(false);
                    deviceItem.mState = 0;
                    mDeviceItemRAdapter.notifyItemChanged(position);
                } else {
                    // The previously saved address is disconnected before setBleAddress replaces
                    // it; reversing these steps would disconnect the newly chosen device. The
                    // address and manufacturer data kept in the view model are what the permission
                    // observer reconnects with.
                    mBleService.stopScanDevice();
                    mBleService.disconnectBle(mBaseViewModel.getBleAddress());
                    deviceItem.mState = 1;
                    mDeviceItemRAdapter.notifyItemChanged(position);
                    mBaseViewModel.setBleAddress(deviceItem.mAddress);
                    mBaseViewModel.setManufactureData(deviceItem.mManufactureData);
                    mCrashApplication.setBleBroData(deviceItem.BroadcastInfo);
                    connectBle(deviceItem.mAddress, deviceItem.mName, deviceItem.mManufactureData);
                }
            });

            bt_scan.setOnClickListener(mOnClickListener);

            // Must follow the assignment of mBleService, since initCallbackReceiver observes the
            // service's LiveData.
            initCallbackReceiver();

            // Passes its result to checkBleNeed(), so missing prerequisites are prompted.
            startScanDevice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch still lets mBleService be cleared.
            try {
                unregisterReceiver(mBluetoothStateReceiver);
                // Nulled so onDestroy does not unregister it a second time.
                mBluetoothStateReceiver = null;
                mBleService.getScannerLiveData().removeObservers(ScanActivity.this);
                mBleService.getScanningLiveData().removeObservers(ScanActivity.this);
                mBleService.getConnectStateLiveData().removeObservers(ScanActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From here clicks and scan or connect requests do nothing until the service is bound
            // again.
            mBleService = null;
        }
    };

    private BroadcastReceiver mBluetoothStateReceiver;

    /**
     * Requires mBleService to be set. The receiver and observers stay active until
     * onServiceDisconnected or onDestroy.
     */
    private void initCallbackReceiver() {
        mBluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra defaults to STATE_OFF and so takes the disconnect branch.
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    String address = mBaseViewModel.getBleAddress();
                    // Only STATE_ON restarts the scan; off, turning off and turning on all
                    // disconnect the saved device if the service reports it connected.
                    if (BluetoothAdapter.STATE_ON == btState) {
                        startScanDevice();
                    } else if (mBleService != null && mBleService.checkConnected(address)){
                        mBleService.disconnectBle(address);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On API 33 and up the receiver is registered as not exported; the system Bluetooth
        // broadcast still reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBluetoothStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBluetoothStateReceiver, intentFilter);
        }
        mBleService.getScannerLiveData().observe(this, new Observer<ScannerLiveData>() {
            @Override
            public void onChanged(ScannerLiveData scannerLiveData) {
                // A device update is built with an empty name and the service's state; if name or
                // manufacturer data is empty, the LitePal DeviceRecord saved for that address
                // fills both.
                if (scannerLiveData.getBluetoothDevice() != null) {
                    DeviceItem deviceItem = new DeviceItem(scannerLiveData.getBluetoothDevice(), "", scannerLiveData.getState());
                    if (TextUtils.isEmpty(deviceItem.mName) || TextUtils.isEmpty(deviceItem.mManufactureData)) {
                        DeviceRecord deviceRecord = LitePal.where("address = ?", deviceItem.mAddress).findFirst(DeviceRecord.class);
                        if (deviceRecord != null) {
                            deviceItem.mName = deviceRecord.name;
                            deviceItem.mManufactureData = deviceRecord.manufacture_data;
                        }
                    }
                    // Devices still without a name are left out of the list.
                    if (!TextUtils.isEmpty(deviceItem.mName)) {
                        mDeviceItemRAdapter.updateItem(deviceItem);
                    }
                } else if (scannerLiveData.getScanResult() != null) {
                    ScanResult scanResult = scannerLiveData.getScanResult();

                    // Advertisement results use the advertised name, state 0 and the raw record
                    // bytes, plus the RSSI from the result; unnamed advertisers are skipped.
                    String deviceName = scanResult.getScanRecord().getDeviceName();
                    DeviceItem deviceItem = new DeviceItem(scanResult.getDevice(), deviceName, 0, scanResult.getScanRecord().getBytes());
                    deviceItem.mRssi = scanResult.getRssi();

                    if (!TextUtils.isEmpty(deviceItem.mName)) {
                        mDeviceItemRAdapter.updateItem(deviceItem);
                    }
                }
            }
        });
        mBleService.getScanningLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean scanning) {
                // The spinner and the button label follow the scanning flag; the same button
                // starts or stops a scan in mOnClickListener.
                if (scanning) {
                    bar_prompt.setVisibility(View.VISIBLE);
                    bt_scan.setText(R.string.stop_scan);
                } else {
                    bar_prompt.setVisibility(View.GONE);
                    bt_scan.setText(R.string.scan_device);
                }
            }
        });
        mBleService.getConnectStateLiveData().observe(this, new Observer<ConnectStateLiveData>() {
            @Override
            public void onChanged(ConnectStateLiveData connectStateLiveData) {
                // The row with that address takes the new state; a connection made after a tap
                // closes the screen.
                mDeviceItemRAdapter.updateItem(connectStateLiveData.getAddress(), connectStateLiveData.getState());
                if (connectStateLiveData.getState() == 2 && clickCon) {
                    finish();
                }
                isCon = connectStateLiveData.getState() == 2;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan);

        // Sets the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RecyclerView rv_device = findViewById(R.id.rv_device);
        rv_device.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mDeviceItemRAdapter = new DeviceItemRAdapter();
        rv_device.setAdapter(mDeviceItemRAdapter);

        bar_prompt = findViewById(R.id.bar_prompt);
        bar_prompt.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_h), PorterDuff.Mode.SRC_IN);

        bt_scan = findViewById(R.id.bt_scan);
        // Set early so the button responds; taps are ignored until the service is bound.
        bt_scan.setOnClickListener(mOnClickListener);

        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);

        mPermissionRepository = PermissionRepository.getInstance();

        // True opens the permission screen; false means location service is available, so the scan
        // is retried if the service is bound.
        mPermissionRepository.getLocationServiceNeedListData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean needed) {

                if (needed) {
                    Intent permissionIntent = new Intent(ScanActivity.this, PermissionActivity.class);
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(permissionIntent);
                } else {
                    if (mBleService != null) {
                        ScanActivity.this.startScanDevice();
                    }
                }
            }
        });
        mPermissionRepository.getOpenPermissionLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String permission) {
                // On API 31 and up, a grant of any Bluetooth permission either rescans, when no
                // address or manufacturer data is saved, or reconnects to the saved device with an
                // empty name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission) || Manifest.permission.BLUETOOTH_SCAN.equals(permission) || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission)) {
                        String address = mBaseViewModel.getBleAddress();
                        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(mBaseViewModel.getManufactureData())) {
                            startScanDevice();
                        } else {
                            connectBle(address, "", mBaseViewModel.getManufactureData());
                        }
                    }
                }
                // A fine-location grant on any API level restarts the scan.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    startScanDevice();
                }
            }
        });

        // The package restricts the intent to this app; BIND_AUTO_CREATE starts the service if
        // needed, and onServiceConnected does the rest of the setup.
        Intent intent = new Intent(ScanActivity.this, BleService.class);
        intent.setPackage(getPackageName());
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles what the BLE service reports as missing: Bluetooth enabled, location service or permissions.
     */
    private void checkBleNeed(int state) {
        // Status values matching none of the four constants do nothing.
        if (BleService.BLE_NEED_BLUETOOTH_ENABLE == state) {
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (BleService.BLE_NEED_LOCATION_SERVICE == state) {
            // postValue delivers on the main thread later; the observer in onCreate then opens
            // PermissionActivity.
            mPermissionRepository.getLocationServiceNeedListData().postValue(true);
        } else if (BleService.BLE_NEED_BLUETOOTH_PERMISSION == state) {
            PermissionItem permissionItem = new PermissionItem(new String[]{
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE
            });
            permissionItem.setPermissionId(this);
            // Each permission status queues a PermissionItem in the repository before opening
            // PermissionActivity.
            mPermissionRepository.addPermissionItem(permissionItem);

            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(permissionIntent);
        } else if (BleService.BLE_NEED_LOCATION_PERMISSION == state) {
            PermissionItem permissionItem = new PermissionItem(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
            permissionItem.setPermissionId(this);
            mPermissionRepository.addPermissionItem(permissionItem);

            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(permissionIntent);
        }
    }

    /**
     * Does nothing while unbound; passes OrderSet.mManufactureDataArray to the service's scan.
     */
    public void startScanDevice() {
        if (mBleService != null) {
            int state = mBleService.startScanDevice(OrderSet.mManufactureDataArray);
            checkBleNeed(state);
        }
    }

    /**
     * Does nothing while unbound; the status is handled like a scan status, so missing
     * prerequisites open the same prompts.
     */
    public void connectBle(String address, String name, String manufactureData) {
        if (mBleService != null) {
            int state = mBleService.connectBle(address, name, manufactureData);
            checkBleNeed(state);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether by back key or after connecting, uses the fade-out animation.
        this.overridePendingTransition(R.anim.fade_out, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AskUpdateActivity is reopened if isExist reports it; otherwise PermissionActivity is
        // reopened if it does. SINGLE_TOP avoids stacking another copy when one is already on top.
        if (mCrashApplication.isExist(AskUpdateActivity.class)) {
            Intent updateAppIntent = new Intent(this, AskUpdateActivity.class);
            updateAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(updateAppIntent);
        } else if (mCrashApplication.isExist(PermissionActivity.class)) {
            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(permissionIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered once the service is bound and stays until it disconnects.
        if (mBluetoothStateReceiver != null) {
            unregisterReceiver(mBluetoothStateReceiver);
        }
        // onServiceDisconnected is not called on unbind, so the receiver check above is what
        // unregisters it here; LiveData observers are removed with the lifecycle.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is always consumed and closes the screen only while a device is
        // connected; repeated presses and other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isCon) {
                finish();
            }
            return true;
        }
        return false;
    }

    private void initView() {
    }
}
