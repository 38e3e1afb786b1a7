/*
 * Hosts an FM radio control dialog: a band selector, a frequency scroll bar, previous/next buttons
 * and six preset buttons, each turned into a command array from OrderSet and sent through
 * mIMain.writeData. Device state flows back through three LiveData values in mBaseViewModel
 * (frequency, band, preset names), whose observers refresh the texts, the band checks and the bar
 * position. While the user drags the bar, a Handler loop resends the frequency every 200 ms, and a
 * last send follows 300 ms after release. The two boolean flags are shared between the drag
 * callbacks and the frequency observer so that device echoes do not pull the bar away from the
 * finger.
 */
package com.valnera.app.dsp.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.bt.Convert;
import com.valnera.widget.ChannelScrollBar;
import com.valnera.widget.ChannelTextView;
import com.valnera.widget.InvertedTextView;
import com.valnera.widget.UIImageView;

public class FmDialog extends BaseDialog {

    private Handler mHandler;
    private UIImageView uiv_back;

    private CheckedTextView ctv_fm_one, ctv_fm_two, ctv_fm_three;

    private ChannelTextView tv_channel;
    private InvertedTextView itv_channel;
    private ChannelScrollBar channel_bar;

    private CheckedTextView ctv_fm_channel1, ctv_fm_channel2, ctv_fm_channel3;
    private CheckedTextView ctv_fm_channel4, ctv_fm_channel5, ctv_fm_channel6;

