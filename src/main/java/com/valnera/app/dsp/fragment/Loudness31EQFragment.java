/*
 * Lets the user view and step five channel gains, see each channel's phase, reset all channels,
 * and open a settings screen for one channel. onCreateView inflates and caches the layout once,
 * then wires ten add/less images, five row layouts and a reset button to a single click listener.
 * An add or less tap reads the current number back from its gain label, adds or subtracts one, and
 * hands the result to sendAddGain, which checks the range and writes a command. notice decodes
 * incoming hex data into the gain and phase labels. Those labels therefore hold the last reported
 * value, and that value is where the next step starts. onResume posts a synchronize write 50 ms
 * after resuming.
 */
package com.valnera.app.dsp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.bt.Convert;

import java.util.UUID;

public class Loudness31EQFragment extends BaseFragment {

    private static int ACC_1 = 1;
    private static int ACC_2 = 2;
    private static int ACC_3 = 3;
    private static int ACC_4 = 4;
    private static int ACC_5 = 5;

    private Handler mHandler;
    private ImageView mImgAccess1Add;
    private ImageView mImgAccess2Add;
    private ImageView mImgAccess3Add;
    private ImageView mImgAccess4Add;
    private ImageView mImgAccess5Add;

    private ImageView mImgAccess1Less;
    private ImageView mImgAccess2Less;
    private ImageView mImgAccess3Less;
    private ImageView mImgAccess4Less;
    private ImageView mImgAccess5Less;

    private TextView mTvGain1;
    private TextView mTvGain2;
    private TextView mTvGain3;
    private TextView mTvGain4;
    private TextView mTvGain5;
    private TextView mTvPha1;
    private TextView mTvPha2;
    private TextView mTvPha3;
    private TextView mTvPha4;
    private TextView mTvPha5;

    private LinearLayout mSetUp1;
    private LinearLayout mSetUp2;
    private LinearLayout mSetUp3;
    private LinearLayout mSetUp4;
    private LinearLayout mSetUp5;
    private TextView mBtReset;

