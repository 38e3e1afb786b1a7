/*
 * Shows and controls a radio tuner on a Bluetooth LE device, with three FM bands, up to two AM
 * bands, six presets, seek buttons and a dial for each waveband. It binds to BleService, registers
 * a callback for incoming notifications and sends a synchronize command once connected.
 * Notifications arrive as hex strings and are parsed into a BaseViewModel; observers on that model
 * then update the labels, tabs and dials. User actions go the other way: they fill in OrderSet
 * command arrays and send them through writeData. A shared Handler and two flags coordinate dial
 * dragging, repeated channel sends and incoming channel updates.
 */
package com.valnera.app.dsp.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lihang.ShadowLayout;
import com.valnera.app.dsp.BackDataCallBack;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.widget.AMChannelScrollBar;
import com.valnera.widget.ChannelScrollBar;
import com.valnera.widget.ChannelTextView;
import com.valnera.widget.InvertedTextView;
import com.valnera.widget.ProgressView;

import net.center.blurview.ShapeBlurView;

import java.util.Locale;

public class FmActivity extends CrashBaseActivity {
    private TextView tv_fm_msg;
    /**
     * The checked state of the five band tabs is also read back when a channel command is built,
     * and it decides which band number goes into byte 4.
     */
    private CheckedTextView ctv_fm_one, ctv_am_one, ctv_am_two, ctv_fm_ams, ctv_fm_band, ctv_fm_two, ctv_fm_three, ctv_fm_channel1, ctv_fm_channel2, ctv_fm_channel3, ctv_fm_channel4, ctv_fm_channel5, ctv_fm_channel6;
    private ChannelTextView tv_channel;
    private TextView tv_fm_activity_title;
    private InvertedTextView itv_channel;
    private ShapeBlurView blur_view;
    private ChannelScrollBar channel_bar;
    private AMChannelScrollBar channel_bar_am;
    private ShadowLayout ll_fm_activity_state;
    /**
     * Runs on the thread that created it in onCreate. It is used for hiding the loading overlay,
     * for repeated sends while dragging and for the final send after a drag.
     */
    private Handler mHandler;
    private ProgressView pv_fm_activity_prompt;

    private BleService mBleService;
    /**
     * Taken from the "hasAM" intent extra. When false, the AM tabs are hidden and AM channel
     * updates from the model are ignored.
     */
    private boolean mHasAM = false;
    /**
     * The AM tuning step from the range notice. While it is 0 (before any range notice), AM values
     * are not snapped and the AM dial never updates the labels.
     */
    int mAmTep = 0;
    /**
     * The FM step in hundredths of the displayed frequency, so the default 10 snaps to 0.10 steps
     * until a range notice replaces it.
     */
    int mFmTep = 10;
    /**
     * Set by each dial change and cleared after a drag's final send. While set, incoming channel
     * updates change the labels but do not move the dial.
     */
    private boolean mChannelFromUser = false;
    /**
     * True from touch start to touch stop on either dial. It keeps mChannelRunnable repeating and
     * stops incoming updates from moving the dial under the finger.
     */
    private boolean mChannelMove = false;
    private BaseViewModel mBaseViewModel;
    private String TAG = "FmActivity";

