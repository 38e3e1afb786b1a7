package com.valnera.app.dsp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.widget.VerticalSeekBar;

/**
 * Page 1, shown for the ten-band EQ version: bass, treble, balance and fade. The EQ page hides
 * these four controls for that version, so they live here. Each bar follows the value and maximum
 * MainFragment decodes into BaseViewModel and writes its own command, the way the EQ page's
 * four-control layout does.
 */
public class LoudnessFragment extends BaseFragment {
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; a recreated view reuses the same root.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_loudness, container, false);
            mHandler = new Handler();

            new Control(R.id.vsb_bas, R.id.tv_bas_value, OrderSet.write_bass,
                    mBaseViewModel.getBassListData(), mBaseViewModel.getBassMaxListData());
            new Control(R.id.vsb_tre, R.id.tv_tre_value, OrderSet.write_treble,
                    mBaseViewModel.getTrebleListData(), mBaseViewModel.getTrebleMaxListData());
            new Control(R.id.vsb_bal, R.id.tv_bal_value, OrderSet.write_bal,
                    mBaseViewModel.getBalanceListData(), mBaseViewModel.getBalanceMaxListData());
            new Control(R.id.vsb_fad, R.id.tv_fad_value, OrderSet.write_fad,
                    mBaseViewModel.getFadeListData(), mBaseViewModel.getFadeMaxListData());
        }

        // A view can have only one parent, so the reused root is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * One bar with its value text. The bar runs from 0 to twice the device maximum with the middle
     * as zero, and the raw progress goes out in byte 2 of the command: every 200 ms while held,
     * then once 300 ms after release. Device reports do not move a bar that is held, and the first
     * report after a user change only clears the user flag.
     */
    private class Control implements VerticalSeekBar.OnChangeListener {
        private final VerticalSeekBar mBar;
        private final TextView mValue;
        private final byte[] mCommand;
        private int mMax = 7;
        private boolean mFromUser = false;
        private boolean mMove = false;

        private final Runnable mRepeat = new Runnable() {
            @Override
            public void run() {
                if (mMove) {
                    send();
                    mHandler.postDelayed(this, 200);
                }
            }
        };

        Control(int barId, int valueId, byte[] command, MutableLiveData<Integer> value, MutableLiveData<Integer> max) {
            mBar = mRootView.findViewById(barId);
            mValue = mRootView.findViewById(valueId);
            mCommand = command;
            mBar.setOnChangeListener(this);
            max.observe(getViewLifecycleOwner(), integer -> {
                mMax = integer;
                mBar.setMax(integer * 2);
            });
            value.observe(getViewLifecycleOwner(), integer -> {
                if (!mFromUser) {
                    if (!mMove)
                        mBar.setProgress(integer);
                } else if (!mMove) {
                    mFromUser = false;
                }
            });
        }

        private void send() {
            mCommand[2] = (byte) mBar.getProgress();
            mIMain.writeData(mCommand);
        }

        @Override
        public void onChanged(VerticalSeekBar view, boolean fromUser) {
            mFromUser = fromUser;
            mValue.setText(String.valueOf(view.getProgress() - mMax));
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar view) {
            mMove = true;
            mHandler.postDelayed(mRepeat, 200);
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar view) {
            mMove = false;
            mHandler.removeCallbacks(mRepeat);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFromUser = false;
                    send();
                }
            }, 300);
        }
    }
}
