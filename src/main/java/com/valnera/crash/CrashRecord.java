package com.valnera.crash;

import org.litepal.crud.LitePalSupport;

/**
 * One stored crash trace, kept until it is sent or the app version changes.
 */
public class CrashRecord extends LitePalSupport {

    public String time;

    public String version_name;

    public String crash;

    // 0 = not sent yet, 1 = sent
    public int send;

    public CrashRecord() {
    }

    public CrashRecord(String time, String versionName, String crash) {
        this.time = time;
        this.version_name = versionName;
        this.crash = crash;
    }
}
