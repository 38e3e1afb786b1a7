package com.valnera.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored permission choices: whether the user allows the app to use location (default yes).
 */
public class PermissionSp {

    private final SharedPreferences mSp;

    private PermissionSp(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("permission", Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one SharedPreferences object per name for the running application, so every
     * instance reads and writes the same store.
     */
    public static PermissionSp getInstance(Context context) {
        return new PermissionSp(context);
    }

    public boolean getAllowLocation() {
        return mSp.getBoolean("ALLOW_LOCATION", true);
    }

    public void setAllowLocation(boolean allowLocation) {
        mSp.edit().putBoolean("ALLOW_LOCATION", allowLocation).apply();
    }
}