    /**
     * Set from the last bar change: true when the user moved it. While true, incoming frequency
     * updates leave the bar alone, and the observer clears it once dragging has stopped.
     */
    private boolean mChannelFromUser = false;
    /**
     * True between the start and end of a touch drag; mChannelRunnable only resends and
     * reschedules itself while this holds.
     */
    private boolean mChannelMove = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_fm, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        ctv_fm_one = mRootView.findViewById(R.id.ctv_fm_one);
        ctv_fm_one.setOnClickListener(mOnClickListener);
        ctv_fm_two = mRootView.findViewById(R.id.ctv_fm_two);
        ctv_fm_two.setOnClickListener(mOnClickListener);
        ctv_fm_three = mRootView.findViewById(R.id.ctv_fm_three);
        ctv_fm_three.setOnClickListener(mOnClickListener);
        // Created on the thread running onViewCreated, so posted runnables run on that thread's
        // looper, alongside the view callbacks that read the same flags and views.
        mHandler = new Handler();
        tv_channel = mRootView.findViewById(R.id.tv_channel);
        itv_channel = mRootView.findViewById(R.id.itv_channel);
        channel_bar = mRootView.findViewById(R.id.channel_bar);
        channel_bar.setOnChangeListener(new ChannelScrollBar.OnChangeListener() {
            @Override
            public void onChanged(ChannelScrollBar channelScrollBar, boolean fromUser) {
                mChannelFromUser = fromUser;
                // Both text views show the bar's value with two decimals, e.g. a channel of 98.5
                // is shown as "98.50".
                tv_channel.setText(String.format("%.2f", channelScrollBar.getChannel()));
                itv_channel.setText(String.format("%.2f", channelScrollBar.getChannel()));
            }

            @Override
            public void onStartTrackingTouch(ChannelScrollBar channelScrollBar) {
                mChannelMove = true;
                // The first send comes 200 ms after the touch begins; mChannelRunnable then keeps
                // itself going for as long as mChannelMove stays true.
                mHandler.postDelayed(mChannelRunnable, 200);
            }

            @Override
            public void onStopTrackingTouch(ChannelScrollBar channelScrollBar) {
                mChannelMove = false;
                try {
                    // Stops the repeating drag loop before the final send is queued, so no further
                    // periodic writes follow the release.
                    mHandler.removeCallbacks(mChannelRunnable);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared here, so a frequency update arriving after this final send
                            // is allowed to move the bar again.
                            mChannelFromUser = false;
                            // The OrderSet array is the shared instance, not a copy: bytes 2 and 3
                            // are overwritten with the frequency and byte 4 with the band before
                            // it is written.
                            byte[] _write = OrderSet.write_fm_band_channel;
                            // The frequency is scaled by 100 and truncated to an int, e.g. 98.5
                            // becomes 9850; only the last two of the four bytes returned by the
                            // conversion go into the command.
                            byte[] bytes = Convert.intToBytes4HighLow((int) (channel_bar.getChannel() * 100));
                            _write[2] = bytes[2];
                            _write[3] = bytes[3];
                            // The band byte follows the checked band button: 0x01 or 0x02 for the
                            // first two, and 0x03 whenever neither of those is checked.
                            if (ctv_fm_one.isChecked())
                                _write[4] = 0x01;
                            else if (ctv_fm_two.isChecked())
                                _write[4] = 0x02;
                            else
                                _write[4] = 0x03;
                            mIMain.writeData(_write);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        UIImageView uiv_last = mRootView.findViewById(R.id.uiv_last);
        uiv_last.setOnClickListener(mOnClickListener);
        UIImageView uiv_next = mRootView.findViewById(R.id.uiv_next);
        uiv_next.setOnClickListener(mOnClickListener);

        ctv_fm_channel1 = mRootView.findViewById(R.id.ctv_fm_channel1);
        ctv_fm_channel1.setOnClickListener(mOnClickListener);
        // A short tap recalls a preset; a long press sends the matching save command for that slot
        // instead.
        ctv_fm_channel1.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel2 = mRootView.findViewById(R.id.ctv_fm_channel2);
        ctv_fm_channel2.setOnClickListener(mOnClickListener);
        ctv_fm_channel2.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel3 = mRootView.findViewById(R.id.ctv_fm_channel3);
        ctv_fm_channel3.setOnClickListener(mOnClickListener);
        ctv_fm_channel3.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel4 = mRootView.findViewById(R.id.ctv_fm_channel4);
        ctv_fm_channel4.setOnClickListener(mOnClickListener);
        ctv_fm_channel4.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel5 = mRootView.findViewById(R.id.ctv_fm_channel5);
        ctv_fm_channel5.setOnClickListener(mOnClickListener);
        ctv_fm_channel5.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel6 = mRootView.findViewById(R.id.ctv_fm_channel6);
        ctv_fm_channel6.setOnClickListener(mOnClickListener);
        ctv_fm_channel6.setOnLongClickListener(mOnLongClickListener);

        // Receives the frequency as an integer in hundredths, e.g. 10170 is shown as "101.70".
        mBaseViewModel.getFmChannelListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                float value = integer / 100f;
                tv_channel.setText(String.format("%.2f", value));
                itv_channel.setText(String.format("%.2f", value));
                // The bar is moved only when the last change did not come from the user and no
                // drag is in progress. After a user change, the first update that arrives once
                // dragging has stopped only clears the flag, leaving the bar where the user put
                // it.
                if (!mChannelFromUser) {//非滑动SeekBar修改
                    if (!mChannelMove)//停止
                        channel_bar.setChannel(value);
                } else if (!mChannelMove)//停止
                    mChannelFromUser = false;
            }
        });
        mBaseViewModel.getFmBandListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The preset names are read straight from the current LiveData value. Each band
                // owns six consecutive entries: band 1 uses entries 0 to 5, band 2 uses 6 to 11,
                // band 3 uses 12 to 17.
                String[] fmChannelArray = mBaseViewModel.getFmBandChannelArrayListData().getValue();
                switch (integer) {
                    case 0x01: {
                        ctv_fm_one.setChecked(true);
                        ctv_fm_two.setChecked(false);
                        ctv_fm_three.setChecked(false);
                        // The length check skips relabelling when the array is null or too short
                        // for this band's slice. The band checks above are still updated.
                        if (fmChannelArray != null && fmChannelArray.length >= 6) {
                            ctv_fm_channel1.setText("P1\n" + fmChannelArray[0]);
                            ctv_fm_channel2.setText("P2\n" + fmChannelArray[1]);
                            ctv_fm_channel3.setText("P3\n" + fmChannelArray[2]);
                            ctv_fm_channel4.setText("P4\n" + fmChannelArray[3]);
                            ctv_fm_channel5.setText("P5\n" + fmChannelArray[4]);
                            ctv_fm_channel6.setText("P6\n" + fmChannelArray[5]);
                        }
                        break;
                    }
                    case 0x02: {
                        ctv_fm_one.setChecked(false);
                        ctv_fm_two.setChecked(true);
                        ctv_fm_three.setChecked(false);
                        if (fmChannelArray != null && fmChannelArray.length >= 12) {
                            ctv_fm_channel1.setText("P1\n" + fmChannelArray[6]);
                            ctv_fm_channel2.setText("P2\n" + fmChannelArray[7]);
                            ctv_fm_channel3.setText("P3\n" + fmChannelArray[8]);
                            ctv_fm_channel4.setText("P4\n" + fmChannelArray[9]);
                            ctv_fm_channel5.setText("P5\n" + fmChannelArray[10]);
                            ctv_fm_channel6.setText("P6\n" + fmChannelArray[11]);
                        }
                        break;
                    }
                    case 0x03:
                        ctv_fm_one.setChecked(false);
                        ctv_fm_two.setChecked(false);
                        ctv_fm_three.setChecked(true);
                        if (fmChannelArray != null && fmChannelArray.length >= 18) {
                            ctv_fm_channel1.setText("P1\n" + fmChannelArray[12]);
                            ctv_fm_channel2.setText("P2\n" + fmChannelArray[13]);
                            ctv_fm_channel3.setText("P3\n" + fmChannelArray[14]);
                            ctv_fm_channel4.setText("P4\n" + fmChannelArray[15]);
                            ctv_fm_channel5.setText("P5\n" + fmChannelArray[16]);
                            ctv_fm_channel6.setText("P6\n" + fmChannelArray[17]);
                        }
                        break;
                }
            }
        });
        mBaseViewModel.getFmBandChannelArrayListData().observe(getViewLifecycleOwner(), new Observer<String[]>() {
            @Override
            public void onChanged(String[] fmChannelArray) {
                // Whenever a new name array arrives, the buttons are labelled from entries 0 to 5
                // (the first band's slice) whatever band is currently checked; the band observer
                // relabels them from the right slice only when the band value itself changes.
                if (fmChannelArray != null && fmChannelArray.length >= 6) {
                    ctv_fm_channel1.setText("P1\n" + fmChannelArray[0]);
                    ctv_fm_channel2.setText("P2\n" + fmChannelArray[1]);
                    ctv_fm_channel3.setText("P3\n" + fmChannelArray[2]);
                    ctv_fm_channel4.setText("P4\n" + fmChannelArray[3]);
                    ctv_fm_channel5.setText("P5\n" + fmChannelArray[4]);
                    ctv_fm_channel6.setText("P6\n" + fmChannelArray[5]);
                }
            }
        });

    }

    private final Runnable mChannelRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebuilds the same command as the release handler from the bar's live value. It
            // reposts itself every 200 ms and ends once mChannelMove is false.
            if (mChannelMove) {
                byte[] _write = OrderSet.write_fm_band_channel;
                byte[] bytes = Convert.intToBytes4HighLow((int) (channel_bar.getChannel() * 100));
                _write[2] = bytes[2];
                _write[3] = bytes[3];
                if (ctv_fm_one.isChecked())
                    _write[4] = 0x01;
                else if (ctv_fm_two.isChecked())
                    _write[4] = 0x02;
                else
                    _write[4] = 0x03;
                mIMain.writeData(_write);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.uiv_back:
                    dismiss();
                    break;
                case R.id.ctv_fm_one:
                    // Writes the chosen band (0x01 to 0x03) into byte 2 of the shared band
                    // command. The check state is not set here; it changes when the device's reply
                    // reaches the band observer.
                    byte[] _write = OrderSet.write_set_band;
                    _write[2] = 0x01;
                    mIMain.writeData(_write);
                    break;
                case R.id.ctv_fm_two:
                    _write = OrderSet.write_set_band;
                    _write[2] = 0x02;
                    mIMain.writeData(_write);
                    break;
                case R.id.ctv_fm_three:
                    _write = OrderSet.write_set_band;
                    _write[2] = 0x03;
                    mIMain.writeData(_write);
                    break;
                case R.id.uiv_last:
                    mIMain.writeData(OrderSet.write_last_click);
                    break;
                case R.id.uiv_next:
                    mIMain.writeData(OrderSet.write_next_click);
                    break;
                case R.id.ctv_fm_channel1:
                    mIMain.writeData(OrderSet.write_fm_channel1);
                    break;
                case R.id.ctv_fm_channel2:
                    mIMain.writeData(OrderSet.write_fm_channel2);
                    break;
                case R.id.ctv_fm_channel3:
                    mIMain.writeData(OrderSet.write_fm_channel3);
                    break;
                case R.id.ctv_fm_channel4:
                    mIMain.writeData(OrderSet.write_fm_channel4);
                    break;
                case R.id.ctv_fm_channel5:
                    mIMain.writeData(OrderSet.write_fm_channel5);
                    break;
                case R.id.ctv_fm_channel6:
                    mIMain.writeData(OrderSet.write_fm_channel6);
                    break;
            }

        }
    };
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.ctv_fm_channel1:
                    mIMain.writeData(OrderSet.write_save_fm_channel1);
                    break;
                case R.id.ctv_fm_channel2:
                    mIMain.writeData(OrderSet.write_save_fm_channel2);
                    break;
                case R.id.ctv_fm_channel3:
                    mIMain.writeData(OrderSet.write_save_fm_channel3);
                    break;
                case R.id.ctv_fm_channel4:
                    mIMain.writeData(OrderSet.write_save_fm_channel4);
                    break;
                case R.id.ctv_fm_channel5:
                    mIMain.writeData(OrderSet.write_save_fm_channel5);
                    break;
                case R.id.ctv_fm_channel6:
                    mIMain.writeData(OrderSet.write_save_fm_channel6);
                    break;
            }
            // Returning true consumes the long press, so the click listener does not also fire and
            // send a recall after the save.
            return true;
        }
    };

}