    /**
     * Codes below 4 show the FM dial and the "FM" title; codes 4 and above show the AM dial and
     * "AM". Only codes 1 to 5 change the tab checks: code 2 checks FM2 and unchecks the other
     * four. A code outside that range switches the dial and the title but leaves all checks as
     * they were.
     */
    private void setFmTitleCheck(int code) {
        channel_bar.setVisibility(code < 4 ? View.VISIBLE : View.INVISIBLE);
        channel_bar_am.setVisibility(code < 4 ? View.INVISIBLE : View.VISIBLE);
        tv_fm_activity_title.setText(code < 4 ? "FM" : "AM");
        switch (code) {
            case 1:
                ctv_fm_one.setChecked(true);
                ctv_fm_two.setChecked(false);
                ctv_fm_three.setChecked(false);
                ctv_am_one.setChecked(false);
                ctv_am_two.setChecked(false);
                break;
            case 2:
                ctv_fm_one.setChecked(false);
                ctv_fm_two.setChecked(true);
                ctv_fm_three.setChecked(false);
                ctv_am_one.setChecked(false);
                ctv_am_two.setChecked(false);
                break;
            case 3:
                ctv_fm_one.setChecked(false);
                ctv_fm_two.setChecked(false);
                ctv_fm_three.setChecked(true);
                ctv_am_one.setChecked(false);
                ctv_am_two.setChecked(false);
                break;
            case 4:
                ctv_fm_one.setChecked(false);
                ctv_fm_two.setChecked(false);
                ctv_fm_three.setChecked(false);
                ctv_am_one.setChecked(true);
                ctv_am_two.setChecked(false);
                break;
            case 5:
                ctv_fm_one.setChecked(false);
                ctv_fm_two.setChecked(false);
                ctv_fm_three.setChecked(false);
                ctv_am_one.setChecked(false);
                ctv_am_two.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initShowAmTab and the AM observer, because both depend on it.
        mHasAM = this.getIntent().getBooleanExtra("hasAM", false);
        setContentView(R.layout.dialog_fm);
        ll_fm_activity_state = findViewById(R.id.ll_fm_activity_state);
        pv_fm_activity_prompt = findViewById(R.id.pv_fm_activity_prompt);
        mHandler = new Handler();

        // Must come after the overlay views are found and mHandler is created; the overlay shows
        // for one second while the first sync is expected.
        initLoading(1000);

        blur_view = findViewById(R.id.blur_view);
        findViewById(R.id.uiv_back).setOnClickListener(mOnClickListener);

        tv_fm_msg = findViewById(R.id.tv_fm_msg);
        ctv_fm_one = findViewById(R.id.ctv_fm_one);
        ctv_am_one = findViewById(R.id.ctv_am_one);
        ctv_am_two = findViewById(R.id.ctv_am_two);
        ctv_fm_ams = findViewById(R.id.ctv_fm_ams);
        ctv_fm_band = findViewById(R.id.ctv_fm_band);
        // Needs both AM tabs found just above and mHasAM already read.
        initShowAmTab();
        ctv_fm_ams.setOnClickListener(mOnClickListener);
        // Sends a separate long-press command. Returning true consumes the event, so the
        // short-press click is not also sent.
        ctv_fm_ams.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                writeData(OrderSet.write_ams_long);
                return true;
            }
        });
        ctv_fm_band.setOnClickListener(mOnClickListener);
        ctv_fm_one.setOnClickListener(mOnClickListener);
        ctv_am_one.setOnClickListener(mOnClickListener);
        ctv_am_two.setOnClickListener(mOnClickListener);
        ctv_fm_two = findViewById(R.id.ctv_fm_two);
        ctv_fm_two.setOnClickListener(mOnClickListener);
        ctv_fm_three = findViewById(R.id.ctv_fm_three);
        ctv_fm_three.setOnClickListener(mOnClickListener);
        tv_channel = findViewById(R.id.tv_channel);
        tv_fm_activity_title = findViewById(R.id.tv_fm_activity_title);
        itv_channel = findViewById(R.id.itv_channel);
        channel_bar = findViewById(R.id.channel_bar);
        channel_bar_am = findViewById(R.id.channel_bar_am);
        channel_bar_am.setOnChangeListener(mAmChangeBarListener);
        // Handles the FM dial. Its value is multiplied by 100 and cut down to a multiple of
        // mFmTep, so labels and commands use the same snapped value.
        ChannelScrollBar.OnChangeListener onChangeListener = new ChannelScrollBar.OnChangeListener() {
            @Override
            public void onChanged(ChannelScrollBar bar, boolean fromUser) {
                mChannelFromUser = fromUser;
                // Example: a reading that gives 9855 with step 10 has remainder 5 and becomes
                // 9850, shown as 98.50.
                int channel = (int) (bar.getChannel() * 100);
                int remainder = channel % mFmTep;
                if (remainder != 0) {
                    channel = channel - remainder;
                }
                // Formatted with the default locale, so the decimal separator follows the device
                // settings. This string is for display only.
                tv_channel.setText(String.format("%.2f", channel / 100f));
                itv_channel.setText(String.format("%.2f", channel / 100f));
            }

            @Override
            public void onStartTrackingTouch(ChannelScrollBar bar) {
                mChannelMove = true;
                // After 200 ms mChannelRunnable begins sending the current channel, and it keeps
                // resending while the finger stays down.
                mHandler.postDelayed(mChannelRunnable, 200);
            }

            @Override
            public void onStopTrackingTouch(ChannelScrollBar bar) {
                mChannelMove = false;
                try {
                    // Cancels the pending repeat so that no more repeated sends are queued after
                    // release.
                    mHandler.removeCallbacks(mChannelRunnable);
                    // The final send is 300 ms after release. By then the repeat has stopped, and
                    // mChannelFromUser is cleared so that later device updates can move the dial
                    // again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mChannelFromUser = false;
                            byte[] bytes = OrderSet.write_fm_band_channel;
                            // Rounded to two decimals through a Locale.US string, so a dot is
                            // always the separator that Float.valueOf can parse, whatever the
                            // device locale.
                            int channel = (int) (Float.valueOf(String.format(Locale.US, "%.2f", channel_bar.getChannel())) * 100);

                            int remainder = channel % mFmTep;
                            if (remainder != 0) {
                                channel = channel - remainder;
                            }
                            // Bytes 2 and 3 of the four-byte conversion become the channel field.
                            // The OrderSet array is written in place, not copied, so each sender
                            // has to set every variable byte itself.
                            byte[] channel_bytes = Convert.intToBytes4HighLow(channel);
                            bytes[2] = channel_bytes[2];
                            bytes[3] = channel_bytes[3];
                            // This release path only knows FM: FM1 maps to 1, FM2 to 2 and
                            // anything else to 3.
                            if (ctv_fm_one.isChecked()) {
                                bytes[4] = 1;

                            } else if (ctv_fm_two.isChecked()) {
                                bytes[4] = 2;
                            } else {
                                bytes[4] = 3;
                            }
                            writeData(bytes);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        channel_bar.setOnChangeListener(onChangeListener);
        findViewById(R.id.uiv_last).setOnClickListener(mOnClickListener);
        findViewById(R.id.uiv_next).setOnClickListener(mOnClickListener);
        ctv_fm_channel1 = findViewById(R.id.ctv_fm_channel1);
        ctv_fm_channel1.setOnClickListener(mOnClickListener);
        ctv_fm_channel1.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel2 = findViewById(R.id.ctv_fm_channel2);
        ctv_fm_channel2.setOnClickListener(mOnClickListener);
        ctv_fm_channel2.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel3 = findViewById(R.id.ctv_fm_channel3);
        ctv_fm_channel3.setOnClickListener(mOnClickListener);
        ctv_fm_channel3.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel4 = findViewById(R.id.ctv_fm_channel4);
        ctv_fm_channel4.setOnClickListener(mOnClickListener);
        ctv_fm_channel4.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel5 = findViewById(R.id.ctv_fm_channel5);
        ctv_fm_channel5.setOnClickListener(mOnClickListener);
        ctv_fm_channel5.setOnLongClickListener(mOnLongClickListener);
        ctv_fm_channel6 = findViewById(R.id.ctv_fm_channel6);
        ctv_fm_channel6.setOnClickListener(mOnClickListener);
        ctv_fm_channel6.setOnLongClickListener(mOnLongClickListener);
        // Scoped to this activity. The BLE callback writes into it, and the observers below render
        // each value on the main thread.
        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);
        mBaseViewModel.getFmChannelListData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer channel) {
                // The device sends FM channels in hundredths. For example, 9830 shows as 98.30.
                float frequency = channel / 100f;
                tv_channel.setText(String.format("%.2f", frequency));
                itv_channel.setText(String.format("%.2f", frequency));
                // During a drag the dial is left alone. The first update after release only clears
                // mChannelFromUser, and later updates move the dial to the device's channel.
                if (mChannelFromUser) {
                    if (!mChannelMove) {
                        mChannelFromUser = false;
                    }
                } else {
                    if (!mChannelMove) {
                        channel_bar.setChannel(frequency);
                    }
                }
            }
        });
        mBaseViewModel.getAmChannelListData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer channel) {

                // AM values are plain integers and are shown as they are, with no scaling.
                if (mHasAM) {
                    tv_channel.setText(String.valueOf(channel));
                    itv_channel.setText(String.valueOf(channel));
                    if (mChannelFromUser) {
                        if (!mChannelMove) {
                            mChannelFromUser = false;
                        }
                    } else {
                        if (!mChannelMove) {
                            channel_bar_am.setChannel(channel);
                        }
                    }
                }
            }
        });
        // Maps band codes to tabs, dial visibility and the short band label.
        mBaseViewModel.getFmBandListData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer fmBand) {
                String[] arrayListData = mBaseViewModel.getFmBandChannelArrayListData().getValue();
                int index = arrayListData == null ? 0 : arrayListData.length;
                switch (fmBand) {
                    case 1:
                        setFmTitleCheck(1);
                        for (int i = 0; i < index; i++) {

                        }
                        break;
                    case 2:
                        setFmTitleCheck(2);
                        for (int i = 0; i < index; i++) {

                        }
                        break;
                    case 3:
                        setFmTitleCheck(3);
                        for (int i = 0; i < index; i++) {

                        }
                        break;
                    case 4:
                        setFmTitleCheck(4);
                        for (int i = 0; i < index; i++) {

                        }
                        break;
                    case 5:
                        setFmTitleCheck(5);
                        for (int i = 0; i < index; i++) {

                        }
                        break;
                }
                // Bands 1 to 3 read "FM1" to "FM3". Band 4 gives "AM1" and band 5 gives "AM2".
                tv_fm_msg.setText(fmBand < 4 ? "FM" + fmBand : "AM" + (fmBand - 3));
            }
        });

        mBaseViewModel.getFmBandChannelArrayListData().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(String[] arrayListData) {
                // Labels change only when all six preset values are present; a shorter or null
                // array keeps the old labels.
                if (arrayListData != null && arrayListData.length >= 6) {
                    ctv_fm_channel1.setText("P1\n" + arrayListData[0]);
                    ctv_fm_channel2.setText("P2\n" + arrayListData[1]);
                    ctv_fm_channel3.setText("P3\n" + arrayListData[2]);
                    ctv_fm_channel4.setText("P4\n" + arrayListData[3]);
                    ctv_fm_channel5.setText("P5\n" + arrayListData[4]);
                    ctv_fm_channel6.setText("P6\n" + arrayListData[5]);
                }
            }
        });
        // Binding is explicit to this app's package. The rest of the start-up, including the
        // callback and the synchronize command, happens in onServiceConnected.
        Intent intent = new Intent(this, BleService.class);
        intent.setPackage(getPackageName());
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the overlay and starts the progress view, then hides both after the given
     * milliseconds. Overlapping calls each post their own hide, so the earliest one to run hides
     * the overlay.
     */
    private void initLoading(int duration) {
        ll_fm_activity_state.setVisibility(View.VISIBLE);
        pv_fm_activity_prompt.start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pv_fm_activity_prompt.stop();
                ll_fm_activity_state.setVisibility(View.INVISIBLE);
            }
        }, duration);
    }

    /**
     * INVISIBLE rather than GONE, so the tab row keeps its layout when AM is off.
     */
    private void initShowAmTab() {
        ctv_am_one.setVisibility(mHasAM ? View.VISIBLE : View.INVISIBLE);
        ctv_am_two.setVisibility(mHasAM ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Handles the AM dial. It mirrors the FM listener, except that values are whole numbers with
     * no scaling by 100.
     */
    private AMChannelScrollBar.OnChangeListener mAmChangeBarListener = new AMChannelScrollBar.OnChangeListener() {
        @Override
        public void onChanged(AMChannelScrollBar bar, boolean fromUser) {
            mChannelFromUser = fromUser;
            // Labels update only on exact multiples of the step. With step 9, 531 is shown, but
            // 532 leaves the previous number on screen.
            int channel = (int) bar.getChannel();
            if (mAmTep > 0) {
                if (channel % mAmTep == 0) {
                    itv_channel.setText(String.valueOf(channel));
                    tv_channel.setText(String.valueOf(channel));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(AMChannelScrollBar bar) {
            mChannelMove = true;
            // Shares mChannelRunnable and mChannelMove with the FM dial, so only one dial drag is
            // tracked at a time.
            mHandler.postDelayed(mChannelRunnable, 200);
        }

        @Override
        public void onStopTrackingTouch(AMChannelScrollBar bar) {
            mChannelMove = false;
            try {
                mHandler.removeCallbacks(mChannelRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChannelFromUser = false;
                        byte[] bytes = OrderSet.write_fm_band_channel;
                        int channel = (int) channel_bar_am.getChannel();

                        // With no step known yet (0), the raw dial value is sent unsnapped.
                        int remainder = mAmTep > 0 ? channel % mAmTep : 0;
                        if (remainder != 0) {
                            channel = channel - remainder;
                        }

                        byte[] channel_bytes = Convert.intToBytes4HighLow(channel);
                        bytes[2] = channel_bytes[2];
                        bytes[3] = channel_bytes[3];
                        // AM1 maps to band 4; anything else, including no AM tab checked, maps to
                        // 5.
                        if (ctv_am_one.isChecked()) {
                            bytes[4] = 4;
                        } else {
                            bytes[4] = 5;
                        }
                        writeData(bytes);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(this, BleService.class);
        intent.setPackage(getPackageName());
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        try {
            // Unbinds only after a connection has been made. Any exception from unbinding is
            // printed and does not stop the activity from stopping.
            if (mBleService != null) {
                unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            blur_view.setVisibility(View.GONE);
        } else {
            blur_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives each notification from the service. The value is turned into upper-case hex, and
     * the command prefix decides how the rest is split, two hex characters per byte.
     */
    private BackDataCallBack mRevDataCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address, BluetoothGattCharacteristic characteristic, byte[] value) {
            String hex = Convert.bytesToHexString(value).toUpperCase();
            Log.d(TAG, "receviceData: " + hex);
            if (hex.startsWith(OrderSet.notice_fm_channel)) {
                // channel in chars 4..8, band in chars 8..10 when present
                if (hex.length() >= 10) {
                    // Example: if characters 8 to 10 are "04", band 4 counts as AM, and "03E7" in
                    // characters 4 to 8 sets AM channel 999. With band "01", "2666" sets FM
                    // channel 9830.
                    int band = Integer.valueOf(hex.substring(8, 10), 16);
                    mBaseViewModel.setFmBand(band);
                    if (band >= 4) {
                        mBaseViewModel.setAmChannel(Integer.valueOf(hex.substring(4, 8), 16));
                    } else {
                        mBaseViewModel.setFmChannel(Integer.valueOf(hex.substring(4, 8), 16));
                    }
                } else {
                    // A notice without a band byte is always treated as FM. It needs at least 8
                    // hex characters.
                    mBaseViewModel.setFmChannel(Integer.valueOf(hex.substring(4, 8), 16));
                }

            } else if (hex.startsWith(OrderSet.notice_channel_range)) {
                // channel range: FM min, FM max, FM step, AM min, AM max, AM step
                int fmMin = Integer.parseInt(hex.substring(4, 8), 16);
                int fmMax = Integer.parseInt(hex.substring(8, 12), 16);
                int fmStep = Integer.parseInt(hex.substring(12, 14), 16);
                // Replaces the FM snapping step right away, and it applies to the next dial change
                // or send.
                mFmTep = fmStep;

                int amMin = Integer.parseInt(hex.substring(14, 18), 16);
                int amMax = Integer.parseInt(hex.substring(18, 22), 16);
                int amStep = Integer.parseInt(hex.substring(22, 24), 16);
                // The AM range and step are applied here, and the AM bar is rescaled right away.
                // setChannelRange takes the maximum first.
                mAmTep = amStep;
                channel_bar_am.setChannelRange(amMax, amMin);

            } else if (hex.startsWith(OrderSet.notice_fm_band_channel_array)) {
                // Layout: band in characters 4 to 6, then six 4-character preset values starting
                // at 6, 10, 14, 18, 22 and 26, so at least 30 hex characters are read.
                int band = Integer.valueOf(hex.substring(4, 6), 16);
                mBaseViewModel.setFmBand(band);
                String[] channelArray = new String[6];
                // AM presets are kept as integers. FM presets are divided by 100, so "2666"
                // becomes "98.30".
                if (band >= 4) {
                    channelArray[0] = String.valueOf(Integer.parseInt(hex.substring(6, 10), 16));
                    channelArray[1] = String.valueOf(Integer.parseInt(hex.substring(10, 14), 16));
                    channelArray[2] = String.valueOf(Integer.parseInt(hex.substring(14, 18), 16));
                    channelArray[3] = String.valueOf(Integer.parseInt(hex.substring(18, 22), 16));
                    channelArray[4] = String.valueOf(Integer.parseInt(hex.substring(22, 26), 16));
                    channelArray[5] = String.valueOf(Integer.parseInt(hex.substring(26, 30), 16));
                } else {
                    channelArray[0] = String.format("%.2f", Integer.parseInt(hex.substring(6, 10), 16) / 100f);
                    channelArray[1] = String.format("%.2f", Integer.parseInt(hex.substring(10, 14), 16) / 100f);
                    channelArray[2] = String.format("%.2f", Integer.parseInt(hex.substring(14, 18), 16) / 100f);
                    channelArray[3] = String.format("%.2f", Integer.parseInt(hex.substring(18, 22), 16) / 100f);
                    channelArray[4] = String.format("%.2f", Integer.parseInt(hex.substring(22, 26), 16) / 100f);
                    channelArray[5] = String.format("%.2f", Integer.parseInt(hex.substring(26, 30), 16) / 100f);
                }
                // The band is set before the array, so the tabs switch first and the preset labels
                // follow.
                mBaseViewModel.setFmBandChannelArray(channelArray);
            }
        }
    };

    /**
     * While a drag lasts, sends the current dial channel every 200 ms. Each run reposts itself
     * only while mChannelMove is true, and touch stop also removes any pending run.
     */
    private final Runnable mChannelRunnable = new Runnable() {
        public void run() {
            if (mChannelMove) {
                byte[] bytes = OrderSet.write_fm_band_channel;
                int channel = 0;
                // Checks tabs in order FM1, FM2, FM3, AM1; if none of them is checked, band 5 is
                // used.
                if (ctv_fm_one.isChecked()) {
                    bytes[4] = 1;
                } else if (ctv_fm_two.isChecked()) {
                    bytes[4] = 2;
                } else if (ctv_fm_three.isChecked()) {
                    bytes[4] = 3;
                } else if (ctv_am_one.isChecked()) {
                    bytes[4] = 4;
                } else {
                    bytes[4] = 5;
                }
                // Bands 4 and 5 read the AM dial as an integer, and bands 1 to 3 read the FM dial
                // in hundredths. Both are snapped down to their step.
                if (bytes[4] > 3) {
                    channel = (int) channel_bar_am.getChannel();
                    int remainder = mAmTep > 0 ? channel % mAmTep : 0;
                    if (remainder != 0) {
                        channel = channel - remainder;
                    }
                } else {
                    channel = (int) (channel_bar.getChannel() * 100);
                    int remainder = channel % mFmTep;
                    if (remainder != 0) {
                        channel = channel - remainder;
                    }
                }
                byte[] channel_bytes = Convert.intToBytes4HighLow(channel);
                bytes[2] = channel_bytes[2];
                bytes[3] = channel_bytes[3];
                writeData(bytes);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * One listener serves every button; the view id chooses the command.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uiv_back:
                    finish();
                    break;
                case R.id.uiv_last:
                    writeData(OrderSet.write_last_click);
                    break;
                case R.id.uiv_next:
                    writeData(OrderSet.write_next_click);
                    break;
                case R.id.ctv_am_two:
                    // Band tabs show a short 200 ms overlay and check their own tab at once,
                    // without waiting for the device to confirm.
                    initLoading(200);
                    setFmTitleCheck(5);
                    // Byte 2 carries the band code, from 1 to 5. The shared OrderSet array keeps
                    // whatever was last written there.
                    byte[] bytes1 = OrderSet.write_set_band;
                    bytes1[2] = 5;
                    writeData(bytes1);
                    break;
                // A short press on a preset sends its recall command. A long press (below) sends
                // the matching save command instead.
                case R.id.ctv_fm_channel1:
                    writeData(OrderSet.write_fm_channel1);
                    break;
                case R.id.ctv_fm_channel2:
                    writeData(OrderSet.write_fm_channel2);
                    break;
                case R.id.ctv_fm_channel3:
                    writeData(OrderSet.write_fm_channel3);
                    break;
                case R.id.ctv_fm_channel4:
                    writeData(OrderSet.write_fm_channel4);
                    break;
                case R.id.ctv_fm_channel5:
                    writeData(OrderSet.write_fm_channel5);
                    break;
                case R.id.ctv_fm_channel6:
                    writeData(OrderSet.write_fm_channel6);
                    break;
                case R.id.ctv_fm_one:
                    initLoading(200);
                    byte[] bytes2 = OrderSet.write_set_band;
                    bytes2[2] = 1;
                    writeData(bytes2);
                    setFmTitleCheck(1);
                    break;
                case R.id.ctv_fm_two:
                    initLoading(200);
                    byte[] bytes3 = OrderSet.write_set_band;
                    bytes3[2] = 2;
                    writeData(bytes3);
                    setFmTitleCheck(2);
                    break;
                case R.id.ctv_fm_three:
                    initLoading(200);
                    byte[] bytes4 = OrderSet.write_set_band;
                    bytes4[2] = 3;
                    writeData(bytes4);
                    setFmTitleCheck(3);
                    break;
                case R.id.ctv_fm_ams:
                    writeData(OrderSet.write_ams_short);
                    break;
                case R.id.ctv_fm_band:
                    writeData(OrderSet.write_band);
                    break;
                case R.id.ctv_am_one:
                    initLoading(200);
                    setFmTitleCheck(4);
                    byte[] bytes = OrderSet.write_set_band;
                    bytes[2] = 4;
                    writeData(bytes);
                    break;
            }
        }
    };

    /**
     * Returning true consumes the long press, so no recall click follows a save.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.ctv_fm_channel1:
                    writeData(OrderSet.write_save_fm_channel1);
                    break;
                case R.id.ctv_fm_channel2:
                    writeData(OrderSet.write_save_fm_channel2);
                    break;
                case R.id.ctv_fm_channel3:
                    writeData(OrderSet.write_save_fm_channel3);
                    break;
                case R.id.ctv_fm_channel4:
                    writeData(OrderSet.write_save_fm_channel4);
                    break;
                case R.id.ctv_fm_channel5:
                    writeData(OrderSet.write_save_fm_channel5);
                    break;
                case R.id.ctv_fm_channel6:
                    writeData(OrderSet.write_save_fm_channel6);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen. Repeated back events and all other keys
        // return false, meaning unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the only reference to the service. writeData refuses to send while it is null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BleService.BleBinder) iBinder).getService();
            // The callback must be registered before the synchronize command, so the device's
            // replies are not missed.
            mBleService.setmBackDataCallBack(mRevDataCallBack);
            writeData(OrderSet.write_synchronize);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Set to null so that writeData stops sending and onStop skips unbinding.
            mBleService = null;
        }
    };

    /**
     * Returns true only when the service reports 0 for the write. When the device is not
     * connected, nothing is sent, the scan screen opens in a new task, and false is returned.
     * Before the service connects, nothing is sent and false is returned.
     */
    public boolean writeData(byte[] bytes) {
        if (mBleService == null) {
            return false;
        }
        if (mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
            // Sends to the address stored in the model, through characteristic FFF1 of service
            // FFF0.
            return mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, bytes) == 0;
        }

        // Each write attempt while disconnected opens the scan screen again.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return false;
    }
}
