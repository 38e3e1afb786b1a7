package com.valnera.update;

import android.text.TextUtils;

public class UpdateHelper {

    /**
     * Compares dotted version names part by part ("1.9" is older than "1.10"); a missing part
     * counts as 0. Negative when local is older than latest, 0 when equal, positive when newer.
     * A null or empty latest (no answer yet) is never newer.
     */
    public static int compareVersion(String local, String latest) {
        if (TextUtils.isEmpty(latest)) {
            return 0;
        }
        String[] localParts = local.split("\\.");
        String[] latestParts = latest.split("\\.");
        for (int i = 0; i < Math.max(localParts.length, latestParts.length); i++) {
            int result = comparePart(i < localParts.length ? localParts[i] : "0",
                    i < latestParts.length ? latestParts[i] : "0");
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    // Numeric parts compare as numbers, anything else as text.
    private static int comparePart(String local, String latest) {
        try {
            return Integer.compare(Integer.parseInt(local.trim()), Integer.parseInt(latest.trim()));
        } catch (NumberFormatException e) {
            return local.compareTo(latest);
        }
    }
}
