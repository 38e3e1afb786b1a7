/*
 * Hosts the main DSP screen and keeps a BLE link to the saved device through a bound BleService.
 * Once the agreement check passes, isAgree builds the view model, permission observers and
 * MainFragment, then binds the service. onServiceConnected wires the state, discovery and
 * notification observers and may auto-connect to the saved address. Connection events from the
 * service's LiveData lead to notification setup and a delayed synchronize write, received packets
 * are forwarded to MainFragment, and the fragment's writes come back through writeData. Each time
 * the window gains focus, device configuration is refreshed from a server on a background thread,
 * keyed by an id taken from the advertisement data.
 */
package com.valnera.app.dsp;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lihang.ShadowLayout;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.app.dsp.dsp.ScannerDevItem;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.app.dsp.fragment.CarAudioModel;
import com.valnera.app.dsp.fragment.IMain;
import com.valnera.app.dsp.fragment.MainFragment;
import com.valnera.bt.A2dpReceiver;
import com.valnera.bt.BleService;
import com.valnera.bt.ConnectStateLiveData;
import com.valnera.bt.Convert;
import com.valnera.bt.DiscoveryServiceLiveData;
import com.valnera.bt.NoticeCharacteristicLiveData;
import com.valnera.bt.ScannerLiveData;
import com.valnera.database.entity.ServerResult;
import com.valnera.permission.PermissionActivity;
import com.valnera.permission.PermissionHelper;
import com.valnera.permission.PermissionItem;
import com.valnera.permission.PermissionRepository;
import com.valnera.update.UpdateActivity;
import com.valnera.util.DevCheckDataUtil;
import com.valnera.util.NetUtil;
import com.valnera.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import net.center.blurview.ShapeBlurView;

/**
 * Implements IMain so MainFragment can write to the device and check its connection through this
 * activity.
 */
public class MainActivity extends UpdateActivity implements IMain {

    private MainFragment mMainFragment;
    /**
     * Bound to the main looper, so runnables posted here, the loading timeout and the resume sync,
     * run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mBluetoothStateReceiver;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. writeData and
     * checkAddress call it without a null check, so they need the service bound.
     */
    private BleService mBleService;//服务
    /**
     * Created in initPermission before the service is bound. An empty connect address on it is
     * what triggers the A2DP reminder.
     */
    private A2dpReceiver mA2dpReceiver = null;

