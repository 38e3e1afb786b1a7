/*
 * Shows a centered, non-cancelable dialog built from a layout inflated in the constructor, with a
 * checkbox and a confirm button. The checkbox records, through PermissionSp, whether location use
 * is refused. It starts checked when the stored preference does not allow location, and each tap
 * writes the opposite of its new state back at once. Confirm passes the same inverted value to the
 * listener and dismisses the dialog.
 */
package com.valnera.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnera.app.dsp.R;

public class AllowLocationDialog extends AlertDialog {

    private PermissionSp mPermissionSp;
    private View mRootView;
    private CheckBox cb_no_use_location;
    /**
     * A no-op default, so confirm can call the listener without a null check until
     * setOnConfirmListener replaces it with the value it is given.
     */
    private OnConfirmListener mListener = new OnConfirmListener() {
        @Override
        public void onConfirm(boolean allowLocation) {
        }
    };

    public AllowLocationDialog(Context context) {
        super(context);
        // Inflated in the constructor rather than in onCreate so the views can be bound and preset
        // before show; onCreate then only sets the view as content.
        mRootView = LayoutInflater.from(context).inflate(R.layout.permission_allow_location_dialog, null);
        mPermissionSp = PermissionSp.getInstance(getContext());

        cb_no_use_location = mRootView.findViewById(R.id.cb_no_use_location);
        cb_no_use_location.setOnClickListener(mOnClickListener);

        TextView bt_confirm = mRootView.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(mOnClickListener);

        cb_no_use_location.setChecked(!mPermissionSp.getAllowLocation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(mRootView);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background, so only the inflated layout's own drawing is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_no_use_location:
                    // Checked means location is refused, so the stored flag is the negation;
                    // checking the box, for example, stores false.
                    mPermissionSp.setAllowLocation(!cb_no_use_location.isChecked());
                    break;
                case R.id.bt_confirm:
                    // Reads the box rather than the preference, though the two agree after any
                    // tap.
                    mListener.onConfirm(!cb_no_use_location.isChecked());
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnConfirmListener(OnConfirmListener pListener) {
        mListener = pListener;
    }

    public interface OnConfirmListener {
        /**
         * 确定回调
         *
         * @param allowLocation 是否允许定位
         */
        void onConfirm(boolean allowLocation);
    }
}
