package com.valnera.crash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnera.app.dsp.R;

/**
 * Shown after an uncaught exception: the trace, and a choice to restart the app or close it.
 * The crashed process is ended either way, so a restart begins in a fresh one.
 */
public class CrashActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        ((TextView) findViewById(R.id.tv_crash)).setText(getIntent().getStringExtra("CRASH"));
        findViewById(R.id.bt_restart).setOnClickListener(this);
        findViewById(R.id.bt_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_restart) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        finish();
        Process.killProcess(Process.myPid());
    }
}
