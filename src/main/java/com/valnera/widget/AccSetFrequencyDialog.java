/*
 * Builds a dialog that edits one value through a seek bar, a value label and plus/minus buttons,
 * and forwards every change and button press to a SeekBarCallBack; the code here never dismisses
 * the dialog. mDialogType picks the mode: Q-value dialogs treat progress as thousandths and show
 * it with one decimal, and the others show raw progress. create() inflates the layout, wires both
 * listeners and sets the starting progress, and the listeners use the views it fills in, so they
 * only work after create() has run. Confirm reports the label text rather than the progress.
 */
package com.valnera.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.app.dsp.fragment.EQ31Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AccSetFrequencyDialog extends Dialog {
    public AccSetFrequencyDialog(Context context) {
        super(context);
    }

    public AccSetFrequencyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AccSetFrequencyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private TextView mTvTitle;
        private SeekBar mSeekBar;
        private ImageView img_close;
        private TextView btCan;
        private TextView btConf;
        private ImageView btAdd;
        private ImageView btLess;
        private ConstraintLayout ctl_parent;
        private TextView mTvValue;

        /**
         * Starting value for create(); a time dialog shows it divided by 10, while a PL or Q-value
         * dialog uses it as is.
         */
        private int mValue;

        private double mValueDouble;

        private String mTitle;

        private final SeekBarCallBack mCallBack;

        /**
         * Seek bar maximum, applied only when above 0; in Q-value mode it is also the upper bound,
         * in thousandths, for label updates.
         */
        private int mQMax;

        private int mDialogType;

        /**
         * Q-value minimum in thousandths, so 100 shows as 0.1; setQValueRange must be called
         * before create() for it to reach the seek bar.
         */
        private int mQmin = 100;

        SeekBar.OnSeekBarChangeListener seekbarLis = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mDialogType == EQ31Fragment.TYPE_31EQ_QVALUE) {
                    // Progress 1234 becomes 1.234 and is shown as "1.2"; progress outside the
                    // range leaves the label unchanged, but the callback below still fires.
                    float v = (float) progress / 1000;
                    if (v >= mQmin / 1000f && v <= mQMax / 1000f) {
                        // Locale.US keeps the decimal separator as '.', which the plus and minus
                        // handlers parse back with Float.valueOf.
                        String format = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
                        mTvValue.setText(format);
                    }

                } else {
                    mTvValue.setText(String.valueOf(progress));
                }
                mCallBack.SeekBarkChange(seekBar, progress, fromUser, mDialogType);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Start and stop both pass 0 for ItemPos.
                mCallBack.SeekBarkStart(seekBar.getProgress(), 0, mDialogType);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mCallBack.SeekBarkStop(seekBar.getProgress(), 0, mDialogType);
            }
        };

        /**
         * Values are in thousandths, matching seek bar progress in Q-value mode.
         */
        public void setQValueRange(int min, int max) {
            mQmin = min;
            mQMax = max;
        }

        public Builder(Context context, SeekBarCallBack callBack, String title, int max, int dialogType) {
            this.context = context;
            mCallBack = callBack;
            mTitle = title;
            mQMax = max;
            mDialogType = dialogType;
        }

        public Builder(Context context, SeekBarCallBack callBack, String title, int max, int dialogType, int value) {
            this.context = context;
            mCallBack = callBack;
            mValue = value;
            mTitle = title;
            mQMax = max;
            mDialogType = dialogType;
        }

        public Builder(Context context, SeekBarCallBack callBack, String title, int max, int dialogType, double value) {
            this.context = context;
            mCallBack = callBack;
            mValueDouble = value;
            mTitle = title;
            mQMax = max;
            mDialogType = dialogType;
        }

        /**
         * Sends the label text, so a Q-value dialog confirms a one-decimal string such as "1.2"
         * rather than the raw progress.
         */
        private void btConfirm() {
            String value = mTvValue.getText().toString();
            mCallBack.Confirm(value, mDialogType);

        }

        private void btCancle() {
            mCallBack.CanCle();
        }

        public AccSetFrequencyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AccSetFrequencyDialog dialog = new AccSetFrequencyDialog(context, R.style.TransparentDialog);
            View layout = inflater.inflate(R.layout.dialog_acc_frequency_layout, null);
            mSeekBar = layout.findViewById(R.id.sb_acc_fre_dialog_sebar_sound);
            if (mQMax > 0) {
                mSeekBar.setMax(mQMax);
                // mQmin is the Q-value minimum; the delay and frequency bars start at 0.
                mSeekBar.setMin(mDialogType == EQ31Fragment.TYPE_31EQ_QVALUE ? mQmin : 0);
            }

            mSeekBar.setOnSeekBarChangeListener(seekbarLis);

            ctl_parent = layout.findViewById(R.id.ctl_parent);
            img_close = layout.findViewById(R.id.img_close);
            btCan = layout.findViewById(R.id.tv_dialog_bt_cancle);
            btConf = layout.findViewById(R.id.tv_dialog_bt_sure);
            btAdd = layout.findViewById(R.id.bt_add);
            btLess = layout.findViewById(R.id.bt_less);
            mTvTitle = layout.findViewById(R.id.tv_title);
            // mTvValue must be assigned before the setProgress calls below, because the seek bar
            // listener writes to it.
            mTvValue = layout.findViewById(R.id.tv_dialog_fre_value);
            img_close.setOnClickListener(mClickListener);
            btCan.setOnClickListener(mClickListener);
            btConf.setOnClickListener(mClickListener);
            btAdd.setOnClickListener(mClickListener);
            btLess.setOnClickListener(mClickListener);
            ctl_parent.setOnClickListener(mClickListener);

            mTvTitle.setText(mTitle);

            // Other dialog types keep the seek bar's current progress.
            if (mDialogType == AccSetActivity.TYPE_TIME) {
                // A stored time of 250 starts the bar at 25.
                mSeekBar.setProgress(mValue / 10);
            } else if (mDialogType == AccSetActivity.TYPE_PL) {
                mSeekBar.setProgress(mValue);
            } else if (mDialogType == EQ31Fragment.TYPE_31EQ_QVALUE) {
                mSeekBar.setProgress(mValue);
                // When mValue equals the minimum, the bar may already sit at that progress after
                // setMin, and setProgress with an unchanged value does not call the listener, so
                // the label is set here directly.
                if (mValue == mQmin) {
                    String format = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(mValue / 1000f);
                    mTvValue.setText(format);
                }

            }
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * Receives every event from the dialog; dialogType lets one callback serve several dialog
         * types.
         */
        public abstract static class SeekBarCallBack {
            public abstract void SeekBarkStart(int progress, int ItemPos, int dialogType);

            public abstract void SeekBarkChange(SeekBar seekbar, int progress, boolean fromUser, int dialogType);

            public abstract void SeekBarkStop(int progress, int ItemPos, int dialogType);

            public abstract void CanCle();

            public abstract void Confirm(String progress, int dialogType);

            public abstract void less(int progress, int dialogType);

            public abstract void add(int progress, int dialogType);
        }

        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_dialog_bt_sure:
                        btConfirm();
                        break;
                    case R.id.img_close:
                    // A tap on ctl_parent counts as cancel, the same as the close icon and the
                    // cancel button.
                    case R.id.ctl_parent:
                    case R.id.tv_dialog_bt_cancle:
                        btCancle();
                        break;
                    case R.id.bt_add:
                        if (mDialogType != EQ31Fragment.TYPE_31EQ_QVALUE) {
                            // The seek bar takes the step within its range and its listener
                            // updates the label. The callback below gets the new progress.
                            int value = Integer.valueOf(mTvValue.getText().toString()) + 1;
                            mSeekBar.setProgress(value);
                        } else {
                            // Parses the one-decimal label, steps by 0.1 and applies the result
                            // only if it stays within mQmin..mQMax in thousandths; with limits 100
                            // and 2000, a label of "2.0" stays put.
                            float value = (float) (Float.valueOf(mTvValue.getText().toString()) + 0.1);
                            if (value >= mQmin / 1000f && value <= mQMax / 1000f) {
                                String format = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
                                mTvValue.setText(format);
                                // Converts back to thousandths with truncation; the resulting
                                // progress change re-formats the label through the seek bar
                                // listener.
                                mSeekBar.setProgress((int) (value * 1000));
                            }
                        }

                        // Reports the progress after the step; if the step was clamped or
                        // rejected, this is the unchanged value.
                        mCallBack.add(mSeekBar.getProgress(), mDialogType);
                        break;
                    case R.id.bt_less:
                        if (mDialogType != EQ31Fragment.TYPE_31EQ_QVALUE) {
                            int value = Integer.valueOf(mTvValue.getText().toString()) - 1;
                            mSeekBar.setProgress(value);
                        } else {
                            // Mirror of the plus step: a label of "0.1" with the default minimum
                            // of 100 would give 0.0, which is rejected.
                            float value = (float) (Float.valueOf(mTvValue.getText().toString()) - 0.1);
                            if (value >= mQmin / 1000f && value <= mQMax / 1000f) {
                                String format = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
                                mTvValue.setText(format);
                                mSeekBar.setProgress((int) (value * 1000));
                            }
                        }

                        // As with add, the callback gets the seek bar's progress after the step.
                        mCallBack.less(mSeekBar.getProgress(), mDialogType);
                        break;
                }
            }
        };
    }
}
