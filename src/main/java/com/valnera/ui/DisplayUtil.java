package com.valnera.ui;

import android.content.Context;

public class DisplayUtil {

    /**
     * Converts density-independent pixels to whole screen pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