    /**
     * Given to the service in onServiceConnected and again on every focus gain. Its work is posted
     * with runOnUiThread because it touches views and starts activities.
     */
    BackDataCallBack mDataCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address, BluetoothGattCharacteristic ch, byte[] value) {
            final String addr = address;
            // Packets with no characteristic or no address are dropped before anything is posted.
            if (ch==null || TextUtils.isEmpty(addr)) {
                return;
            }

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any received packet counts as a response, so the loading panel is hidden
                    // first.
                    MainActivity.this.stopLoading();
                    Log.d("MainActivity","receviceData: "+Convert.bytesToHexString(value).toUpperCase());
                    mMainFragment.notice(addr, null, value);
                    try {
                        // The value is rendered as uppercase hex and compared by prefix with
                        // OrderSet.notice_bt. The reminder fires only when no A2DP device is
                        // connected and this window has focus. Exceptions from the check are
                        // printed and swallowed, after the fragment has already been notified.
                        if (Convert.bytesToHexString(value).toUpperCase().startsWith(OrderSet.notice_bt)) {// 返回到前台，发出蓝牙A2DP连接提醒。
                            if (TextUtils.isEmpty(mA2dpReceiver.getConnectAddress()) &&mHasFocus) {
                                final Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                ToastUtils.show(R.string.please_connect_a2dp);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    };
    private ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a BleService.BleBinder. The service instance is cached for all
            // later calls.
            mBleService = ((BleService.BleBinder)service).getService();
            mBleService.setmBackDataCallBack(mDataCallBack);
            mBaseViewModel.setNoticeCharacteristicLiveData(mBleService.getNoticeCharacteristicLiveData());

            // Must run after mBleService is assigned, because it registers observers on the
            // service's LiveData.
            initBleCallbackReceiver();
            // The scan screen is opened on every service connect. After that, a saved address with
            // auto-connect enabled is reconnected, with an empty uuid and the saved manufacturer
            // data as the group argument.
            showScanActivity();
            String mac = mBaseViewModel.getBleAddress();
            if (!TextUtils.isEmpty(mac) && mBaseViewModel.getAutoConnect()) {
                connectBle(mac,"",mBaseViewModel.getManufactureData());
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // unregisterReceiver throws for a receiver that is not registered. The catch lets the
            // method still clear mBleService.
            try {
                unregisterReceiver(mBluetoothStateReceiver);
                mBleService.getConnectStateLiveData().removeObservers(MainActivity.this);
                mBleService.getDiscoveryServiceLiveData().removeObservers(MainActivity.this);
                mBleService.getNoticeCharacteristicLiveData().removeObservers(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so code guarded by null checks stops using the lost service.
            mBleService = null;
        }
    };


    /**
     * Registers the adapter-state receiver and the LiveData observers on the service. The
     * observers are bound to this activity's lifecycle, so LiveData removes them when the activity
     * is destroyed.
     */
    private void initBleCallbackReceiver() {
        mBluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra is read as STATE_OFF.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    String addr = mBaseViewModel.getBleAddress();
                    // Any state other than STATE_ON, including STATE_TURNING_OFF, disconnects the
                    // saved device if the service reports it connected.
                    if (BluetoothAdapter.STATE_ON != blueState) {
                        if (mBleService != null && mBleService.checkConnected(addr)) {
                            mBleService.disconnectBle(addr);// 手机蓝牙不处于开启状态时断开当前连接
                        }
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From Android 13 the export flag can be passed. System broadcasts such as
        // ACTION_STATE_CHANGED still reach a not-exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBluetoothStateReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBluetoothStateReceiver, filter);
        }

        // Only events for the saved address are handled. Events for other addresses, or with no
        // address, are ignored.
        mBleService.getConnectStateLiveData().observe(this, new Observer<ConnectStateLiveData>() {
            @Override
            public void onChanged(ConnectStateLiveData state) {
                String address = state.getAddress();
                if (!TextUtils.isEmpty(address) && address.equals(mBaseViewModel.getBleAddress())) {
                    // State 0 is handled as a lost link: the loading panel is shown, the power-off
                    // mode is posted, the scan screen opens and a not-connected toast appears.
                    if (state.getState()== 0) {
                        showLoading();
                        mBaseViewModel.getModeListData().postValue(CarAudioModel.MODE_POWER_OFF);
                        showScanActivity();
                        ToastUtils.show(R.string.bluetooth_not_connected);
                    } else if (state.getState()== 2) {
                        ScannerLiveData scannerLiveData = mBleService.getScannerLiveData();
                        // The last scan result is replayed to the fragment only if it belongs to
                        // this address.
                        if (scannerLiveData.getScanResult()!=null && scannerLiveData.getScanResult().getDevice().getAddress().equals(address)) {
                            byte[] data = scannerLiveData.getScanResult().getScanRecord().getBytes();// 由于扫描到连接中间有一段时间，因此需要将该包补上。
                            mMainFragment.notice(address, null,data);
                        }
                        mBleService.disconnectOther(state.getAddress());// 否则会有交叉多连接
                        // Service discovery starts only after the other links are dropped. Its
                        // result arrives through the discovery observers below.
                        mBleService.discoverServices(state.getAddress());
                    }
                }
            }
        });
        // When discovery for the saved address succeeds, notifications are enabled on FFF1 of
        // service FFF0. If that call returns true, a synchronize command is written to FFF1 two
        // seconds later.
        mBleService.getDiscoveryServiceLiveData().observe(this, new Observer<DiscoveryServiceLiveData>() {
            @Override
            public void onChanged(DiscoveryServiceLiveData discovery) {
                if (discovery.getAddress().equals(mBaseViewModel.getBleAddress()) && discovery.getDiscoveryService()) {
                    if (mBleService.setCharacteristicNotification(discovery.getAddress(), OrderSet.FFF0, OrderSet.FFF1, true)) {
                        // Looper.myLooper() is the main looper here because LiveData delivers to
                        // observers on the main thread.
                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                            public void run() {
                                mBleService.writeCharacteristic(discovery.getAddress(), OrderSet.FFF0, OrderSet.FFF1, OrderSet.write_synchronize);
                            }
                        }, 2000);
                    }
                }
            }
        });

        // Starts empty each time the service connects. findDev searches this list.
        mScaDevList = new ArrayList<ScannerDevItem>();
        mBleService.getScannerLiveData().observe(this, new Observer<ScannerLiveData>() {
            @Override
            public void onChanged(ScannerLiveData scannerLiveData) {
            }
        });
        // A second observer on the same discovery LiveData. It enables notifications on FFF2_NOTIC
        // and, on success, also schedules the synchronize write to FFF1. One successful discovery
        // can therefore lead to two such writes two seconds later.
        mBleService.getDiscoveryServiceLiveData().observe(this, new Observer<DiscoveryServiceLiveData>() {
            @Override
            public void onChanged(DiscoveryServiceLiveData discovery) {
                if (discovery.getAddress().equals(mBaseViewModel.getBleAddress()) && discovery.getDiscoveryService()) {
                    if (mBleService.setCharacteristicNotification(discovery.getAddress(), OrderSet.FFF0, OrderSet.FFF2_NOTIC, true)) {
                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                            public void run() {
                                mBleService.writeCharacteristic(discovery.getAddress(), OrderSet.FFF0, OrderSet.FFF1, OrderSet.write_synchronize);
                            }
                        }, 2000);
                    }
                }
            }
        });


        // Handles packets delivered through LiveData, already on the main thread, the same way as
        // mDataCallBack but without hiding the loading panel. Null notices and notices without an
        // address are skipped.
        mBleService.getNoticeCharacteristicLiveData().observe(this, new Observer<NoticeCharacteristicLiveData>() {
            @Override
            public void onChanged(NoticeCharacteristicLiveData notice) {
                if (notice == null || TextUtils.isEmpty(notice.getAddress())) {
                    return;
                }
                mMainFragment.notice(notice.getAddress(), null, notice.mValue);
                try {
                    // The A2DP reminder uses the same hex-prefix test and focus condition as in
                    // mDataCallBack.
                    if (Convert.bytesToHexString(notice.mValue).toUpperCase().startsWith(OrderSet.notice_bt)) {// 返回到前台，发出蓝牙A2DP连接提醒。
                        if (TextUtils.isEmpty(mA2dpReceiver.getConnectAddress()) &&mHasFocus) {
                            final Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            ToastUtils.show(R.string.please_connect_a2dp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBleService.getScannerLiveData().observe(this, new Observer<ScannerLiveData>() {
            @Override
            public void onChanged(ScannerLiveData scannerLiveData) {
            }
        });

    }

    private List<ScannerDevItem> mScaDevList;
    /**
     * Linear search by MAC using equals, so letter case must match. A null or empty list returns
     * false.
     */
    private boolean findDev(String addr) {
        if (mScaDevList!=null && mScaDevList.size()>0) {
            for (ScannerDevItem item : mScaDevList) {
                if (item.getMac().equals(addr)) {
                    return true;
                }
            }
        }
        return false;
    }

    private BaseViewModel mBaseViewModel ;

    private PermissionRepository mPermissionRepository;

    /**
     * Sets up A2DP monitoring and binds BleService. It is the last step of isAgree, so
     * mA2dpReceiver, mBaseViewModel and mMainFragment exist before any service callback uses them.
     */
    private void initPermission() {
        mA2dpReceiver = new A2dpReceiver(this);
        // Only the connecting, connected and failed A2DP events give feedback, each as a toast.
        mA2dpReceiver.setA2dpListener(new A2dpReceiver.A2dpListener() {
            @Override public void onDeviceFound(BluetoothDevice device) {
            }
            @Override public void onDeviceNone(BluetoothDevice device) {
            }
            @Override public void onDeviceBonded(BluetoothDevice device) {
            }
            @Override public void onDeviceConnecting(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connecting);
            }
            @Override public void onDeviceDisconnected(BluetoothDevice device) {
            }
            @Override public void onDeviceConnected(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connected);
            }
            @Override public void onDeviceConnectFail(BluetoothDevice device) {
                ToastUtils.show(R.string.device_a2dp_connect_fail);
            }
            @Override public void onA2dpPlayingStateChange(boolean isPlaying) {
            }
        });
        mA2dpReceiver.registerReceiver();
        Intent ble = new Intent(this, BleService.class);// 蓝牙服务
        ble.setPackage(getPackageName());
        // The intent is explicit and limited to this package. BIND_AUTO_CREATE creates the service
        // if needed, and onServiceConnected follows asynchronously.
        bindService(ble, mBleServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Turns the result code of BleService.connectBle into the action the user must take. A code
     * that matches none of the four constants does nothing.
     */
    private void checkBleNeed(int state) {
        if (BleService.BLE_NEED_BLUETOOTH_ENABLE == state) {
            // Asks the system to switch Bluetooth on.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (BleService.BLE_NEED_LOCATION_SERVICE == state) {
            // Posting true makes the observer registered in isAgree open PermissionActivity.
            mPermissionRepository.getLocationServiceNeedListData().postValue(true);
        } else if (BleService.BLE_NEED_BLUETOOTH_PERMISSION == state) {
            // 跳转到权限申请界面
            String[] permission = new String[]{android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,//扫描和连接蓝牙
                    android.Manifest.permission.BLUETOOTH_ADVERTISE,// 开启发现行为
            };
            // The item is queued in the shared repository before PermissionActivity is started.
            // The open-permission observer in isAgree reacts to the permissions the repository
            // reports.
            PermissionItem item = new PermissionItem(permission);
            item.setPermissionId(this);
            mPermissionRepository.addPermissionItem(item);
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (BleService.BLE_NEED_LOCATION_PERMISSION == state) {
            // 跳转到权限申请界面
            String[] permission = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
            // Same queue-then-launch sequence as the Bluetooth branch, for fine location only.
            PermissionItem item = new PermissionItem(permission);
            item.setPermissionId(this);
            mPermissionRepository.addPermissionItem(item);
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void isAgree() {
        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);
        // Only logs the received configuration. The data itself is stored by getServerSetData and
        // compareServerVersion.
        mBaseViewModel.getDevServerObj().observe(this, new Observer<ServerResult>() {
            @Override
            public void onChanged(ServerResult serverResult) {
                if (serverResult != null) {
                    Log.d("HYT", "开始处理机器配置数据."+"客户ID"+serverResult.getResult().getDataKey());
                }
            }
        });



        mPermissionRepository = PermissionRepository.getInstance();
        mPermissionRepository.getLocationServiceNeedListData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // True means location services must be enabled. False reopens scanning, but only
                // once the service is bound.
                if (aBoolean) {// 位置需要开启服务
                    Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (mBleService != null) {
                    showScanActivity();
                }
            }
        });

        mPermissionRepository.getOpenPermissionLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String permission) {
                // On Android 12 and later, an INTERNET report starts the update check. Any of the
                // three Bluetooth permissions opens scanning when no device address or
                // manufacturer data has been saved yet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (Manifest.permission.INTERNET.equals(permission)) {
                        checkUpdate();
                    }
                    if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission)
                            || Manifest.permission.BLUETOOTH_SCAN.equals(permission)
                            || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission)) {
                        if (TextUtils.isEmpty(mBaseViewModel.getBleAddress())
                                || TextUtils.isEmpty(mBaseViewModel.getManufactureData())) {
                            showScanActivity();
                        }
                    }
                }
                // A fine-location report opens scanning on every Android version.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    showScanActivity();
                }
            }
        });
        // On Android 12 and later, the update check waits for INTERNET. If that permission is
        // missing, PermissionActivity is launched and checkUpdate runs later from the observer
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permission = new String[]{Manifest.permission.INTERNET};// 申请：访问网络权限
            if (!PermissionHelper.checkPermission(this,permission[0])) {
                PermissionItem item = new PermissionItem(permission);
                item.setPermissionId(this);
                mPermissionRepository.addPermissionItem(item);
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {// 安卓S 有权限了再检测升级
                checkUpdate();
            }
        } else {
            checkUpdate();
        }

        blur_view = findViewById(R.id.blur_view);
        ll_state = findViewById(R.id.ll_state);
        pv_prompt = findViewById(R.id.pv_prompt);
        // The progress indicator starts as soon as the views are bound.
        pv_prompt.start();
        bt_close = findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing while the progress is visible also turns auto-connect off, so later
                // service connects and focus gains skip the reconnect and the connection check.
                // The panel is hidden with GONE either way.
                if (pv_prompt.getVisibility() == View.VISIBLE) {
                    mBaseViewModel.setAutoConnect(false);// 需要单独设置为手动连接状态
                    pv_prompt.stop();
                }
                ll_state.setVisibility(View.GONE);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mMainFragment = new MainFragment();
        // The fragment is added into fl_content rather than replacing it, and is put on the back
        // stack. commitAllowingStateLoss avoids the exception a plain commit throws after the
        // state is saved.
        transaction.add(R.id.fl_content, mMainFragment, "MainFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        // Binding comes last, after the fragment and view model exist.
        initPermission();
    }

    /**
     * Read by the A2DP reminder so it fires only while this window is in front.
     */
    private boolean mHasFocus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first onResume after creation skip the resume sync.
        isFirstOpen = true;

        setContentView(R.layout.activity_main);
        this.initView();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Devices without BLE support or without a BluetoothManager get a toast and the activity
        // is finished.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||  bluetoothManager == null) {
            ToastUtils.show(R.string.app_needs_bluetooth_ble_support);
            finish();
        }
        if (checkAgree()) {
            isAgree();
        }
    }

    /**
     * Decides whether device configuration must be fetched. Only non-empty broadcast data that
     * DevCheckDataUtil marks as needing server data goes on.
     */
    private void handleServerData(String broadData) {
        if (broadData == null || broadData.isEmpty() || !DevCheckDataUtil.isDevNeedGetServerData(broadData)) {
            return;
        }
        // 提取id
        String idValue = DevCheckDataUtil.getDevSimpleId(broadData);
        Log.d("HYT","需要请求服务器："+idValue);
        // Cached JSON is looked up by device id. If it is present, its version is compared with
        // the server's; otherwise a fresh fetch starts.
        String localServerData = mBaseViewModel.getDevServerDataSP(idValue);
        // 用localServerData 获取版本号
        if (!localServerData.isEmpty()) {
            Log.d("HYT","本地有数据，比对服务器");
            ServerResult result = new Gson().fromJson(localServerData,  ServerResult.class);
            String version = result.getResult().getVersion();
            compareServerVersion(version,idValue);
        } else {
            Log.d("HYT","本地没有数据。请求服务器");
            getServerSetData(idValue);
        }
    }
    /**
     * Fetches configuration on a new background thread after a 200 ms pause. Only a parsed
     * response with code 200 is stored and posted to the view model; anything else is dropped
     * without notice.
     */
    private void getServerSetData(String idValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200); // 休眠 200 毫秒
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                String json = NetUtil.sendGetRequest(NetUtil.serverDataUrl+ idValue);
                Gson gson = new Gson();
                ServerResult serverResult = gson.fromJson(json, ServerResult.class); // json => java
                if (serverResult != null && serverResult.getCode()==200) {
                    Log.d("HYT","服务器获取数据成功，保存");
                    mBaseViewModel.setDevServerData(json,idValue);
                    mBaseViewModel.setDevServerObj(serverResult);
                }
            }
        }).start();
    }
    /**
     * Same fetch, after a 2 s pause. Whether or not the server version equals the cached one, the
     * fetched JSON replaces the cached copy and is posted; the branches differ only in the log
     * line.
     */
    private void compareServerVersion(String version,String idValue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000); // 休眠 2 秒
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                String json = NetUtil.sendGetRequest(NetUtil.serverDataUrl+ idValue);
                Gson gson = new Gson();
                ServerResult serverResult = gson.fromJson(json, ServerResult.class); // json => java
                if (serverResult != null && serverResult.getCode()==200) {
                    if (version.equals(serverResult.getResult().getVersion())) {
                        Log.d("HYT","版本一致，不更新");
                        mBaseViewModel.setDevServerData(json,idValue);
                        mBaseViewModel.setDevServerObj(serverResult);
                    } else {
                        Log.d("HYT","版本不一致，更新");
                        mBaseViewModel.setDevServerData(json,idValue);
                        mBaseViewModel.setDevServerObj(serverResult);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        if (hasFocus) {
            blur_view.setVisibility(View.GONE);
            if (mBleService != null) {
                mBleService.setmBackDataCallBack(mDataCallBack);
            }
            if (mBleService!=null && mBaseViewModel.getAutoConnect()) {
                String bleAddr = mBaseViewModel.getBleAddress();
                if (!TextUtils.isEmpty(bleAddr)) {
                    // Only the connection check is made; its boolean result is not used here.
                    mBleService.checkConnected(bleAddr);
                }
            }
            // 查询广播数据
            String broadData = mCrashApplication.getBleBroData();
            // After a restart only the manufacturer data saved at connection is known.
            if (TextUtils.isEmpty(broadData)) {
                broadData = mBaseViewModel.getManufactureData();
            }
            // Runs on every focus gain, so a device that needs server data triggers a new request
            // each time.
            handleServerData(broadData);
            // 数据不为空的时候，菜单行才显示
            if (broadData != null && !broadData.isEmpty()) {
                mMainFragment.noticeMenuShow(broadData);
            }

        } else {
            blur_view.setVisibility(View.VISIBLE);
        }
    }

    private ShapeBlurView blur_view;
    private ShadowLayout ll_state;
    private ProgressView pv_prompt;
    private TextView bt_close;
    @Override
    public void onDestroy() {
        try {
            // The service is bound from initPermission on, connected or not. Before that
            // mA2dpReceiver is null and the try block covers unbinding what was never bound.
            unbindService(mBleServiceConnection);
            // Set only once isAgree reached initPermission. Any active A2DP connection is
            // disconnected on the way out.
            if (mA2dpReceiver != null) {
                unregisterReceiver(mA2dpReceiver);
                if (!TextUtils.isEmpty(mA2dpReceiver.getConnectAddress())) {
                    mA2dpReceiver.disconnect(mA2dpReceiver.getConnectAddress());
                }
            }
            // Registered once the service connected. One that onServiceDisconnected unregistered
            // already throws here, last in the try block.
            if (mBluetoothStateReceiver != null) {
                unregisterReceiver(mBluetoothStateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // back键不退出activity
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed and moves the task to the background. Repeats and
        // all other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            moveTaskToBack(true);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts ScanActivity with FLAG_ACTIVITY_NEW_TASK. Callers here use it on service connect,
     * lost connection, failed writes and some permission reports.
     */
    private void showScanActivity() {
        Intent intent = new Intent(MainActivity.this, ScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Does nothing until the service is bound. Otherwise the service's result code decides,
     * through checkBleNeed, whether Bluetooth, location or permissions must be requested.
     */
    public void connectBle(String mac, String uuid,String group) {
        if (mBleService != null) {
            int state = mBleService.connectBle(mac, uuid,group);
            checkBleNeed(state);
        }
    }
    @Override
    public boolean writeData(byte[] value) {
        // Writes go to FFF1 of service FFF0 at the saved address, and only a return code of 0
        // counts as success. When not connected, the scan screen opens, a toast is shown and false
        // is returned.
        if (mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
            int state = mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, value);
            return state==0;
        } else {
            showScanActivity();
            ToastUtils.show(R.string.bluetooth_not_connected);
        }
        return false;
    }
    @Override
    public boolean checkAddress(String address) {
        // Returns true when the service reports this address connected. Otherwise it sends the
        // user to scanning with a toast.
        if (!mBleService.checkConnected(address)) {
            showScanActivity();
            ToastUtils.show(R.string.bluetooth_not_connected);
            return false;
        }
        return true;
    }

    /**
     * True from onCreate until the first onResume completes.
     */
    private boolean isFirstOpen = false;
    public void showLoading() {
        ll_state.setVisibility(View.VISIBLE);
        pv_prompt.start();
    }
    /**
     * Shows the panel, then hides it again after 1000 ms on the main looper.
     */
    public void showLoadingShort() {
        showLoading();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                }
            }, 1000);
        }
    }

    public void stopLoading() {
        // INVISIBLE keeps the panel's layout space, unlike the GONE used by the close button.
        ll_state.setVisibility(View.INVISIBLE);
        pv_prompt.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each later return to the foreground posts a check 500 ms ahead. If the saved device is
        // still connected, the synchronize command is sent through writeData. The try covers only
        // the scheduling; the runnable runs later, outside it.
        if (!isFirstOpen){
            try{
                // 切换到前台：已连接时发送同步命令
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (mBleService != null && mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
                            writeData(OrderSet.write_synchronize);
                        }
                    }
                },500);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        isFirstOpen = false;
    }

    private void initView(){
    }

}
