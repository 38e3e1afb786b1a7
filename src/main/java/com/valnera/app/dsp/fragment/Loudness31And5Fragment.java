/*
 * Shows the gain of five channels and opens a settings screen for one channel when its image is
 * tapped. onCreateView inflates the layout once, keeps it in mRootView, and wires five images to
 * one click listener that passes a channel number from 1 to 5 to goSetView. notice turns incoming
 * bytes into an upper-case hex string. When that string starts with one of five gain prefixes,
 * notice decodes one byte into a "dp" label. onResume posts a synchronize write 50 ms after
 * resuming, using the handler created in onCreateView, so onCreateView must have run first.
 */
package com.valnera.app.dsp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AccSetActivity;
import com.valnera.bt.Convert;

import java.util.UUID;

public class Loudness31And5Fragment extends BaseFragment {

    private static int ACC_1 = 1;
    private static int ACC_2 = 2;
    private static int ACC_3 = 3;
    private static int ACC_4 = 4;
    private static int ACC_5 = 5;

    private Handler mHandler;
    private ImageView mImgAccess1;
    private ImageView mImgAccess2;
    private ImageView mImgAccess3;
    private ImageView mImgAccess4;
    private ImageView mImgAccess5;
    private ImageView mImgAccess6;
    private ImageView mImgAccess7;
    private ImageView mImgAccess8;

    private TextView mTvLd1;
    private TextView mTvLd2;
    private TextView mTvLd3;
    private TextView mTvLd4;
    private TextView mTvLd5;
    private TextView mTvLd6;
    private TextView mTvLd7;
    private TextView mTvLd8;
    private ConstraintLayout mClDialogView;
    private ImageView mImgDialogBtClose;


    /**
     * One listener serves all five images and picks the channel number from the view id. A tap on
     * any other view falls through to the empty default and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_ld_31_8_1:
                    goSetView(ACC_1);
                    break;
                case R.id.img_ld_31_8_2:
                    goSetView(ACC_2);
                    break;
                case R.id.img_ld_31_8_3:
                    goSetView(ACC_3);
                    break;
                case R.id.img_ld_31_8_4:
                    goSetView(ACC_4);
                    break;
                case R.id.img_ld_31_8_5:
                    goSetView(ACC_5);
                    break;
                default:
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and its children are looked up only on the first call. Later
        // calls reuse the cached tree, so the field references stay valid when the view is
        // recreated.
        if (null == mRootView) {
            // The handler is bound to the looper of the calling thread, which for fragment
            // lifecycle callbacks is the main thread, so posted runnables run on the same thread
            // that owns the views.
            mHandler = new Handler(Looper.myLooper());
            mRootView = inflater.inflate(R.layout.fragment_loudness_31_5, container, false);
            mImgAccess1 = mRootView.findViewById(R.id.img_ld_31_8_1);
            mImgAccess2 = mRootView.findViewById(R.id.img_ld_31_8_2);
            mImgAccess3 = mRootView.findViewById(R.id.img_ld_31_8_3);
            mImgAccess4 = mRootView.findViewById(R.id.img_ld_31_8_4);
            mImgAccess5 = mRootView.findViewById(R.id.img_ld_31_8_5);
            mImgAccess1.setOnClickListener(mOnClickListener);
            mImgAccess2.setOnClickListener(mOnClickListener);
            mImgAccess3.setOnClickListener(mOnClickListener);
            mImgAccess4.setOnClickListener(mOnClickListener);
            mImgAccess5.setOnClickListener(mOnClickListener);

            mTvLd1 = mRootView.findViewById(R.id.tv_ld_31_8_1);
            mTvLd2 = mRootView.findViewById(R.id.tv_ld_31_8_2);
            mTvLd3 = mRootView.findViewById(R.id.tv_ld_31_8_3);
            mTvLd4 = mRootView.findViewById(R.id.tv_ld_31_8_4);
            mTvLd5 = mRootView.findViewById(R.id.tv_ld_31_8_5);
        }
        // A cached view may still be attached to the container from an earlier call. A view can
        // have only one parent, so it is detached before being returned; adding it again while it
        // is still attached throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        String dataStr = Convert.bytesToHexString(data).toUpperCase();
        // The prefixes are tried in order and only the first match is handled. Data that matches
        // none of the five is ignored.
        if (dataStr.startsWith(OrderSet.write_eq_31_gain1)) {
            // The two hex characters at offsets 6 and 7 are read as a number from 0 to 255 and
            // shifted down by 32. For example, "26" is 38 and shows "6dp", while "00" shows
            // "-32dp".
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            // The labels stay null until onCreateView has run, so a value that arrives earlier is
            // dropped instead of shown.
            if (null != mTvLd1) mTvLd1.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain2)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            if (null != mTvLd2) mTvLd2.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain3)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            if (null != mTvLd3) mTvLd3.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain4)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            if (null != mTvLd4) mTvLd4.setText(valueStr);
        } else if (dataStr.startsWith(OrderSet.write_eq_31_gain5)) {
            int i = Integer.valueOf(dataStr.substring(6, 8), 16);
            String valueStr = (i - 32) + "dp";
            if (null != mTvLd5) mTvLd5.setText(valueStr);
        }
    }

    @Override
    public void onResume() {
        // The synchronize command is posted with a 50 ms delay rather than sent at once. mHandler
        // is set in onCreateView, which the fragment lifecycle runs before onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIMain.writeData(OrderSet.write_synchronize);
            }
        }, 50);
        super.onResume();
    }

    /**
     * Opens AccSetActivity with FLAG_ACTIVITY_NEW_TASK set, passing the channel number from 1 to 5
     * in the "acc" extra.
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
