/*
 * An AsyncTask whose background step does nothing and returns null.
 */
package com.valnera.bt;

import android.os.AsyncTask;

public class DelayedTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
        return null;
    }
}
