package com.valnera.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored start-up state: whether the user accepted the privacy policy, and the latest published
 * version name the update check found ("" until one answer arrived).
 */
public class UpdateSp {

    private final SharedPreferences mSp;

    private UpdateSp(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one SharedPreferences object per name for the running application, so every
     * instance reads and writes the same store.
     */
    public static UpdateSp getInstance(Context context) {
        return new UpdateSp(context);
    }

    public String getLatestVersion() {
        return mSp.getString("LATEST_VERSION", "");
    }

    public void setLatestVersion(String version) {
        mSp.edit().putString("LATEST_VERSION", version).apply();
    }

    public boolean getAgree() {
        return mSp.getBoolean("AGREE", false);
    }

    public void setAgree(boolean agree) {
        mSp.edit().putBoolean("AGREE", agree).apply();
    }
}
