/*
 * Edits one audio channel's filter, phase, gain and delay settings by exchanging byte commands
 * with a Bluetooth LE device through a bound BleService. onCreate must run initData before
 * initView, because initView reads the server result and the channel index; initService then binds
 * the service, and onServiceConnected registers mServiceCallBack. Device reports arrive in
 * receviceData, move to the UI thread and are parsed by notice, which is the only place the filter
 * and phase highlighting is redrawn. Button taps, the gain seek bar and the AccSetFrequencyDialog
 * callbacks change the fields and send commands through writeData. The static handler and the
 * static drag flags tie outgoing gain writes to incoming reports.
 */
package com.valnera.app.dsp.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.lihang.ShadowLayout;
import com.valnera.app.dsp.BackDataCallBack;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.database.entity.DelayLimit;
import com.valnera.database.entity.ServerResult;
import com.valnera.widget.AccSetFrequencyDialog;
import com.valnera.widget.ProgressView;

/**
 * Each tap handler sends a command and leaves the on-screen state unchanged until the device's
 * report is parsed, except the gain text, which follows the seek bar directly.
 */
public class AccSetActivity extends CrashBaseActivity implements View.OnClickListener {

    private TextView btHight;
    private TextView btLow;
    private TextView btGain0;
    private TextView btGain180;
    private SeekBar btSekbar;
    private TextView tvFrequ;
    private ImageView btSound;
    private TextView tvGainValue;
    private ConstraintLayout btTimeOutSet;
    private TextView tvTimeValue;
    private TextView tvAccName;
    /**
     * 0 means no filter is active, 1 the low filter and 2 the high filter. It is sent as byte 3 of
     * the full command and overwritten by every matching report.
     */
    private int mCuQualIndex = 0;
    private int mCuLowPLValue = 0;
    private int mCuHigPLValue = 0;
    /**
     * Raw delay value from the device; the label shows it divided by ten, so a report value of 50
     * displays as "5ms".
     */
    private int mCuTime = 0;
    private int mCuPhase = 0;

    private ImageView img_choose;
    private LinearLayout ll_back;
    private LinearLayout ll_choose;
    private TextView tv_chose_6db;
    private TextView tv_chose_12db;
    private TextView tv_chose_18db;
    private TextView tv_chose_24db;
    private TextView tv_slope_value;
    private TextView tv_time_tips;

