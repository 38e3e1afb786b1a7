package com.valnera.update;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.valnera.app.dsp.BuildConfig;
import com.valnera.app.dsp.R;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.database.entity.ServerResult;
import com.valnera.util.NetUtil;

/**
 * Base of the main screen: the first-start privacy policy agreement and the update check.
 */
public class UpdateActivity extends CrashBaseActivity {

    /**
     * True when the user has already agreed. Otherwise shows the privacy policy over this screen
     * and returns false: agreeing stores the answer and runs isAgree(), disagreeing leaves. The
     * dialog holds the window focus, so this screen gains focus only after isAgree() has run.
     */
    protected boolean checkAgree() {
        final UpdateSp updateSp = UpdateSp.getInstance(this);
        if (updateSp.getAgree()) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_policy)
                .setMessage(R.string.privacy_policy_content)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSp.setAgree(true);
                        isAgree();
                    }
                })
                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
        return false;
    }

    /**
     * Runs once the privacy policy is accepted; subclasses start their work here.
     */
    protected void isAgree() {
    }

    /**
     * Asks the settings server, on a worker thread, for the record kept under this app's id and
     * stores its version as the latest published one. No answer keeps the stored value.
     */
    protected void checkUpdate() {
        final UpdateSp updateSp = UpdateSp.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = NetUtil.sendGetRequest(NetUtil.serverDataUrl + BuildConfig.APPLICATION_ID);
                ServerResult serverResult = new Gson().fromJson(json, ServerResult.class);
                if (serverResult != null && serverResult.getCode() == 200) {
                    updateSp.setLatestVersion(serverResult.getResult().getVersion());
                }
            }
        }).start();
    }
}
