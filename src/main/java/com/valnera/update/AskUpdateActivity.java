/*
 * Presents a version screen: the installed name from the build, the latest name stored by the
 * update check, and an update button whose visibility the launching intent decides. Either button
 * ends the screen; the update button first sends the user to the store.
 */
package com.valnera.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnera.app.dsp.BuildConfig;
import com.valnera.app.dsp.R;
import com.valnera.crash.CrashBaseActivity;

/**
 * Shows the installed and the latest published version. With the extra SHOW_UPDATE true (a newer
 * version is known) it offers the update, which opens the app's store page.
 */
public class AskUpdateActivity extends CrashBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_update);
        ((TextView) findViewById(R.id.tv_local_version)).setText(BuildConfig.VERSION_NAME);
        // This is empty until an update check has stored an answer, hence the unknown label.
        String latest = UpdateSp.getInstance(this).getLatestVersion();
        ((TextView) findViewById(R.id.tv_latest_version)).setText(TextUtils.isEmpty(latest) ? getString(R.string.version_unknown) : latest);
        View bt_update = findViewById(R.id.bt_update);
        // Without the extra the button is hidden, so only a caller that found a newer version
        // offers it.
        bt_update.setVisibility(getIntent().getBooleanExtra("SHOW_UPDATE", false) ? View.VISIBLE : View.GONE);
        bt_update.setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_update) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));
            // NEW_TASK lets the store page open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs for both buttons, so the screen closes after opening the store too.
        finish();
    }
}