    /**
     * Slope indices 0 to 3, which getSlopeStr maps to 6, 12, 18 and 24 DB/OCT and the four choice
     * rows set.
     */
    private int mCuLowSlopeValue;
    private int mCuHigSlopeValue;
    /**
     * One-based channel number; every outgoing command and every report prefix uses mIndex - 1.
     */
    private int mIndex;
    private BleService mBleService;
    private BaseViewModel mBaseViewModel;
    private ServerResult serverResult;
    /**
     * Passed to the dialog builder and handed back as the type argument of each SeekBarCallBack
     * event, so the callback knows which dialog sent it.
     */
    public static int TYPE_PL = 0;
    public static int TYPE_TIME = 1;
    /**
     * Holds the type of the dialog whose drag most recently started; the delayed send in
     * SeekBarkStart reads it when it runs.
     */
    private int TYPE_CU_Dialog = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_set);
        initData();
        initView();
        initService();
    }

    private void initService() {
        Intent intent = new Intent(this, BleService.class);
        intent.setPackage(getPackageName());
        // mBleService stays null until onServiceConnected runs, so any writeData call before then
        // returns false and sends nothing.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void initData() {
        // Precondition: the launching Intent must carry an Integer extra "acc"; a missing bundle
        // or a value of another type throws here.
        mIndex = (Integer) getIntent().getExtras().get("acc");
        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);
        // Only a non-empty string is parsed; otherwise serverResult stays null and initView keeps
        // the default delay limit.
        String serverStr = mBaseViewModel.getCuDevServerResult();
        if (null != serverStr && serverStr.length() > 0) {
            serverResult = new Gson().fromJson(serverStr, ServerResult.class);
        }
    }

    /**
     * Phase 0 highlights the 0 button and phase 1 the 180 button. The selected one gets acc_bt_bg
     * with acc_set_qua_text_color text, the other gets the no-click background with white text.
     * Other values change nothing.
     */
    private void showPhase(int phase) {
        Drawable bt_bg = getDrawable(R.drawable.acc_bt_bg);
        Drawable bt_bg_noclick = getDrawable(R.drawable.acc_set_head_bt_bg_noclick);
        int noClickText = getColor(R.color.acc_set_qua_text_color);
        int clickText = getColor(R.color.white);

        switch (phase) {
            case 0:
                btGain0.setBackground(bt_bg);
                btGain180.setBackground(bt_bg_noclick);
                btGain0.setTextColor(noClickText);
                btGain180.setTextColor(clickText);
                break;
            case 1:
                btGain0.setBackground(bt_bg_noclick);
                btGain180.setBackground(bt_bg);
                btGain0.setTextColor(clickText);
                btGain180.setTextColor(noClickText);
                break;
        }
    }

    private void showQual(int qual) {
        // The frequency text follows the field, not the qual argument; both are equal at the only
        // call. For example, with qual 2 and a high value of 4000 the label reads "4000Hz", and
        // with qual 0 it reads "0Hz".
        if (mCuQualIndex != 0) {

            tvFrequ.setText((mCuQualIndex == 1 ? mCuLowPLValue : mCuHigPLValue) + "Hz");
        } else
            tvFrequ.setText("0Hz");
        Drawable bt_bg = getDrawable(R.drawable.acc_bt_bg);
        Drawable bt_bg_noclick = getDrawable(R.drawable.acc_set_head_bt_bg_noclick);
        int clickText = getColor(R.color.white);
        int noClickText = getColor(R.color.acc_set_qua_text_color);

        // Only cases 1 and 2 rewrite the slope text, so after case 0 the last slope shown stays on
        // screen.
        switch (qual) {
            case 0:
                btHight.setBackground(bt_bg_noclick);
                btLow.setBackground(bt_bg_noclick);
                btHight.setTextColor(clickText);
                btLow.setTextColor(clickText);

                break;
            case 1:
                btHight.setBackground(bt_bg_noclick);
                btLow.setBackground(bt_bg);
                btLow.setTextColor(noClickText);
                btHight.setTextColor(clickText);
                tv_slope_value.setText(getSlopeStr(mCuLowSlopeValue));
                break;
            case 2:
                btHight.setBackground(bt_bg);
                btLow.setBackground(bt_bg_noclick);
                btLow.setTextColor(clickText);
                btHight.setTextColor(noClickText);
                tv_slope_value.setText(getSlopeStr(mCuHigSlopeValue));
                break;
        }
    }

    private void initView() {
        findViewById(R.id.img_close);
        tvAccName = findViewById(R.id.tv_head_title);
        ll_state = findViewById(R.id.ll_state);
        ProgressView pv = findViewById(R.id.pv_31_8_prompt);
        pv.start();
        // The loading overlay is hidden one second later by mLoadinRun, whether or not any report
        // has arrived.
        mHandler.postDelayed(mLoadinRun, 1000);

        tvGainValue = findViewById(R.id.tv_accsetactivity_sound_value);
        btHight = findViewById(R.id.tv_hight_bt);
        btSound = findViewById(R.id.img_accsetactivity_icon_sound);
        btSekbar = findViewById(R.id.sebar_sound);
        tvFrequ = findViewById(R.id.tv_acc_frequency);

        btTimeOutSet = findViewById(R.id.ll_accset_timeout);
        tvTimeValue = findViewById(R.id.tv_time_value);

        img_choose = findViewById(R.id.img_choose);
        ll_back = findViewById(R.id.ll_back);
        ll_choose = findViewById(R.id.ll_choose);
        tv_chose_6db = findViewById(R.id.tv_chose_6db);
        tv_chose_12db = findViewById(R.id.tv_chose_12db);
        tv_chose_18db = findViewById(R.id.tv_chose_18db);
        tv_chose_24db = findViewById(R.id.tv_chose_24db);
        tv_slope_value = findViewById(R.id.tv_slope_value);
        tv_time_tips = findViewById(R.id.tv_time_tips);
        // A limit max of 200 gives mDelayTime 20 and the tip "(0-20ms)", and a missing limit falls
        // back to 20. Any other server code keeps the field default of 20 and the layout's own tip
        // text.
        if (serverResult != null && serverResult.getCode() == 200) {
            DelayLimit delayLimit = serverResult.getResult().getDataDefinition().getChannel().getDelayLimit();
            mDelayTime = delayLimit == null ? 20 : Integer.valueOf(delayLimit.getMax()) / 10;
            tv_time_tips.setText("(0-" + mDelayTime + "ms)");
        }
        btLow = findViewById(R.id.tv_low_bt);
        btGain0 = findViewById(R.id.tv_acc_gain0);
        btGain180 = findViewById(R.id.tv_acc_gain180);
        btSekbar.setOnSeekBarChangeListener(seekBarListener);

        btSound.setOnClickListener(this);
        btGain180.setOnClickListener(this);
        btGain0.setOnClickListener(this);
        btHight.setOnClickListener(this);
        btLow.setOnClickListener(this);
        tvFrequ.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        showTitle();
        btTimeOutSet.setOnClickListener(this);
        tv_slope_value.setOnClickListener(this);

        tv_chose_6db.setOnClickListener(this);
        tv_chose_12db.setOnClickListener(this);
        tv_chose_18db.setOnClickListener(this);
        tv_chose_24db.setOnClickListener(this);

    }

    /**
     * Channels 1 to 6 use string resources and 7 uses a literal; any other index leaves the title
     * empty.
     */
    private void showTitle() {
        String accName = "";
        switch (mIndex) {
            case 1:
                accName = getString(R.string.acc_str_1);
                break;
            case 2:
                accName = getString(R.string.acc_str_2);
                break;
            case 3:
                accName = getString(R.string.acc_str_3);
                break;
            case 4:
                accName = getString(R.string.acc_str_4);
                break;
            case 5:
                accName = getString(R.string.acc_str_5);
                break;
            case 6:
                accName = getString(R.string.acc_str_6);
                break;
            case 7:
                accName = "CH7";
                break;
        }
        tvAccName.setText(accName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_accsetactivity_icon_sound:
                // Sends the same synchronize bytes that go out on every window focus change.
                writeData(OrderSet.write_synchronize);
                break;
            case R.id.tv_acc_gain0:
                sendPhaseCmd(0);
                break;
            case R.id.tv_acc_frequency:
                // The frequency dialog opens only while a filter is active and after realyOpen has
                // been set by a report.
                if (mCuQualIndex != 0) {
                    if (realyOpen)
                        showFreDialog();
                }
                break;
            case R.id.tv_low_bt:
                sendLowCmd();
                break;
            case R.id.tv_hight_bt:
                sendHightCmd();
                break;
            case R.id.tv_acc_gain180:
                sendPhaseCmd(1);
                break;
            case R.id.ll_accset_timeout:
                showTimeOutDialog();
                break;
            case R.id.ll_back:
                finish();
                break;

            case R.id.tv_slope_value:
                if (mCuQualIndex != 0) {
                    if (realyOpen)
                        setLlChoose();
                }
                break;
            case R.id.tv_chose_6db:
                // The chosen slope goes to the active filter. With no filter active, no field
                // changes, but the full command is still sent with the current values.
                if (mCuQualIndex == 1) {
                    mCuLowSlopeValue = 0;
                } else if (mCuQualIndex == 2) {
                    mCuHigSlopeValue = 0;
                }
                sendAllCmd();
                closeChoose();
                break;
            case R.id.tv_chose_12db:
                if (mCuQualIndex == 1) {
                    mCuLowSlopeValue = 1;
                } else if (mCuQualIndex == 2) {
                    mCuHigSlopeValue = 1;
                }
                sendAllCmd();
                closeChoose();
                break;

            case R.id.tv_chose_18db:
                if (mCuQualIndex == 1) {
                    mCuLowSlopeValue = 2;
                } else if (mCuQualIndex == 2) {
                    mCuHigSlopeValue = 2;
                }
                sendAllCmd();
                closeChoose();
                break;

            case R.id.tv_chose_24db:
                if (mCuQualIndex == 1) {
                    mCuLowSlopeValue = 3;
                } else if (mCuQualIndex == 2) {
                    mCuHigSlopeValue = 3;
                }
                sendAllCmd();
                closeChoose();
                break;

        }
    }

    /**
     * Hides the list without flipping mOpenChoose, so after a pick the flag is false. The next tap
     * on the slope value keeps the list hidden, and the tap after that shows it.
     */
    private void closeChoose() {
        ll_choose.setVisibility(View.INVISIBLE);
    }

    /**
     * mOpenChoose true means this tap opens the list with the up icon. The flag starts true, so
     * the first tap shows the list.
     */
    private void setLlChoose() {
        img_choose.setImageResource(mOpenChoose ? R.drawable.choose_up : R.drawable.choose_down);
        ll_choose.setVisibility(mOpenChoose ? View.VISIBLE : View.INVISIBLE);
        mOpenChoose = !mOpenChoose;
    }

    /**
     * The dialogs are static, so the latest one built by any instance is the one CanCle and
     * Confirm dismiss.
     */
    private static AccSetFrequencyDialog mPLDialog;
    private AccSetFrequencyDialog.Builder mPLDialogBuilder;
    private static AccSetFrequencyDialog mTimeDialog;
    private AccSetFrequencyDialog.Builder mTimeDialogBuilder;

    private void showTimeOutDialog() {
        String title = getString(R.string.acc_time_title);
        // The dialog's maximum is mDelayTime, and it starts at the raw mCuTime from the last
        // report.
        mTimeDialogBuilder = new AccSetFrequencyDialog.Builder(this, mSeekBarCallBack, title, mDelayTime, TYPE_TIME, mCuTime);
        mTimeDialog = mTimeDialogBuilder.create();
        mTimeDialog.show();
    }

    /**
     * Builds the 10-byte filter command in the same layout that notice parses. For example,
     * channel 2 with the low filter at 1000 Hz, slope 1, and the high filter at 4000 Hz, slope 2,
     * gives 89 05 01 01 03 E8 01 0F A0 02.
     */
    private byte[] sendAllCmd() {
        byte[] allCmd = new byte[10];
        allCmd[0] = (byte) 0x89;
        allCmd[1] = (byte) 0x05;
        allCmd[2] = (byte) (mIndex - 1);
        allCmd[3] = (byte) (mCuQualIndex);
        // Each frequency is split big-endian into two bytes, so 1000 becomes 0x03, 0xE8. Values
        // above 65535 would lose their upper bits, but the dialog's 20000 maximum fits.
        allCmd[4] = (byte) ((mCuLowPLValue & 0xff00) >> 8);   //低通
        allCmd[5] = (byte) ((mCuLowPLValue & 0x00ff));
        allCmd[6] = (byte) (mCuLowSlopeValue);
        allCmd[7] = (byte) ((mCuHigPLValue & 0xff00) >> 8);  //高通
        allCmd[8] = (byte) ((mCuHigPLValue & 0x00ff));
        allCmd[9] = (byte) mCuHigSlopeValue;
        writeData(allCmd);
        return allCmd;
    }

    private void showFreDialog() {
        String title = getString(R.string.acc_fre_title);
        if (mCuQualIndex == 0) {  //默认不点击
            return;
        }
        int value = (mCuQualIndex == 1 ? mCuLowPLValue : mCuHigPLValue);
        // The frequency dialog allows 0 to 20000 and starts at the active filter's current value.
        mPLDialogBuilder = new AccSetFrequencyDialog.Builder(this, mSeekBarCallBack, title, 20000, TYPE_PL, value);
        mPLDialog = mPLDialogBuilder.create();
        mPLDialog.show();
    }

    private void sendPhaseCmd(int value) {
        // OrderSet builds the phase command from the zero-based channel and 0 or 1.
        writeData(OrderSet.get31EqPhaseCmd(mIndex - 1, value));
    }

    /**
     * Tapping Low while it is active turns filtering off; tapping it while High is active switches
     * to Low. The highlight changes only when the device's report is parsed.
     */
    private void sendLowCmd() {
        if (mCuQualIndex == 1) {
            mCuQualIndex = 0;
        } else {
            mCuQualIndex = 1;
        }
        sendAllCmd();
    }

    private void sendHightCmd() {
        // Same toggle as sendLowCmd, with 2 as the High state.
        if (mCuQualIndex == 2) {
            mCuQualIndex = 0;
        } else {
            mCuQualIndex = 2;
        }
        sendAllCmd();
    }


    String getSlopeStr(int index) {
        String slopeStr = "";
        switch (index) {
            case 0:
                slopeStr = "6DB/OCT";
                break;
            case 1:
                slopeStr = "12DB/OCT";
                break;
            case 2:
                slopeStr = "18DB/OCT";
                break;
            case 3:
                slopeStr = "24DB/OCT";
                break;
        }
        return slopeStr;
    }


    /**
     * Returns true only when the service is bound, the stored address is connected and
     * writeCharacteristic returns 0. Any other case returns false, and nothing is retried.
     */
    public boolean writeData(byte[] order) {
        if (mBleService != null) {
            if (mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
                int res = mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(),
                        OrderSet.FFF0,
                        OrderSet.FFF1,
                        order);
                if (0 == res) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            if (mBleService != null) {
                // Stops and unbinds the service and drops the callback reference. If onStop
                // already ran, mBleService is null and this block is skipped.
                mBleService.stopSelf();
                unbindService(mServiceConnection);
                mBleService = null;
                mServiceCallBack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // After this runs, mBleService is null and every writeData returns false until onRestart
        // has bound the service again.
        try {
            if (mBleService != null) {
                mBleService.stopSelf();
                unbindService(mServiceConnection);
                mBleService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initService();
    }

    /**
     * Drops reports with a null characteristic or an empty address, and posts the rest to the UI
     * thread because notice updates views.
     */
    BackDataCallBack mServiceCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address,
                                 BluetoothGattCharacteristic gattCharacteristic,
                                 final byte[] data) {
            if (gattCharacteristic != null) {
                if (TextUtils.isEmpty(address)){
                    return;
                }
            }else {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notice(data);
                }
            });
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BleService.BleBinder binder = (BleService.BleBinder) service;
            mBleService = binder.getService();
            // Runs on every bind, so after onStop unbinds and onRestart rebinds, the callback is
            // registered again.
            mBleService.setmBackDataCallBack(mServiceCallBack);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBleService = null;
        }
    };

    private void notice(byte[] data) {
        // Each byte becomes two uppercase hex characters, so byte n of the report sits at
        // substring(2n, 2n+2), and the uppercase prefixes compare correctly.
        String hex = Convert.bytesToHexString(data).toUpperCase();

        // The prefix "89050" plus a digit matches bytes 89 05 0N only while mIndex - 1 is a single
        // digit. For mIndex 2, the report 8905010103E8010FA002 sets qual 1, low 1000, low slope 1,
        // high 4000 and high slope 2.
        if (hex.startsWith("89050" + (mIndex - 1))) {     //前边是 index  后边是 具体的
            mCuQualIndex = Integer.valueOf(hex.substring(6, 8), 16);
            mCuLowPLValue = Integer.valueOf(hex.substring(8, 12), 16);
            mCuLowSlopeValue = Integer.valueOf(hex.substring(12, 14), 16);
            mCuHigPLValue = Integer.valueOf(hex.substring(14, 18), 16);
            mCuHigSlopeValue = Integer.valueOf(hex.substring(18, 20), 16);
            // realyOpen is only ever set here, so a later report with qual 0 leaves it true.
            if (mCuQualIndex != 0) {
                realyOpen = true;
            }
            showQual(mCuQualIndex);
        } else if (hex.startsWith("89030" + (mIndex - 1))) {
            mCuPhase = Integer.valueOf(hex.substring(6, 8), 16);
            showPhase(mCuPhase);
        } else if (hex.startsWith("89020" + (mIndex - 1))) {
            // A gain report is applied only when the user is neither dragging nor responsible for
            // the last change. A report arriving after a drag ends clears the user flag instead of
            // moving the bar. A level of 40 sets the bar to 40 and shows "8".
            if (!mVolumeBarFromUser) {
                if (!mVolumeBarMove) {
                    int level = Integer.valueOf(hex.substring(6, 8), 16);
                    changeSeekBarShow(level);
                    tvGainValue.setText((level - 32) + "");
                }
            } else {
                if (!mVolumeBarMove) {
                    mVolumeBarFromUser = false;
                }
            }

        } else if (hex.startsWith("89040" + (mIndex - 1))) {
            mCuTime = Integer.valueOf(hex.substring(6, 8), 16);
            // A zero delay leaves the previous label text unchanged.
            if (mCuTime > 0)
                tvTimeValue.setText((mCuTime / 10) + "ms");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gain and loss of focus. The first focus can come before the service is
        // bound, in which case writeData drops the request.
        writeData(OrderSet.write_synchronize);
        super.onWindowFocusChanged(hasFocus);
    }

    private void changeSeekBarShow(int progress) {
        btSekbar.setProgress(progress);
    }

    /**
     * Its callback returns false and it is only used for postDelayed runnables. Being static, it
     * and the drag flags below are shared by every instance of this activity.
     */
    static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * 音量条
     */
    static boolean mVolumeBarMove = false;
    /**
     * Both flags are also set by mSeekBarCallBack, so dragging in a frequency or time dialog also
     * suspends applying gain reports.
     */
    static boolean mVolumeBarFromUser;
    /**
     * While the bar is held, this resends the current level every 200 ms. It writes the channel
     * and level into OrderSet.write_eq_31_gain in place, so that array keeps the last values
     * written.
     */
    private final Runnable mVolumeBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVolumeBarMove) {
                byte[] write_eq_31_gain = OrderSet.write_eq_31_gain;
                int level = btSekbar.getProgress();
                write_eq_31_gain[2] = (byte) (mIndex - 1);
                write_eq_31_gain[3] = (byte) (level);
                writeData(write_eq_31_gain);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mVolumeBarFromUser = fromUser;
            tvGainValue.setText((progress - 32) + "");   //0-根据 -32-32 变成0-64分贝
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The first gain write goes out 200 ms after the touch starts; mVolumeBarRunnable then
            // repeats it.
            mVolumeBarMove = true;
            mHandler.postDelayed(mVolumeBarRunnable, 200);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVolumeBarMove = false;
            try {
                // Removes the repeating write, then sends the final level 300 ms after release and
                // clears the user flag at that moment.
                mHandler.removeCallbacks(mVolumeBarRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeBarFromUser = false;
                        byte[] write_eq_31_gain = OrderSet.write_eq_31_gain;
                        int level = btSekbar.getProgress();
                        write_eq_31_gain[2] = (byte) (mIndex - 1);
                        write_eq_31_gain[3] = (byte) (level);
                        writeData(write_eq_31_gain);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable mLoadinRun = new Runnable() {
        @Override
        public void run() {
            ll_state.setVisibility(View.GONE);
        }
    };
    private ShadowLayout ll_state;
    /**
     * Upper bound in ms for the delay dialog; it stays 20 unless initView reads a server limit.
     */
    private int mDelayTime = 20;
/**
 * 控制 展开收缩的动
 */

    private boolean mOpenChoose = true;
    /**
     * 时间
     */
    private final Runnable mPlTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVolumeBarMove) {
            }
        }
    };
    /**
     * Receives events from both dialogs and branches on type. Frequency events update the active
     * filter's field and go out through sendAllCmd. Delay events are sent as the dialog value
     * times ten, so 5 is sent as 50.
     */
    public AccSetFrequencyDialog.Builder.SeekBarCallBack mSeekBarCallBack = new AccSetFrequencyDialog.Builder.SeekBarCallBack() {
        int mCuProgress;

        @Override
        public void SeekBarkChange(SeekBar seekBar, int progress, boolean fromUser, int type) {
            mCuProgress = progress;
            mVolumeBarFromUser = fromUser;
            if (type == TYPE_PL) {
                if (mCuQualIndex == 1) {
                    mCuLowPLValue = progress;
                } else if (mCuQualIndex == 2) {
                    mCuHigPLValue = progress;
                }
            }
        }

        @Override
        public void SeekBarkStart(int progress, int max, int type) {
            // Schedules a single send 200 ms after the drag starts. A delay send uses the progress
            // captured at the start, while a frequency send reads the fields when it runs.
            mVolumeBarMove = true;
            TYPE_CU_Dialog = type;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TYPE_CU_Dialog == TYPE_TIME) {
                        writeData(OrderSet.get31EqTimeCmd(mIndex - 1, progress * 10));
                    } else {
                        sendAllCmd();
                    }
                }
            }, 200);

        }

        @Override
        public void SeekBarkStop(int progress, int max, int type) {
            // Stores the final frequency and sends it, or the final delay, 300 ms after release.
            mVolumeBarMove = false;
            if (type == TYPE_PL) {
                if (mCuQualIndex == 1) {
                    mCuLowPLValue = progress;
                } else if (mCuQualIndex == 2) {
                    mCuHigPLValue = progress;
                }
            }
            try {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeBarFromUser = false;
                        if (type == TYPE_TIME) {
                            writeData(OrderSet.get31EqTimeCmd(mIndex - 1, progress * 10));
                        } else {
                            sendAllCmd();
                        }
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void CanCle() {
            // Closes the dialogs without restoring anything, so frequency values changed during a
            // drag stay in the fields and go out with the next sendAllCmd.
            if (mPLDialog != null)
                mPLDialog.dismiss();
            if (mTimeDialog != null)
                mTimeDialog.dismiss();
        }

        @Override
        public void Confirm(String value, int type) {
            // The dialog must pass decimal integer text; anything else makes Integer.valueOf throw
            // NumberFormatException.
            int progress = Integer.valueOf(value);
            if (type == TYPE_PL) {
                if (mCuQualIndex == 1) {
                    mCuLowPLValue = progress;
                } else if (mCuQualIndex == 2) {
                    mCuHigPLValue = progress;
                }
            }
            if (type == TYPE_TIME) {
                writeData(OrderSet.get31EqTimeCmd(mIndex - 1, progress * 10));
            } else {
                sendAllCmd();
            }
            if (mPLDialog != null)
                mPLDialog.dismiss();
            if (mTimeDialog != null)
                mTimeDialog.dismiss();
        }

        @Override
        public void add(int progress, int type) {
            // The dialog has already stepped the progress by one within its range; this sends it
            // after 20 ms.
            if (type == TYPE_PL) {
                if (mCuQualIndex == 1) {
                    mCuLowPLValue = progress;
                } else if (mCuQualIndex == 2) {
                    mCuHigPLValue = progress;
                }
            }
            // The runnable captures this step's progress, so each quick tap sends its own value
            // even if more taps follow within 20 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == TYPE_TIME) {
                        writeData(OrderSet.get31EqTimeCmd(mIndex - 1, progress * 10));
                    } else {
                        sendAllCmd();
                    }
                }
            }, 20);

        }

        @Override
        public void less(int progress, int type) {
            // The dialog has already stepped the progress down by one, not below its minimum.
            if (type == TYPE_PL) {
                if (mCuQualIndex == 1) {
                    mCuLowPLValue = progress;
                } else if (mCuQualIndex == 2) {
                    mCuHigPLValue = progress;
                }
            }
            // As in add, each step's captured value is sent 20 ms later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == TYPE_TIME) {
                        writeData(OrderSet.get31EqTimeCmd(mIndex - 1, progress * 10));
                    } else {
                        sendAllCmd();
                    }
                }
            }, 20);

        }
    };
    /**
     * Set by notice once a report shows an active filter; until then, taps on the frequency and
     * slope values do nothing.
     */
    private boolean realyOpen = false;
}
