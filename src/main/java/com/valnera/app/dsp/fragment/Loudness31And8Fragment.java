/*
 * Drives an eight-channel settings screen that sends commands through mIMain.writeData and updates
 * itself from hex reports passed to notice. Channels 1-4, 6 and 7 open AccSetActivity. Channels 5
 * and 8 open an in-page panel whose gain slider, delay slider, phase buttons and four frequency
 * buttons all act on the channel held in the static mCuClickAcc. Commands are built by writing
 * into OrderSet's byte arrays. The phase and frequency buttons repaint only when the matching
 * report comes back through notice, which also keeps per-channel state in mDataList and
 * mPlReports. The delay slider's range comes from the server result held by the view model, read
 * once when the view is first built.
 */
package com.valnera.app.dsp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lihang.ShadowLayout;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.app.dsp.fragment.entity.Ld31And8Data;
import com.valnera.bt.Convert;
import com.valnera.database.entity.DelayLimit;
import com.valnera.database.entity.ServerResult;
import com.valnera.widget.ProgressView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 参量均衡
 *
 */
public class Loudness31And8Fragment extends BaseFragment {
    private SeekBar btSekbar,sb_time;
    private TextView bt_31eq_reset;
    private TextView btGain0,btGain180;
    private CheckedTextView ctv_31hz,ctv_62hz,ctv_125hz,ctv_250hz;//高低通选择按钮
    private ImageView mImgAccess1,mImgAccess2,mImgAccess3,mImgAccess4;//通道按钮
    private ImageView mImgAccess5,mImgAccess6,mImgAccess7,mImgAccess8;//通道按钮
    private ImageView mImgDialogBtClose;
    private ConstraintLayout mClDialogView;
    private TextView mTvDialogTitle;
    /**
     * Channel numbers are 1-based; every command byte and list index uses the value minus 1, so
     * ACC_5 addresses index 4.
     */
    private static int ACC_1 =1,ACC_2=2,ACC_3=3,ACC_4=4,ACC_5=5,ACC_6=6,ACC_7=7,ACC_8=8;
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view. 0 means no
     * channel chosen yet; mCuClickAcc - 1 is then -1, which never equals a report's channel in
     * notice.
     */
    private static int mCuClickAcc = 0;
    private Handler mHandler;
    private TextView tvGainValue;
    private ProgressView pv_prompt;
    private TextView mTvTime;
    private TextView tv_time_tips;
    private ShadowLayout ll_state;
    private ServerResult serverResult;
    /**
     * Upper bound of the delay slider and of the range shown in tv_time_tips; stays 20 until
     * initData reads a server limit.
     */
    private int m04DelayTime = 20;

    private TextView mTvLd1,mTvLd2,mTvLd3,mTvLd4,mTvLd5,mTvLd6,mTvLd7,mTvLd8;
    private int mCuPhase = 0;
    /**
     * Set from the enable byte of the dialog channel's last filter report; sendPlCmd uses it to
     * choose between enabling and disabling.
     */
    private boolean Acc04PlLowIsOpen = false;//是否通路哪一个
    /**
     * Bytes 4 and 5 of that report; mCu04PlLow is compared directly with PL_31 to PL_250.
     */
    private int mCu04PlHig = 0,mCu04PlLow = 0;//所选中的高低频率大小
    /**
     * Bytes 6-9 of the same report, echoed back in the same positions by sendPlCmd so a frequency
     * press keeps the slopes and high-pass values.
     */
    int mCu04LowXl = 0,mCu04HigXl = 0,mCu04HightPlHig =0,mCu04HightPlLow = 0 ;//低通，高通的斜率
    /**
     * The last filter report of each channel, as hex; the fields above hold the dialog channel's.
     */
    private String[] mPlReports = new String[8];

