package com.valnera.crash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: registers each one with the running CrashApplication, so it can
 * tell which screens exist and finish them all before the crash screen opens.
 */
public class CrashBaseActivity extends AppCompatActivity {

    // The running application, the same object for every activity.
    protected CrashApplication mCrashApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCrashApplication = (CrashApplication) getApplication();
        mCrashApplication.addActivity(this);
    }

    /**
     * A finishing screen is dropped as it pauses, before the screen below resumes, so that screen
     * no longer finds it pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            mCrashApplication.removeActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCrashApplication.removeActivity(this);
    }
}
