package com.valnera.bt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.crash.CrashApplication;
import com.valnera.update.UpdateSp;
import com.valnera.util.NetUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import settingsserver.SettingsServer;

/**
 * Shared test fixture. Plays the phone (Robolectric's Bluetooth shadows: BLE present and on,
 * permissions granted, location on, BleService created as the OS would and answering the app's
 * bindService; the settings server stand-in on 127.0.0.1), the DSP device (adverts, accepting the
 * GATT link with service FFF0, notifications on FFF2, recording what the app writes to FFF1) and
 * the user's hands and eyes (taps, touches, texts, the screens the app starts).
 * Every call that reaches the app runs the main looper afterwards.
 */
public final class FakeDsp {
    public static final String ADDRESS = "A4:C1:38:00:D5:01";
    public static final String NAME = "DSP-01";
    /** Manufacturer data of a type-6 device whose id DevCheckDataUtil sends to the settings server. */
    public static final byte[] DATA = Convert.hexStringToBytes("5A44000000060001014D");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static int serverPort;

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter;
    private final BleService service;
    private final List<String> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattService gattService;

    private FakeDsp() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        if (serverPort == 0) {
            serverPort = SettingsServer.start(0, Paths.get("stubs/settingsserver/records")).getAddress().getPort();
        }
        NetUtil.serverDataUrl = SettingsServer.url(serverPort) + "?dataKey=";
        ((CrashApplication) app).setBleBroData(""); // a new process holds nothing in memory
        service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
    }

    /** A phone with the app installed and its BleService ready to be bound (a fresh process). */
    public static FakeDsp install() {
        try {
            return new FakeDsp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service the app's activities bind. */
    public BleService service() {
        return service;
    }

    public BluetoothAdapter adapter() {
        return adapter;
    }

    /** One advertisement (flags, name if not null, manufacturer data) heard by the scans running now. */
    public void advertise(String address, String name, byte[] manufacturerData) {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.writeBytes(new byte[]{2, 0x01, 0x06});
        if (name != null) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            ad.write(n.length + 1);
            ad.write(0x09);
            ad.writeBytes(n);
        }
        ad.write(manufacturerData.length + 1);
        ad.write(0xFF);
        ad.writeBytes(manufacturerData);
        ScanRecord record = ScanRecord.parseFromBytes(Arrays.copyOf(ad.toByteArray(), 62));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record, -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
    }

    /** The device accepts the app's last GATT connection to it; its services can then be discovered. */
    public void connect(String address) {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        if (gatts.isEmpty()) throw new IllegalStateException("the app has not called connectGatt for " + address);
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        gattService = new BluetoothGattService(OrderSet.FFF0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{OrderSet.FFF1, OrderSet.FFF2_NOTIC}) {
            int properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | (uuid.equals(OrderSet.FFF1) ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(ch);
            shadow.allowCharacteristicNotification(ch);
        }
        shadow.addDiscoverableService(gattService);
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
        shadow.notifyConnection(address);
        idle();
    }

    /** A notification on FFF2 (hex); the app must have enabled it (client configuration descriptor). */
    public void reply(String hex) {
        BluetoothGattCharacteristic ch = gattService.getCharacteristic(OrderSet.FFF2_NOTIC);
        if (!shadowOf(gatt).isConnected()) throw new IllegalStateException("not connected");
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ch.getDescriptor(CLIENT_CONFIG).getValue())) {
            throw new IllegalStateException("the app has not enabled notifications on FFF2");
        }
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, Convert.hexStringToBytes(hex));
        idle();
    }

    /** What the app wrote to FFF1 since the last call, in order, as upper-case hex. */
    public List<String> writes() {
        List<String> w = new ArrayList<>(written);
        written.clear();
        return w;
    }

    /** The app's last write to FFF1 as upper-case hex, or null. */
    public String last() {
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }

    /** The device goes out of range: the link drops from its side. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
        idle();
    }

    /** The user turns Bluetooth off: the adapter goes off and the system broadcasts it. */
    public void bluetoothOff() {
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
    }

    /** startConnected(DATA). */
    public ActivityController<MainActivity> startConnected() {
        return startConnected(DATA);
    }

    /**
     * The app as a user leaves it after the first run: policy accepted, MainActivity started, the
     * scan screen it opens started, this device (ADDRESS, NAME, the given manufacturer data)
     * advertised and tapped there, the link accepted, the scan screen closed, MainActivity in focus
     * and 2 s run, so notifications are enabled and the synchronize command was sent.
     */
    public ActivityController<MainActivity> startConnected(byte[] manufacturerData) {
        ActivityController<MainActivity> main = startMain();
        ActivityController<ScanActivity> scan = startScan();
        advertise(ADDRESS, NAME, manufacturerData);
        tapRow(scan.get(), NAME);
        connect(ADDRESS);
        scan.pause().stop().destroy();
        main.windowFocusChanged(true);
        idleFor(2000);
        return main;
    }

    /** MainActivity started as after the first run (policy accepted). */
    public ActivityController<MainActivity> startMain() {
        UpdateSp.getInstance(app).setAgree(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** The scan screen the app last asked for (MainActivity does at start), started. */
    public static ActivityController<ScanActivity> startScan() {
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, started(ScanActivity.class)).setup();
        idle();
        return scan;
    }

    /** The last intent the app started for the class (any if null), or null; the others are dropped. */
    public static Intent started(Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (cls == null || i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /** Taps the view on the main screen and starts over it the screen of the class the tap opened. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<MainActivity> main, View view, Class<T> cls) {
        tap(view);
        Intent intent = started(cls);
        if (intent == null) throw new AssertionError("the tap did not open " + cls.getSimpleName());
        main.pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        main.stop();
        idle();
        return screen;
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static int level(View view) {
        return ((ImageView) view).getDrawable().getLevel();
    }

    /** Waits until the app has stored the settings the server stand-in holds for the device. */
    public void waitForServerSettings() throws InterruptedException {
        waitFor(() -> !app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("CU_DEV_DATA", "").isEmpty());
    }

    /** Waits (in real time, running the main looper) for what a worker thread brings in. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** The scan screen's rows: the name, then the state text when it shows ("DSP-01 Connected"). */
    public static List<String> rows(ScanActivity scan) {
        RecyclerView rv = laidOut(scan);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView state = rv.getChildAt(i).findViewById(R.id.ctv_state);
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.ctv_name)).getText()
                    + (state.getVisibility() == View.VISIBLE ? " " + state.getText() : ""));
        }
        return rows;
    }

    /** Taps the scan screen's row that shows the text. */
    public static void tapRow(ScanActivity scan, String text) {
        RecyclerView rv = laidOut(scan);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.ctv_name);
            if (text.contentEquals(name.getText())) {
                tap(rv.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static RecyclerView laidOut(ScanActivity scan) {
        RecyclerView rv = scan.findViewById(R.id.rv_device);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands each callback to the app's one and keeps a copy of every FFF1 write. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (ch.getUuid().equals(OrderSet.FFF1)) written.add(Convert.bytesToHexString(ch.getValue()).toUpperCase());
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(g, ch, value);
        }
    }
}