    /**
     * Each add/less case parses its gain label by stripping "dp" and calling Integer.valueOf. The
     * label must therefore hold an integer followed by "dp", as notice writes it; any other text
     * throws NumberFormatException. A click leaves the label unchanged, and the new value appears
     * only when notice writes it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The reset command is sent directly. The labels change only when matching data
                // later arrives through notice.
                case R.id.bt_31eq_reset:
                    mIMain.writeData(OrderSet.write_eq_31_reset);
                    break;
                case R.id.img_acc1_add:
                    // If the label reads "5dp", this sends 6 for channel 1. From "6dp" it asks for
                    // 7, which sendAddGain rejects with a toast.
                    sendAddGain(1, Integer.valueOf(mTvGain1.getText().toString().replace("dp", "")) + 1);
                    break;
                case R.id.img_acc1_less:
                    sendAddGain(1, Integer.valueOf(mTvGain1.getText().toString().replace("dp", "")) - 1);
                    break;
                // Tapping a row, rather than its add/less images, opens that channel's settings
                // screen.
                case R.id.ll_access_1:
                    goSetView(ACC_1);
                    break;
                case R.id.img_acc2_add:
                    sendAddGain(2, Integer.valueOf(mTvGain2.getText().toString().replace("dp", "")) + 1);
                    break;
                case R.id.img_acc2_less:
                    sendAddGain(2, Integer.valueOf(mTvGain2.getText().toString().replace("dp", "")) - 1);
                    break;
                case R.id.ll_access_2:
                    goSetView(ACC_2);
                    break;
                case R.id.img_acc3_add:
                    sendAddGain(3, Integer.valueOf(mTvGain3.getText().toString().replace("dp", "")) + 1);
                    break;
                case R.id.img_acc3_less:
                    sendAddGain(3, Integer.valueOf(mTvGain3.getText().toString().replace("dp", "")) - 1);
                    break;
                case R.id.ll_access_3:
                    goSetView(ACC_3);
                    break;
                case R.id.img_acc4_add:
                    sendAddGain(4, Integer.valueOf(mTvGain4.getText().toString().replace("dp", "")) + 1);
                    break;
                case R.id.img_acc4_less:
                    sendAddGain(4, Integer.valueOf(mTvGain4.getText().toString().replace("dp", "")) - 1);
                    break;
                case R.id.ll_access_4:
                    goSetView(ACC_4);
                    break;
                case R.id.img_acc5_add:
                    sendAddGain(5, Integer.valueOf(mTvGain5.getText().toString().replace("dp", "")) + 1);
                    break;
                case R.id.img_acc5_less:
                    sendAddGain(5, Integer.valueOf(mTvGain5.getText().toString().replace("dp", "")) - 1);
                    break;
                case R.id.ll_access_5:
                    goSetView(ACC_5);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and its views looked up only on the first call. Later calls reuse
        // the cached tree, so the fields and listeners set here stay in place.
        if (null == mRootView) {
            // The handler uses the calling thread's looper, which is the main thread for lifecycle
            // callbacks, so the delayed write in onResume runs on the UI thread.
            mHandler = new Handler(Looper.myLooper());
            mRootView = inflater.inflate(R.layout.fragment_loudness_31eq, container, false);

            mImgAccess1Add = mRootView.findViewById(R.id.img_acc1_add);
            mImgAccess1Less = mRootView.findViewById(R.id.img_acc1_less);
            mImgAccess2Add = mRootView.findViewById(R.id.img_acc2_add);
            mImgAccess2Less = mRootView.findViewById(R.id.img_acc2_less);
            mImgAccess3Add = mRootView.findViewById(R.id.img_acc3_add);
            mImgAccess3Less = mRootView.findViewById(R.id.img_acc3_less);
            mImgAccess4Add = mRootView.findViewById(R.id.img_acc4_add);
            mImgAccess4Less = mRootView.findViewById(R.id.img_acc4_less);
            mImgAccess5Add = mRootView.findViewById(R.id.img_acc5_add);
            mImgAccess5Less = mRootView.findViewById(R.id.img_acc5_less);
            mImgAccess1Add.setOnClickListener(mOnClickListener);
            mImgAccess1Less.setOnClickListener(mOnClickListener);
            mImgAccess2Add.setOnClickListener(mOnClickListener);
            mImgAccess2Less.setOnClickListener(mOnClickListener);
            mImgAccess3Add.setOnClickListener(mOnClickListener);
            mImgAccess3Less.setOnClickListener(mOnClickListener);
            mImgAccess4Add.setOnClickListener(mOnClickListener);
            mImgAccess4Less.setOnClickListener(mOnClickListener);
            mImgAccess5Add.setOnClickListener(mOnClickListener);
            mImgAccess5Less.setOnClickListener(mOnClickListener);

            mSetUp1 = mRootView.findViewById(R.id.ll_access_1);
            mSetUp2 = mRootView.findViewById(R.id.ll_access_2);
            mSetUp3 = mRootView.findViewById(R.id.ll_access_3);
            mSetUp4 = mRootView.findViewById(R.id.ll_access_4);
            mSetUp5 = mRootView.findViewById(R.id.ll_access_5);
            mSetUp1.setOnClickListener(mOnClickListener);
            mSetUp2.setOnClickListener(mOnClickListener);
            mSetUp3.setOnClickListener(mOnClickListener);
            mSetUp4.setOnClickListener(mOnClickListener);
            mSetUp5.setOnClickListener(mOnClickListener);

            mTvGain1 = mRootView.findViewById(R.id.tv_31eq_gain1);
            mTvGain2 = mRootView.findViewById(R.id.tv_31eq_gain2);
            mTvGain3 = mRootView.findViewById(R.id.tv_31eq_gain3);
            mTvGain4 = mRootView.findViewById(R.id.tv_31eq_gain4);
            mTvGain5 = mRootView.findViewById(R.id.tv_31eq_gain5);
            mTvPha1 = mRootView.findViewById(R.id.tv_phase_1);
            mTvPha2 = mRootView.findViewById(R.id.tv_phase_2);
            mTvPha3 = mRootView.findViewById(R.id.tv_phase_3);
            mTvPha4 = mRootView.findViewById(R.id.tv_phase_4);
            mTvPha5 = mRootView.findViewById(R.id.tv_phase_5);
            mBtReset = mRootView.findViewById(R.id.bt_31eq_reset);
            mBtReset.setOnClickListener(mOnClickListener);
        }
        // A cached view can still be attached to an earlier container. It is removed from that
        // parent first, because adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        String dataStr = Convert.bytesToHexString(data).toUpperCase();
        // Every incoming packet is logged under the "HYT" tag as its hex string before it is
        // dispatched.
        Log.d("HYT", "31EQFragment notice: " + dataStr);
        // The prefixes are tried in order and only the first match is handled. Gain and phase
        // packets both carry their value in the same two hex characters.
        if (dataStr.startsWith(OrderSet.write_eq_31_gain1)) {
            // Characters 6 and 7 hold the value byte, offset by 32 exactly as sendAddGain encodes
            // it. For example, "00" shows "-32dp" and "26" (38) shows "6dp".
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            mTvGain1.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain2)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            mTvGain2.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain3)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            mTvGain3.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain4)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            mTvGain4.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain5)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            mTvGain5.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_positive1)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            // Phase has two states here. A zero byte shows 0°, and any non-zero byte, such as "01"
            // or "FF", shows 180°.
            String valueStr = i == 0 ? "0°" : "180°";
            mTvPha1.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_positive2)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = i == 0 ? "0°" : "180°";
            mTvPha2.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_positive3)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = i == 0 ? "0°" : "180°";
            mTvPha3.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_positive4)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = i == 0 ? "0°" : "180°";
            mTvPha4.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_positive5)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = i == 0 ? "0°" : "180°";
            mTvPha5.setText(valueStr);
        }
    }

    @Override
    public void onResume() {
        // The synchronize command is delayed by 50 ms through mHandler, which exists only after
        // onCreateView; the lifecycle guarantees that order before onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIMain.writeData(OrderSet.write_synchronize);
            }
        }, 50);
        super.onResume();
    }

    /**
     * Maps a 1-based channel and a gain in dp onto the command bytes. The channel goes to index 2
     * as a 0-based number, and the gain goes to index 3 as gain + 32, so -32 to 6 becomes 0 to 38.
     * A value outside that range sends nothing and shows a "-32~6" toast instead.
     */
    private void sendAddGain(int channel, int value) {
        channel = channel - 1;
        // No copy is made here, so writing into orderByte changes the OrderSet.write_eq_31_gain
        // array itself. That array keeps the last channel and value written.
        byte[] orderByte = OrderSet.write_eq_31_gain;
        int realValue = value + 32;
        // For example, channel 3 with value -10 writes 2 at index 2 and 22 at index 3. Value 7
        // fails this check, so only the toast appears. Because the check keeps realValue between 0
        // and 38, the byte casts below never wrap.
        if (-32 <= value && value <= 6) {
            orderByte[2] = (byte) channel;
            orderByte[3] = (byte) realValue;
            mIMain.writeData(orderByte);
        } else {
            Toast.makeText(getActivity(), "-32~6", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts AccSetActivity with FLAG_ACTIVITY_NEW_TASK set, passing the channel number from 1 to
     * 5 under the "acc" extra, in the same way as the row taps above.
     */
    private void goSetView(int accId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AccSetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("acc", accId);
        startActivity(intent);
    }

    private boolean mSoundFromUser = false;
    private boolean mSoundBarMove = false;
    private final Runnable mSoundRunnable = new Runnable() {
        @Override
        public void run() {
            mIMain.writeData(OrderSet.write_eq_31_reset);
        }
    };

}
