/*
 * Tests three parts of the start flow, all driven through MainActivity in Robolectric. The first
 * test covers the first start: the policy dialog is shown, disagreeing finishes the screen,
 * agreeing opens the main fragment and the scan screen, and a later start skips the dialog. The
 * agreement is stored between starts within the test, and the test depends on that. The update
 * test serves a version record from a local SettingsServer and points NetUtil at it. It checks the
 * stored latest version, the update badge in the settings popup, the ask-update screen and the
 * store intent. The last test checks that each settings popup entry closes the popup and opens its
 * dialog or screen, with the instructions PDF chosen by the default locale.
 */
package com.valnera.update;

import static com.valnera.bt.FakeDsp.started;
import static com.valnera.bt.FakeDsp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;
import com.valnera.app.dsp.BuildConfig;
import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.app.dsp.dialog.SetupAlertDialog;
import com.valnera.bt.FakeDsp;
import com.valnera.util.NetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import settingsserver.SettingsServer;

/** Jobs 1, 3 and 4 of the start flow: agreement, update check, settings popup. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * This folder is the one SettingsServer serves from; the update test writes its version record
     * into it.
     */
    @Rule
    public TemporaryFolder records = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeDsp dsp = FakeDsp.install();

    /**
     * The main screen counts as open once a fragment tagged MainFragment has been added.
     */
    private static boolean mainScreenOpen(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentByTag("MainFragment") != null;
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Posted work runs before returning, so dialogs opened on start are already showing.
        FakeDsp.idle();
        return main;
    }

    private static SetupAlertDialog openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.uiv_setup).performClick();
        // The popup must be the dialog shown most recently, or the cast fails.
        SetupAlertDialog popup = (SetupAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void firstStartAsksAgreementDisagreeLeavesAgreeOpensMainAndLaterStartsGoStraightIn() {
        ActivityController<MainActivity> first = start();
        // No agreement is stored yet, so the first start shows the policy dialog.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals(app.getString(R.string.privacy_policy_content), text(policy.findViewById(android.R.id.message)));
        assertFalse(mainScreenOpen(first));
        // The negative button is disagree: the screen finishes with no main fragment and no scan
        // screen.
        policy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FakeDsp.idle();
        assertTrue(first.get().isFinishing());
        assertFalse(mainScreenOpen(first));
        assertNull(started(ScanActivity.class));
        // This one is destroyed before the next start, so only one MainActivity is alive at a
        // time.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start();
        policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeDsp.idle();
        assertFalse(policy.isShowing());
        // The main fragment is checked only after the window gains focus, as on a device once the
        // dialog is gone.
        second.windowFocusChanged(true);
        assertTrue(mainScreenOpen(second));
        assertNotNull(started(ScanActivity.class)); // BleService was bound
        second.pause().stop().destroy();

        // After the reset, a null latest dialog proves that the third start showed none.
        ShadowDialog.reset();
        ActivityController<MainActivity> third = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(mainScreenOpen(third));
    }

    @Test
    public void updateCheckStoresTheServersVersionAndOnlyANewerOneLeadsToTheStorePage() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = SettingsServer.start(0, records.getRoot().toPath());
        // The URL ends with the query name, and the served record's dataKey is the application id.
        NetUtil.serverDataUrl = SettingsServer.url(server.getAddress().getPort()) + "?dataKey=";
        try {
            // Compared part by part, 3 is below 23 and 24 is above it, while as plain text "1.3"
            // sorts after "1.23". The first pass would therefore catch a text comparison.
            for (String version : new String[]{"1.3", "1.24"}) { // 1.3 is older than 1.23, 1.24 newer
                // The record is rewritten on each pass, so the server returns this pass's version.
                Files.write(records.getRoot().toPath().resolve(BuildConfig.APPLICATION_ID + ".json"),
                        ("{\"dataKey\":\"" + BuildConfig.APPLICATION_ID + "\",\"version\":\"" + version + "\"}")
                                .getBytes(StandardCharsets.UTF_8));
                ActivityController<MainActivity> main = dsp.startMain();
                // The check finishes asynchronously, so the test waits until UpdateSp holds the
                // served version.
                FakeDsp.waitFor(() -> version.equals(UpdateSp.getInstance(app).getLatestVersion()));
                boolean newer = version.equals("1.24");

                SetupAlertDialog popup = openSettings(main);
                // The badge shows only for a newer version.
                assertEquals(newer ? View.VISIBLE : View.GONE, popup.findViewById(R.id.iv_update_notice).getVisibility());
                started(null);
                popup.findViewById(R.id.rl_version).performClick();
                assertFalse(popup.isShowing());
                Intent ask = started(AskUpdateActivity.class);
                // The default is the opposite of the expected value, so a missing extra fails the
                // check.
                assertEquals(newer, ask.getBooleanExtra("SHOW_UPDATE", !newer));

                ActivityController<AskUpdateActivity> screen = Robolectric.buildActivity(AskUpdateActivity.class, ask).setup();
                // The local version is the build's, 1.23, on both passes; the latest version shown
                // is the one served.
                assertEquals("1.23", text(screen.get().findViewById(R.id.tv_local_version)));
                assertEquals(version, text(screen.get().findViewById(R.id.tv_latest_version)));
                View update = screen.get().findViewById(R.id.bt_update);
                assertEquals(newer ? View.VISIBLE : View.GONE, update.getVisibility());
                if (newer) {
                    update.performClick();
                    Intent store = shadowOf(app).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, store.getAction());
                    // The store intent is a VIEW whose data carries the application id as its id
                    // query parameter.
                    assertEquals(BuildConfig.APPLICATION_ID, store.getData().getQueryParameter("id"));
                    assertTrue(screen.get().isFinishing());
                }
                screen.pause().stop().destroy();
                // Both screens are destroyed so that the next pass starts from a fresh
                // MainActivity.
                main.pause().stop().destroy();
            }
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void settingsPopupOpensPolicyInstructionsInTheLanguageAndDeviceListAndCloses() {
        ActivityController<MainActivity> main = dsp.startMain();

        SetupAlertDialog popup = openSettings(main);
        popup.findViewById(R.id.tv_privacy_policy).performClick();
        assertFalse(popup.isShowing());
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog && policy.isShowing());
        // The settings entry shows the same policy text as the first-start dialog, in a
        // PrivacyPolicyDialog.
        assertEquals(app.getString(R.string.privacy_policy_content), text(policy.findViewById(android.R.id.message)));
        policy.dismiss();

        // Locale.setDefault is JVM-wide, so the old locale is saved here and restored in finally.
        Locale locale = Locale.getDefault();
        try {
            for (Locale language : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.GERMANY}) {
                Locale.setDefault(language);
                popup = openSettings(main);
                popup.findViewById(R.id.tv_instructions).performClick();
                assertFalse(popup.isShowing());
                Dialog instructions = ShadowDialog.getLatestDialog();
                assertTrue(instructions.isShowing());
                // Simplified Chinese gets the zh file, and German falls back to the en file.
                assertEquals(language == Locale.SIMPLIFIED_CHINESE ? "instructions_zh.pdf" : "instructions_en.pdf",
                        ((PDFView) instructions.findViewById(R.id.web_view)).getDocument());
                instructions.findViewById(R.id.uiv_back).performClick();
                assertFalse(instructions.isShowing());
            }
        } finally {
            Locale.setDefault(locale);
        }

        started(null);
        popup = openSettings(main);
        popup.findViewById(R.id.tv_device_list).performClick();
        assertFalse(popup.isShowing());
        // The device list entry opens the scan screen.
        assertNotNull(started(ScanActivity.class));

        popup = openSettings(main);
        // Close only dismisses the popup.
        popup.findViewById(R.id.tv_close).performClick();
        assertFalse(popup.isShowing());
    }
}
