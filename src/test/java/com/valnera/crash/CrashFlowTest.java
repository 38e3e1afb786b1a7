/*
 * Tests the app's crash handling in Robolectric. The first test opens a screen and lets a worker
 * thread die with a chained exception. It then checks that every open screen is finished, that the
 * crash screen is started with the full trace as an extra, and that the process is killed, before
 * trying the crash screen's restart and exit buttons. The second test saves two crash records and
 * checks that starting the handler keeps only the current version's record. Both tests cast the
 * Robolectric application to CrashApplication, so that must be the application class, or the casts
 * throw.
 */
package com.valnera.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.valnera.app.dsp.R;
import com.valnera.update.AskUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Job 5: an uncaught exception opens the crash screen with its trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashFlowTest {
    /**
     * The Robolectric application for this test, also used as CrashApplication for its list of
     * open screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionFinishesScreensAndShowsTraceWithRestartAndClose() throws Exception {
        ((CrashApplication) app).clearAllActivity(); // screens left by earlier tests in this JVM
        // setup() runs create, start and resume, so the screen is in the application's list before
        // the crash.
        ActivityController<AskUpdateActivity> open = Robolectric.buildActivity(AskUpdateActivity.class).setup();
        assertTrue(((CrashApplication) app).isExist(AskUpdateActivity.class));

        // The exception is thrown on its own thread so that it reaches the default
        // uncaught-exception handler; on the test thread JUnit would catch it.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker", new ArithmeticException("root cause"));
        });
        worker.start();
        // The handler runs on the dying worker thread, so joining it makes sure the handler has
        // finished before the checks below.
        worker.join();

        assertTrue(open.get().isFinishing());
        assertEquals(0, ((CrashApplication) app).getActivityCount());
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // Both messages must appear, so the extra holds the cause chain and not only the top
        // exception.
        String trace = crash.getStringExtra("CRASH");
        assertTrue(trace.contains("boom in worker") && trace.contains("root cause"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid())); // the crash screen starts in a new process
        // Clearing the kill record means the later wasKilled checks see only what the buttons do.
        ShadowProcess.clearKilledProcesses();

        // The screen is built from the recorded intent by hand, because Robolectric records
        // started activities without launching them.
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertEquals(trace, ((TextView) screen.findViewById(R.id.tv_crash)).getText().toString());
        screen.findViewById(R.id.bt_restart).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertNotNull(restart);
        // Restart must target the package's launcher activity.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                restart.getComponent());
        assertTrue(screen.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));

        // The record is cleared again so the exit button's kill is seen on its own.
        ShadowProcess.clearKilledProcesses();
        CrashActivity second = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        second.findViewById(R.id.bt_exit).performClick();
        assertTrue(second.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        // Unlike restart, exit starts nothing.
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void startDropsCrashRecordsOfOtherVersions() {
        // Of the two records, only the one whose version matches the build's (1.23, as the update
        // screen shows) should survive.
        new CrashRecord("2024-01-01-10-00-00", "1.22", "old trace").save();
        new CrashRecord("2024-01-02-10-00-00", "1.23", "current trace").save();

        // The check follows with no idling, so the cleanup is expected to finish inside init.
        CrashHandler.getInstance().init((CrashApplication) app);

        assertEquals(1, LitePal.findAll(CrashRecord.class).size());
        assertEquals("current trace", LitePal.findAll(CrashRecord.class).get(0).crash);
    }
}
