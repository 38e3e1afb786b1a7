/*
 * Volume dialog: a seek bar mirrors the level held in the shared view model and sends the chosen
 * level out through mIMain.writeData as the OrderSet.write_volume command. While the thumb is
 * dragged, mBarRunnable resends the current level every 200 ms. Releasing it cancels that loop and
 * sends the final level once, 300 ms later. The flags mBarFromUser and mBarMove keep incoming
 * model values from moving the bar under the user's finger.
 */
package com.valnera.app.dsp.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.widget.UIImageView;

public class AuxDialog extends BaseDialog {

    private Handler mHandler;

    private UIImageView uiv_back;
    private TextView tv_volume;
    private SeekBar bar_volume;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uiv_back) {
                dismiss();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_aux, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the looper of the thread running onViewCreated, the main thread, so posted
        // sends read bar_volume on the UI thread.
        mHandler = new Handler(Looper.myLooper());
        uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        tv_volume = mRootView.findViewById(R.id.tv_volume);
        bar_volume = mRootView.findViewById(R.id.bar_volume);
        bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A programmatic setProgress from the observer reports fromUser as false, so this
                // flag records who moved the bar last.
                mBarFromUser = fromUser;
                tv_volume.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mBarMove = true;
                // Starts the repeating send; the first one fires 200 ms after the touch begins.
                mHandler.postDelayed(mBarRunnable, 200);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mBarMove = false;
                try {
                    // Drops a pending repeat so only the delayed final send below follows the
                    // release.
                    mHandler.removeCallbacks(mBarRunnable);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] write_volume = OrderSet.write_volume;
                            // Index 2 of the OrderSet array is overwritten in place; the cast
                            // keeps the low 8 bits, so a progress of 200 goes out as 0xC8.
                            write_volume[2] = (byte) bar_volume.getProgress();
                            mIMain.writeData(write_volume);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBaseViewModel.getVolumeListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer current) {
                // Model values move the bar only when it is idle and was not last moved by the
                // user; the inequality check skips a redundant progress callback.
                if (!mBarFromUser) {
                    if (!mBarMove) {
                        if (bar_volume.getProgress() != current)
                            bar_volume.setProgress(current);
                    }
                } else {
                    // After a user drag ends, the first model value only clears the flag. For
                    // example, after releasing at 30 the next update is ignored, and later ones
                    // move the bar again.
                    if (!mBarMove) {
                        mBarFromUser = false;
                    }
                }
            }
        });
    }

    private boolean mBarFromUser = false, mBarMove = false;
    private final Runnable mBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once onStopTrackingTouch clears mBarMove.
            if (mBarMove) {
                byte[] write_volume = OrderSet.write_volume;
                write_volume[2] = (byte) bar_volume.getProgress();
                mIMain.writeData(write_volume);
                mHandler.postDelayed(this, 200);
            }
        }
    };
}