    /**
     * One entry per channel, index 0-7 for CH1-CH8, updated by notice and read when the panel
     * opens.
     */
    private ArrayList<Ld31And8Data> mDataList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView and reused, so lookups, listeners and initData
        // run only on the first call.
        if(mRootView==null){
            mHandler = new Handler(Looper.myLooper());
            mRootView  = inflater.inflate(R.layout.fragment_loudness_31_8,container,false);
            btGain0 = mRootView.findViewById(R.id.tv_acc_gain0);
            btGain180 = mRootView.findViewById(R.id.tv_acc_gain180);
            btGain180.setOnClickListener(mOnClickListener);
            btGain0.setOnClickListener(mOnClickListener);
            btSekbar = mRootView.findViewById(R.id.sebar_sound);
            sb_time = mRootView.findViewById(R.id.sb_31_8_time);

            btSekbar.setOnSeekBarChangeListener(seekBarListener);
            sb_time.setOnSeekBarChangeListener(mSbTimeListener);


            ctv_31hz = mRootView.findViewById(R.id.ctv_31hz);
            ctv_62hz = mRootView.findViewById(R.id.ctv_62hz);
            ctv_125hz = mRootView.findViewById(R.id.ctv_125hz);
            ctv_250hz = mRootView.findViewById(R.id.ctv_250hz);
            ctv_31hz.setOnClickListener(mOnClickListener);
            ctv_62hz.setOnClickListener(mOnClickListener);
            ctv_125hz.setOnClickListener(mOnClickListener);
            ctv_250hz.setOnClickListener(mOnClickListener);


            mImgAccess1 = mRootView.findViewById(R.id.img_ld_31_8_1);
            mImgAccess2 = mRootView.findViewById(R.id.img_ld_31_8_2);
            mImgAccess3 = mRootView.findViewById(R.id.img_ld_31_8_3);
            mImgAccess4 = mRootView.findViewById(R.id.img_ld_31_8_4);
            mImgAccess5 = mRootView.findViewById(R.id.img_ld_31_8_5);
            mImgAccess6 = mRootView.findViewById(R.id.img_ld_31_8_6);
            mImgAccess7 = mRootView.findViewById(R.id.img_ld_31_8_7);
            mImgAccess8 = mRootView.findViewById(R.id.img_ld_31_8_8);
            pv_prompt = mRootView.findViewById(R.id.pv_31_8_prompt);
            ll_state = mRootView.findViewById(R.id.ll_state);
            mTvDialogTitle = mRootView.findViewById(R.id.tv_frg_38_dialog_title);
            tv_time_tips = mRootView.findViewById(R.id.tv_time_tips);
            tvGainValue = mRootView.findViewById(R.id.tv_accsetactivity_sound_value);
            mImgDialogBtClose= mRootView.findViewById(R.id.img_dialog_close);
            mClDialogView= mRootView.findViewById(R.id.cl_dialog_content);
            mImgAccess1.setOnClickListener(mOnClickListener);
            mImgAccess2.setOnClickListener(mOnClickListener);
            mImgAccess3.setOnClickListener(mOnClickListener);
            mImgAccess4.setOnClickListener(mOnClickListener);
            mImgAccess5.setOnClickListener(mOnClickListener);
            mImgAccess6.setOnClickListener(mOnClickListener);
            mImgAccess7.setOnClickListener(mOnClickListener);
            mImgAccess8.setOnClickListener(mOnClickListener);
            
            mImgDialogBtClose.setOnClickListener(mOnClickListener);

            bt_31eq_reset = mRootView.findViewById(R.id.bt_31eq_reset);
            bt_31eq_reset.setOnClickListener(mOnClickListener);

            mTvLd1 = mRootView.findViewById(R.id.tv_ld_31_8_1);
            mTvLd2 = mRootView.findViewById(R.id.tv_ld_31_8_2);
            mTvLd3 = mRootView.findViewById(R.id.tv_ld_31_8_3);
            mTvLd4 = mRootView.findViewById(R.id.tv_ld_31_8_4);
            mTvLd5 = mRootView.findViewById(R.id.tv_ld_31_8_5);
            mTvLd6 = mRootView.findViewById(R.id.tv_ld_31_8_6);
            mTvLd7 = mRootView.findViewById(R.id.tv_ld_31_8_7);
            mTvLd8 = mRootView.findViewById(R.id.tv_ld_31_8_8);
            mTvTime = mRootView.findViewById(R.id.tv_time_value);


            initData();
        }
        // A reused view can still be attached to the previous container; it is detached because a
        // View may have only one parent.
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        if(parent!=null){
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initData() {
        showLoading();
        // Built before the JSON parse so the list exists even when no server result is available.
        initDataList();
        //从VM那里得到数据。
        String result = mBaseViewModel.getCuDevServerResult();
        // Without a non-empty result and a code of 200, the slider keeps its layout max and
        // m04DelayTime stays 20.
        if(result!=null && result.length()>0){
            Gson gson = new Gson();
            serverResult = gson.fromJson(result,ServerResult.class);
            if(serverResult!=null && serverResult.getCode()== 200 ){
                DelayLimit delayLimit = serverResult.getResult().getDataDefinition().getChannel().getDelayLimit();
                if(delayLimit==null){
                    // No limit given: falls back to 2000/100 = 20.
                    m04DelayTime = 2000/100;
                }else {
                    // The limit arrives as a string: "2000" gives 2000/10 = 200, so the tips read
                    // "(0-200ms)" and the slider tops out at 200. A non-numeric string throws
                    // NumberFormatException.
                    int max = Integer.valueOf(delayLimit.getMax());
                    m04DelayTime = max/10;
                }
                String txt = "(0-"+m04DelayTime+"ms)";
                tv_time_tips.setText(txt);
                sb_time.setMax(m04DelayTime);
            }
        }



    }

    public void initDataList(){
        // Builds the list once; later calls keep the stored gains, times and phases.
        if(mDataList!=null){
            return;
        }
        mDataList = new ArrayList<>();
        // i runs 1-8 for the titles, but the entries land at index 0-7.
        for(int i = 1;i<9;i++){
            Ld31And8Data data = new Ld31And8Data();
            data.setTitle("CH"+i);
            data.setGain(0);
            data.setTime(0);
            data.setPhase(0);
            mDataList.add(data);
        }
    }

    private void showLoading() {
        // Does nothing until the views are looked up; onCreateView finds them before initData
        // calls this.
        if(pv_prompt!=null && ll_state!=null){
            ll_state.setVisibility(View.VISIBLE);
            pv_prompt.start();
            // The spinner hides on a fixed 1.5-second timer, not on any reply from the device.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pv_prompt.stop();
                    ll_state.setVisibility(View.GONE);
                }
            },1500);
        }
    }


    public void hideProgressDialog() {

    }



    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctv_31hz:
                    // The frequency buttons are not checked here; they change only once a filter
                    // report reaches notice and calls setPLChoose.
                    sendPlCmd(mCuClickAcc-1,PL_31);
                    break;
                case R.id.ctv_62hz:
                    sendPlCmd(mCuClickAcc-1,PL_62);
                    break;
                case R.id.ctv_125hz:
                    sendPlCmd(mCuClickAcc-1,PL_125);
                    break;
                case R.id.ctv_250hz:
                    sendPlCmd(mCuClickAcc-1,PL_250);
                    break;
                case R.id.bt_31eq_reset:
                    // The reset command goes out first, then local data is cleared without waiting
                    // for a reply.
                    mIMain.writeData(OrderSet.write_eq_31_reset);
                    reSetData();
                    break;
                case R.id.tv_acc_gain0:
                    // 0 and 1 select the 0° and 180° buttons.
                    sendPhaseCmd(0);
                    break;
                case R.id.tv_acc_gain180:
                    sendPhaseCmd(1);
                    break;
                case R.id.img_ld_31_8_1:
                    mCuClickAcc = ACC_1;
                    // These channels are edited in AccSetActivity, which receives the 1-based
                    // number.
                    goSetView(ACC_1);
                    break;
                case R.id.img_ld_31_8_2:
                    mCuClickAcc = ACC_2;
                    goSetView(ACC_2);
                    break;
                case R.id.img_ld_31_8_3:
                    mCuClickAcc = ACC_3;
                    goSetView(ACC_3);
                    break;
                case R.id.img_ld_31_8_4:
                    mCuClickAcc = ACC_4;
                    goSetView(ACC_4);
                    break;
                case R.id.img_ld_31_8_5://通道五的这个要特殊处理
                    mCuClickAcc = ACC_5;
                    // Only channels 5 and 8 use the in-page panel.
                    showEditDialog();
                    break;
                case R.id.img_ld_31_8_6:
                    mCuClickAcc = ACC_6;
                    goSetView(ACC_6);
                    break;
                case R.id.img_ld_31_8_7:
                    mCuClickAcc = ACC_7;
                    goSetView(ACC_7);
                    break;
                case R.id.img_ld_31_8_8://通道八的这个要特殊处理
                    mCuClickAcc = ACC_8;
                    showEditDialog();
                    break;
                case R.id.img_dialog_close://关闭窗口
                    hideEditDialog();
                    break;
            }
        }
    };
    /**
     * Frequency values sent in byte 5. 250 does not fit a signed byte and goes out as 0xFA, which
     * notice parses back as 250, so it still matches PL_250.
     */
    private  int PL_31 =31,PL_62 = 62, PL_125 = 125,PL_250=250;

    private boolean mSoundFromUser = false;
    private boolean mSoundBarMove = false;
    private final Runnable mSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mIMain.writeData(OrderSet.write_eq_31_reset);
        }
    };

    //发送通道参数
    private void sendPlCmd(int acc, int pl) {

        //原理是假如现在选择的不是同一个的话那么激活。
        //假如是同一个按钮那么就禁止。。。这样计算最为简单了。
        byte[]
                cmd = OrderSet.write_eq_31_filter_low;
        // cmd is the OrderSet array itself, not a copy, so these writes persist between calls.
        // Byte 2 is the 0-based channel, the byte notice reads from chars 4-6.
        cmd[2] = (byte) acc;

        // Indexes 4 and 7 are the fifth and eighth channels, the dialog's. Only they fill bytes
        // 4-9, so other channels send whatever those bytes last held in the shared array.
        if(acc == 4 || acc == 7){
            cmd[4] = (byte) mCu04PlHig;
            cmd[5] = (byte) pl;

            //低通斜率也必须传过来
            cmd[6] = (byte) mCu04LowXl;
            //高通频率，斜率
            cmd[7] = (byte) mCu04HightPlHig;
            cmd[8] = (byte) mCu04HightPlLow;
            cmd[9] = (byte) mCu04HigXl;
        }
        // Toggle rule: pressing the frequency that is already the enabled low-pass frequency sends
        // 0 in byte 3 to turn it off; any other press sends 1. Example: with mCu04PlLow 62 and
        // enabled, pressing 62 sends 0, while pressing 125 sends 1 with 125 in byte 5.
        if( mCu04PlLow == pl && Acc04PlLowIsOpen){
            //面板上使用的是低通频，并且，低通频已经打开了，那么就是要禁用的，更新直接更新状态。
            cmd[3] = 0;
            mIMain.writeData(cmd);
        }else {
            cmd[3] = 1;
            mIMain.writeData(cmd);
        }


    }



    private void setPLChoose(){
        // Shows the device's last report. When enabled, only the button whose value equals
        // mCu04PlLow is checked and highlighted; a value matching none leaves all four off.
        if(Acc04PlLowIsOpen){
            //如果是打开的那么比较 mCu04PlLow 来设置
                ctv_31hz.setChecked(mCu04PlLow==PL_31);
                ctv_62hz.setChecked(mCu04PlLow==PL_62);
                ctv_125hz.setChecked(mCu04PlLow==PL_125);
                ctv_250hz.setChecked(mCu04PlLow == PL_250);
            ctv_31hz.setTextColor(mCu04PlLow==PL_31 ? Color.parseColor("#00DCFF"):Color.parseColor("#949398"));
            ctv_62hz.setTextColor(mCu04PlLow==PL_62 ? Color.parseColor("#00DCFF"):Color.parseColor("#949398"));
            ctv_125hz.setTextColor(mCu04PlLow==PL_125 ? Color.parseColor("#00DCFF"):Color.parseColor("#949398"));
            ctv_250hz.setTextColor(mCu04PlLow==PL_250 ? Color.parseColor("#00DCFF"):Color.parseColor("#949398"));
        }else {
            // When disabled, all four are unchecked and greyed.
            ctv_31hz.setChecked(false);
            ctv_62hz.setChecked(false);
            ctv_125hz.setChecked(false);
            ctv_250hz.setChecked(false);

            ctv_31hz.setTextColor( Color.parseColor("#949398"));
            ctv_62hz.setTextColor(Color.parseColor("#949398"));
            ctv_125hz.setTextColor( Color.parseColor("#949398"));
            ctv_250hz.setTextColor( Color.parseColor("#949398"));
        }
    }

    private void goSetView(int acc) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AccSetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity receives the 1-based channel under the key "acc".
        intent.putExtra("acc", acc);
        startActivity(intent);
    }

    private void reSetData() {

        // Only the model and the eight labels are cleared; the panel's sliders and buttons keep
        // their values until it is opened again.
        for(int i = 0;i<mDataList.size();i++){
            Ld31And8Data data = mDataList.get(i);
            data.setPhase(0);
            data.setTime(0);
            data.setGain(0);
            if(i == 0){
                mTvLd1.setText("0db");
            }else if( i == 1){
                mTvLd2.setText("0db");
            }else if( i == 2){
                mTvLd3.setText("0db");
            }else if( i == 3){
                mTvLd4.setText("0db");
            }else if( i == 4){
                mTvLd5.setText("0db");
            }else if( i == 5){
                mTvLd6.setText("0db");
            }else if( i == 6){
                mTvLd7.setText("0db");
            }else if( i == 7){
                mTvLd8.setText("0db");
            }
        }
    }


    /**
     * Static and set by both sliders; only mVolumeBarMove is read, as the gate of the repeating
     * gain sender.
     */
    static boolean mVolumeBarFromUser, mVolumeBarMove;
    //同步进度条，或其他
    private final Runnable mVolumeBarRunnable = new Runnable() {
        int progress;

        // While the gain slider is held, this sends the current progress every 200 ms and reposts
        // itself; once mVolumeBarMove is false, the chain ends at the next run.
        public void run() {
            if (mVolumeBarMove) {
                // Writes into OrderSet's gain array: byte 2 is the 0-based channel and byte 3 the
                // raw progress, so progress 38 is sent as 0x26 and shown as 6 dB.
                byte[] cmd = OrderSet.write_eq_31_gain;
                progress = btSekbar.getProgress();
                //参量均衡
                cmd[2] = (byte) (mCuClickAcc - 1);
                cmd[3] = (byte) progress;
                mIMain.writeData(cmd);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    //增益滑杆
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            mVolumeBarFromUser = fromUser;
            // The slider is offset by 32: progress 0 reads -32 dB and 32 reads 0 dB.
            tvGainValue.setText(String.valueOf(progress-32));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mVolumeBarMove = true;
            mHandler.postDelayed(mVolumeBarRunnable, 200);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVolumeBarMove = false;
            try {
                // The pending repeat is cancelled and one final value is sent 300 ms later, so the
                // device ends on the released position.
                mHandler.removeCallbacks(mVolumeBarRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeBarFromUser = false;
                        byte[] cmd = OrderSet.write_eq_31_gain;
                        int progress = btSekbar.getProgress();
                        //参量均衡
                        cmd[2] = (byte) (mCuClickAcc - 1);
                        cmd[3] = (byte) progress;
                        mIMain.writeData(cmd);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener mSbTimeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            mVolumeBarFromUser = fromUser;
            mTvTime.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Only sets the shared flag. The delay slider sends one command when a touch starts
            // and one on release, not a repeating stream.
            mVolumeBarMove = true;
            // Read when the touch starts, so this send carries the position from before the drag.
            int progress = seekBar.getProgress();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The device value is ten times the progress: progress 15 is sent as 150, and
                    // notice divides the "89040" report by 10 back to 15.
                    byte[] cmd = OrderSet.get31EqTimeCmd((mCuClickAcc - 1), progress * 10);
                    mIMain.writeData(cmd);
                }
            }, 200);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVolumeBarMove = false;
            // The release position is captured now and sent 300 ms later.
            int progress = seekBar.getProgress();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVolumeBarFromUser = false;
                    byte[] cmd = OrderSet.get31EqTimeCmd((mCuClickAcc - 1), progress * 10);
                    mIMain.writeData(cmd);
                }
            }, 300);

        }

    };


    @Override
    public void notice(String address, UUID uuid, byte[] data) {

        // Reports are matched by prefix on upper-case hex, two characters per byte, so
        // substring(4, 6) is byte 2.
        String dataStr = Convert.bytesToHexString(data).toUpperCase();
        if (dataStr.startsWith(OrderSet.write_eq_31_lb)) {
            // Filter report layout: byte 2 is the channel, byte 3 the enable flag and bytes 4-9
            // the frequency and slope values, the same positions sendPlCmd writes.
            String accNumber = dataStr.substring(4, 6);
            String lbHig = dataStr.substring(6, 8);
            accNumber = String.valueOf(Integer.valueOf(accNumber, 16));
            // The channel byte indexes the eight-entry mPlReports, so it has to be 0-7.
            mPlReports[Integer.valueOf(accNumber)] = dataStr;
            // Only reports for the dialog's channel update the frequency state; showEditDialog
            // replays the kept report of the channel it opens.
            if (String.valueOf(mCuClickAcc - 1).equals(accNumber)) {
                //低通
                Acc04PlLowIsOpen = Integer.valueOf(lbHig, 16) == 1;//这是低通是否开启了
                mCu04PlHig = Integer.valueOf(dataStr.substring(8, 10), 16);
                mCu04PlLow = Integer.valueOf(dataStr.substring(10, 12), 16);
                mCu04LowXl = Integer.valueOf(dataStr.substring(12, 14), 16);
                //低通斜率

                mCu04HightPlHig = Integer.valueOf(dataStr.substring(14, 16), 16);
                mCu04HightPlLow = Integer.valueOf(dataStr.substring(16, 18), 16);
                mCu04HigXl = Integer.valueOf(dataStr.substring(18, 20), 16);
                //更新acc4的面板显示
                setPLChoose();
            }

        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain1)) {
            // Byte 3 minus 32 gives dB: 0x26 is 38, so 6 dB; 0x00 gives -32 dB.
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            // The label is skipped while it has not been looked up yet.
            if(mTvLd1!=null){mTvLd1.setText(gain+"db");}
            mDataList.get(0).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain2)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd2!=null){mTvLd2.setText(gain+"db");}
            mDataList.get(1).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain3)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd3!=null){mTvLd3.setText(gain+"db");}
            mDataList.get(2).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain4)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd4!=null){mTvLd4.setText(gain+"db");}
            mDataList.get(3).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain5)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            // The raw byte doubles as slider progress, because the slider shows progress-32. Only
            // the channel-5 report moves the shared gain slider, while channel 5 is the dialog's.
            int baseProgress = Integer.valueOf(dataStr.substring(6, 8), 16);
            if(mTvLd5!=null){mTvLd5.setText(gain+"db");}
            if(mCuClickAcc == ACC_5){
                btSekbar.setProgress(baseProgress);
                tvGainValue.setText(gain+"");
            }
            mDataList.get(4).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain6)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd6!=null){mTvLd6.setText(gain+"db");}
            mDataList.get(5).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain7)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd7!=null){mTvLd7.setText(gain+"db");}
            mDataList.get(6).setGain(gain);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain8)) {
            int gain = Integer.valueOf(dataStr.substring(6, 8), 16) - 32;
            if(mTvLd8!=null){mTvLd8.setText(gain+"db");}
            mDataList.get(7).setGain(gain);
        } else if (dataStr.startsWith("89030")) {
            // The five-character prefix also fixes the first hex digit of byte 2 at 0. The channel
            // byte is used directly as a list index, so it has to be 0-7.
            int acc = Integer.valueOf(dataStr.substring(4, 6), 16);
            // 0 or 1, as sent by sendPhaseCmd; any other value is stored, but showPhase paints
            // nothing for it.
            int phase = Integer.valueOf(dataStr.substring(6, 8), 16);
            mDataList.get(acc).setPhase(phase);
            // A non-null mTvLd8 means the view has been inflated, so the phase buttons used by
            // showPhase exist. They show the dialog's channel only.
            if(mTvLd8!=null && acc == mCuClickAcc - 1){
                showPhase(phase);
            }
        } else if (dataStr.startsWith("89040")) {
            int acc = Integer.valueOf(dataStr.substring(4, 6), 16);
            int time = Integer.valueOf(dataStr.substring(6, 8), 16);
            // Stored in slider units: a device time of 150 becomes 15. Integer division drops the
            // remainder, so 155 also gives 15.
            mDataList.get(acc).setTime( time / 10);
        }
    }


    @Override
    public void onResume() {
        // Sends OrderSet.write_synchronize 50 ms after every resume, including the first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIMain.writeData(OrderSet.write_synchronize);
            }
        },50);
        super.onResume();
    }

    private void showEditDialog() {
        // Guards against a missing model; in normal flow initDataList has already filled eight
        // entries.
        if (mDataList==null || mDataList.size()==0) {
            ToastUtils.show("获取不到数据");
            return;
        }
        // The click handler sets mCuClickAcc just before this call, so the index is 4 or 7.
        Ld31And8Data data = mDataList.get(mCuClickAcc-1);

        String title = data.getTitle();

        mTvDialogTitle.setText(title);
        mTvTime.setText(String.valueOf(data.getTime()));
        // setProgress is clamped to the slider's max, which is m04DelayTime once a server limit
        // was read.
        sb_time.setProgress(data.getTime());
        tvGainValue.setText(String.valueOf(data.getGain()));
        // Undoes the -32 offset: a stored gain of -5 puts the slider at 27.
        btSekbar.setProgress(data.getGain()+32);
        showPhase(data.getPhase());
        // The filter buttons follow the opened channel: its last report, or all off.
        String report = mPlReports[mCuClickAcc - 1];
        // Replaying through notice sets the mCu04 fields and the buttons as a live report would,
        // so sendPlCmd then echoes this channel's bytes 4-9. The fallback is ten bytes with the
        // channel in byte 2 and zeros after it. For example, channel 8 gives "890507" followed by
        // fourteen zeros, which leaves all four buttons off.
        notice(null, null, Convert.hexStringToBytes(report != null ? report
                : String.format("8905%02X00000000000000", mCuClickAcc - 1)));
        
        mClDialogView.setVisibility(View.VISIBLE);
    }

    private void hideEditDialog() {
        // INVISIBLE keeps the panel's space in the layout, and mCuClickAcc still names the channel
        // after closing.
        mClDialogView.setVisibility(View.INVISIBLE);
    }

    private void showPhase(int phase) {
        // Drawables are loaded on every call through getActivity(), so this needs the fragment to
        // be attached.
        Drawable mBtBg = getActivity().getDrawable(R.drawable.acc_bt_bg);
        Drawable mBtNoBg = getActivity().getDrawable(R.drawable.acc_set_head_bt_bg_noclick);
        int mBtTextOnBg = 0,mBtTextNoBg = 0;
        // Context.getColor exists from API 23; below that, both text colors stay 0.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            mBtTextOnBg = getActivity().getColor(R.color.acc_set_qua_text_color);
            mBtTextNoBg = getActivity().getColor(R.color.white);
        }
        if( phase == 0){
            btGain0.setBackground(mBtBg);
            btGain180.setBackground(mBtNoBg);
            btGain0.setTextColor(mBtTextOnBg);
            btGain180.setTextColor(mBtTextNoBg);
        }else if( phase == 1){
            btGain0.setBackground(mBtNoBg);
            btGain180.setBackground(mBtBg);
            btGain0.setTextColor(mBtTextNoBg);
            btGain180.setTextColor(mBtTextOnBg);
        }
    }

    private void sendPhaseCmd( int phase  ) {
        // Only sends the command; the 0° and 180° buttons update when the phase report comes back
        // through notice.
        mIMain.writeData(OrderSet.get31EqPhaseCmd((mCuClickAcc - 1), phase));
    }



    
}
