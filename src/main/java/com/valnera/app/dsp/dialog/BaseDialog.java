/*
 * Full-screen dialog base. On attach it takes the host as IMain and fetches the activity-scoped
 * BaseViewModel, so each dialog shares live data with the host and with the other dialogs.
 */
package com.valnera.app.dsp.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.app.dsp.fragment.IMain;

public class BaseDialog extends DialogFragment {

    protected IMain mIMain;
    protected BaseViewModel mBaseViewModel;

    protected View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mIMain is left null when the host does not implement IMain.
        if (context instanceof IMain) {
            mIMain = (IMain) context;
        }
        mBaseViewModel = new ViewModelProvider(requireActivity()).get(BaseViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Below API 23 this overload assigns the host; from 23 on, only the Context overload does.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof IMain) {
                mIMain = (IMain) activity;
            }
        }
        mBaseViewModel = new ViewModelProvider(requireActivity()).get(BaseViewModel.class);
    }

    @Override
    public void onStart() {
        // The transparent background and match-parent size let the inflated layout fill the screen
        // and draw its own backdrop; both are set before super.onStart.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onStart();
    }
}
