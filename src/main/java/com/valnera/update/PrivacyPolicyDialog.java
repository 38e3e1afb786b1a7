package com.valnera.update;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.valnera.app.dsp.R;

/**
 * Shows the privacy policy the user agreed to at first start, with a button to close it.
 */
public class PrivacyPolicyDialog extends AlertDialog {

    public PrivacyPolicyDialog(Context context) {
        super(context);
        setTitle(R.string.privacy_policy);
        setMessage(context.getString(R.string.privacy_policy_content));
        setButton(BUTTON_POSITIVE, context.getString(R.string.close), (DialogInterface.OnClickListener) null);
    }
}
