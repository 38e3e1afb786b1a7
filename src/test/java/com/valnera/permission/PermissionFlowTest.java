/*
 * Tests the permission queue, the screen that asks for its items, and two dialogs. Most tests
 * start the app through FakeDsp and tap the scan button with Bluetooth permissions, location
 * permission or the location service missing. They then follow the PermissionActivity that opens:
 * what it asks for, what happens on grant, deny, the allow button and cancel, and whether the scan
 * starts. The helpers over and back replay the phone's lifecycle order between the scan screen and
 * a screen on top of it, to check which screens are started again when the scan screen resumes.
 * The PermissionRepository singleton is reset through reflection and the screen list is cleared
 * before and after each test, because both outlive a single test in the same JVM. The last test
 * covers the web view dialog and the location opt-out checkbox kept in PermissionSp.
 */
package com.valnera.permission;

import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import com.valnera.update.AskUpdateActivity;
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
    /**
     * The three runtime Bluetooth permissions, in the order the screen must request them;
     * assertArrayEquals compares them in order.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so a fresh fake is installed per test.
     */
    private final FakeDsp dsp = FakeDsp.install();
    /**
     * Set only by startApp, so scanning aside, tapScan, over and back only work after startApp has
     * run.
     */
    private ActivityController<ScanActivity> scan;

    /** The repository and the list of open screens are process-wide; each test is a new process. */
    @Before
    @After
    public void freshProcess() throws Exception {
        // Setting the static field to null makes the next getInstance build an empty repository,
        // so a queue left by one test never reaches the next.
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

    /**
     * A scan counts as running while the fake adapter's LE scanner holds at least one registered
     * callback.
     */
    private boolean scanning() {
        return !shadowOf(dsp.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /** Taps the scan button, which needs what is missing, and starts the permission screen it opens. */
    private ActivityController<PermissionActivity> tapScan() {
        tap(scan.get().findViewById(R.id.bt_scan));
        Intent intent = started(PermissionActivity.class);
        assertNotNull(intent);
        // Robolectric only records the start, so the permission screen is built from that intent
        // here.
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        // Work the screen posted while starting runs now, so callers can check the screen right
        // away.
        FakeDsp.idle();
        return screen;
    }

    @Test
    public void aQueuedBluetoothRequestIsAskedAndItsGrantReachesMainAndScanScreens() {
        // With all three denied, the scan button has something to ask for.
        shadowOf(app).denyPermissions(BLUETOOTH);
        startApp();
        assertFalse(scanning());
        ActivityController<PermissionActivity> screen = tapScan();
        assertEquals(app.getString(R.string.function_bluetooth), text(screen.get().findViewById(R.id.tv_function)));
        // Robolectric records the request instead of showing the system dialog, and the test
        // answers it below.
        PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        assertArrayEquals(BLUETOOTH, request.requestedPermissions);

        // The grant is also set in the shadow, so any later permission check agrees with the
        // result passed to the callback.
        shadowOf(app).grantPermissions(BLUETOOTH);
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        FakeDsp.idle();

        assertTrue(screen.get().isFinishing());
        // A granted item leaves the queue, which is empty here.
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
        // Pausing and resuming stands for the system dialog closing; resuming must not send the
        // request again.
        screen.pause().resume(); // the system's request dialog closed
        FakeDsp.idle();

        assertFalse(screen.get().isFinishing());
        assertSame(request, shadowOf(screen.get()).getLastRequestedPermission()); // not asked again by itself
        assertEquals(1, PermissionRepository.getInstance().getPermissionItemList().size());
        assertFalse(scanning());
        // With a rationale allowed, the system still lets the app ask, so the allow button
        // requests the same three permissions again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH[0], true);
        screen.get().findViewById(R.id.bt_allow).performClick();
        assertNotSame(request, shadowOf(screen.get()).getLastRequestedPermission());
        assertArrayEquals(BLUETOOTH, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BLUETOOTH[0], false); // "don't ask again"
        screen.get().findViewById(R.id.bt_allow).performClick();
        // With no rationale after a denial, the allow button opens the app's details page in
        // settings instead.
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
        // For the location service, allow opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Stopping and then restarting mirrors a trip to the settings app and back; the screen
        // re-checks the service on the way back.
        screen.pause().stop();
        shadowOf(location).setLocationEnabled(true); // the user turned it on in the settings
        screen.restart().resume();
        FakeDsp.idle();
        // The repository's need flag drops to false once the service is on.
        assertEquals(Boolean.FALSE, PermissionRepository.getInstance().getLocationServiceNeedListData().getValue());
        assertTrue(screen.get().isFinishing());
        assertTrue(scanning());
    }

    /** Opens over the scan screen, in the phone's order, the screen of the class the app last asked for. */
    private <T extends Activity> ActivityController<T> over(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        // The order is the one Android uses when a screen opens on top: the old screen pauses, the
        // new one resumes, then the old one stops.
        scan.pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        scan.stop();
        FakeDsp.idle();
        return screen;
    }

    /** The phone's order as the screen over the scan screen goes: it pauses, the scan screen comes back, it stops. */
    private void back(ActivityController<?> screen, boolean destroyed) {
        // The result is dropped; the call comes first so later started() checks cover only what
        // follows the screen leaving.
        started(null);
        screen.pause();
        scan.restart().resume();
        screen.stop();
        // A finished screen is destroyed; passing false keeps it alive, as if it were still in the
        // back stack.
        if (destroyed) screen.destroy();
        FakeDsp.idle();
    }

    /**
     * new int[n] is all zeros, which is PERMISSION_GRANTED, so every permission is reported as
     * granted.
     */
    private static void grant(ActivityController<PermissionActivity> screen, String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The screen must have asked for exactly these permissions, in this order.
        assertArrayEquals(permissions, request.requestedPermissions);
        screen.get().onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
        FakeDsp.idle();
    }

    @Test
    public void afterAllowTheScanScreenScansAndNoFinishedPermissionScreenComesBack() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        // Location is denied too, so after Bluetooth the scan needs one more permission and opens
        // a second screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        tap(scan.get().findViewById(R.id.bt_scan));
        ActivityController<PermissionActivity> screen = over(PermissionActivity.class, started(PermissionActivity.class));
        grant(screen, BLUETOOTH);
        assertTrue(screen.get().isFinishing());
        back(screen, true);
        Intent next = started(PermissionActivity.class); // the scan now asks for location
        // The flags are compared with equals, so the intent carries CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        screen = over(PermissionActivity.class, next);
        assertEquals(app.getString(R.string.function_location), text(screen.get().findViewById(R.id.tv_function)));
        grant(screen, Manifest.permission.ACCESS_FINE_LOCATION);
        back(screen, true);
        // With both granted, nothing reopens a permission screen and the scan runs.
        assertNull(started(PermissionActivity.class));
        assertTrue(scanning());
    }

    @Test
    public void afterDenyAndCancelNothingReopensButAPermissionScreenStillOpenComesBack() {
        shadowOf(app).denyPermissions(BLUETOOTH);
        startApp();
        tap(scan.get().findViewById(R.id.bt_scan));
        ActivityController<PermissionActivity> screen = over(PermissionActivity.class, started(PermissionActivity.class));
        PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for all three.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        screen.pause().resume();
        back(screen, false); // still open: it comes back to the front
        // A permission screen that is still open is brought back with SINGLE_TOP only, so the
        // existing instance is reused.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started(PermissionActivity.class).getFlags());
        scan.pause();
        screen.restart().resume();
        scan.stop();
        // Cancel gives up the request: after it the scan screen starts nothing and no scan runs.
        tap(screen.get().findViewById(R.id.bt_cancel));
        back(screen, true);
        assertNull(started(null));
        assertFalse(scanning());
    }

    @Test
    public void theUpdateScreenComesBackWhileOpenAndNotOnceClosedOrUpdated() {
        startApp();
        // The same check runs once for each button that closes the update screen: it comes back
        // while open, and not once closed.
        for (int button : new int[]{R.id.bt_cancel, R.id.bt_update}) {
            ActivityController<AskUpdateActivity> screen = over(AskUpdateActivity.class,
                    new Intent(app, AskUpdateActivity.class).putExtra("SHOW_UPDATE", true));
            back(screen, false);
            assertNotNull(started(AskUpdateActivity.class));
            scan.pause();
            screen.restart().resume();
            scan.stop();
            tap(screen.get().findViewById(button));
            back(screen, true);
            assertNull(started(AskUpdateActivity.class));
        }
    }

    @Test
    public void webViewDialogLoadsTheUrlAndAllowLocationDialogStoresTheCheckbox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewDialog web = new WebViewDialog(activity);
        web.show();
        web.setUrl("http://127.0.0.1/privacy.html");
        // The web view is taken as the container's first child, and its shadow shows what was
        // loaded.
        SoloWebView page = (SoloWebView) ((FrameLayout) web.findViewById(R.id.fl_webViewContainer)).getChildAt(0);
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(page).getLastLoadedUrl());
        // Back must both hide the dialog and destroy the web view.
        web.findViewById(R.id.uiv_back).performClick();
        FakeDsp.idle();
        assertFalse(web.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());

        // It starts as true, so the later assertFalse proves the listener was called with false.
        boolean[] allowed = {true};
        AllowLocationDialog dialog = new AllowLocationDialog(activity);
        dialog.setOnConfirmListener(allow -> allowed[0] = allow);
        dialog.show();
        CheckBox noLocation = dialog.findViewById(R.id.cb_no_use_location);
        assertFalse(noLocation.isChecked());
        // The tick is stored in PermissionSp at once, before confirm is pressed.
        noLocation.performClick();
        assertFalse(PermissionSp.getInstance(app).getAllowLocation());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertFalse(allowed[0]);
        assertFalse(dialog.isShowing());
        // A new dialog reads the stored choice, so its box starts ticked.
        AllowLocationDialog again = new AllowLocationDialog(activity);
        again.show();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_no_use_location)).isChecked());
    }
}
