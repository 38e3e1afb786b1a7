package com.valnera.permission;

import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.bt.FakeDsp;
import com.valnera.crash.CrashApplication;
import com.valnera.widget.SoloWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.lang.reflect.Field;

/** Job 2 (permission requests and the location service) and job 6 (web view and location dialogs). */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeDsp dsp = FakeDsp.install();
    private ActivityController<ScanActivity> scan;

    /** The repository and the list of open screens are process-wide; each test is a new process. */
    @Before
    @After
    public void freshProcess() throws Exception {
        Field instance = PermissionRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((CrashApplication) app).clearAllActivity();
    }

    /** The app started as after the first run; the scan screen MainActivity opens is shown. */
    private void startApp() {
        dsp.startMain();
        scan = FakeDsp.startScan();
    }

    private boolean scanning() {
        return !shadowOf(dsp.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /** Taps the scan button, which needs what is missing, and starts the permission screen it opens. */
    private ActivityController<PermissionActivity> tapScan() {
        tap(scan.get().findViewById(R.id.bt_scan));
        Intent intent = started(PermissionActivity.class);
        assertNotNull(intent);
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        FakeDsp.idle();
        return screen;
    }

    @Test
    public void aQueuedBluetoothRequestIsAskedAndItsGrantReachesMainAndScanScreens() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        startApp();
        assertFalse(scanning());
        ActivityController<PermissionActivity> screen = tapScan();
        assertEquals(app.getString(R.string.function_bluetooth), text(screen.get().findViewById(R.id.tv_function)));
        PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        assertArrayEquals(BLUETOOTH, request.requestedPermissions);

        shadowOf(app).grantPermissions(BLUETOOTH);
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        FakeDsp.idle();

        assertTrue(screen.get().isFinishing());
        assertTrue(PermissionRepository.getInstance().getPermissionItemList().isEmpty());
        assertTrue(scanning()); // ScanActivity's observer started the scan
        assertNotNull(started(ScanActivity.class)); // MainActivity's observer opened the scan screen (no device saved)
    }

    @Test
    public void aDeniedRequestStaysQueuedAndIsAskedAgainOnlyByTheButton() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        startApp();
        ActivityController<PermissionActivity> screen = tapScan();
        PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen.pause().resume(); // the system's request dialog closed
        FakeDsp.idle();

        assertFalse(screen.get().isFinishing());
        assertSame(request, shadowOf(screen.get()).getLastRequestedPermission()); // not asked again by itself
        assertEquals(1, PermissionRepository.getInstance().getPermissionItemList().size());
        assertFalse(scanning());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH[0], true);
        screen.get().findViewById(R.id.bt_allow).performClick();
        assertNotSame(request, shadowOf(screen.get()).getLastRequestedPermission());
        assertArrayEquals(BLUETOOTH, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH[0], false); // "don't ask again"
        screen.get().findViewById(R.id.bt_allow).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theLocationServiceIsAskedForAndOnceOnTheScanRuns() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        startApp();
        ActivityController<PermissionActivity> screen = tapScan();
        assertFalse(scanning());
        assertEquals(app.getString(R.string.location_service_needed), text(screen.get().findViewById(R.id.tv_function)));
        screen.get().findViewById(R.id.bt_allow).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        screen.pause().stop();
        shadowOf(location).setLocationEnabled(true); // the user turned it on in the settings
        screen.restart().resume();
        FakeDsp.idle();
        assertEquals(Boolean.FALSE, PermissionRepository.getInstance().getLocationServiceNeedListData().getValue());
        assertTrue(screen.get().isFinishing());
        assertTrue(scanning());
    }

    @Test
    public void webViewDialogLoadsTheUrlAndAllowLocationDialogStoresTheCheckbox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDialog web = new WebViewDialog(activity);
        web.show();
        web.setUrl("http://127.0.0.1/privacy.html");
        SoloWebView page = (SoloWebView) ((FrameLayout) web.findViewById(R.id.fl_webViewContainer)).getChildAt(0);
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.uiv_back).performClick();
        FakeDsp.idle();
        assertFalse(web.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());

        boolean[] allowed = {true};
        AllowLocationDialog dialog = new AllowLocationDialog(activity);
        dialog.setOnConfirmListener(allow -> allowed[0] = allow);
        dialog.show();
        CheckBox noLocation = dialog.findViewById(R.id.cb_no_use_location);
        assertFalse(noLocation.isChecked());
        noLocation.performClick();
        assertFalse(PermissionSp.getInstance(app).getAllowLocation());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(allowed[0]);
        assertFalse(dialog.isShowing());
        AllowLocationDialog again = new AllowLocationDialog(activity);
        again.show();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_no_use_location)).isChecked());
    }
}
