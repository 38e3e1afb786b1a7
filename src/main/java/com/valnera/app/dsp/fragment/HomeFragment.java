/*
 * Drives the home screen of a device controller: it shows volume, the current source mode, track
 * info and play state, and turns taps into command bytes sent through mIMain.writeData. Incoming
 * device data reaches notice as raw bytes, becomes an uppercase hex string, and is matched by
 * prefix against OrderSet notices, which update the views and the shared view model. The volume
 * knob, the plus and minus buttons and the drag resend all overwrite byte 2 of the shared
 * OrderSet.write_volume array just before each send. A Handler-driven ticker advances the play
 * position in the view model each second between play and pause notices, and observers mirror the
 * title and position into the views.
 */
package com.valnera.app.dsp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.hjq.toast.ToastUtils;
import com.lihang.ShadowLayout;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.AuxActivity;
import com.valnera.app.dsp.activity.DabActivity;
import com.valnera.app.dsp.activity.FmActivity;
import com.valnera.app.dsp.activity.MusicActivity;
import com.valnera.app.dsp.activity.RgbActivity;
import com.valnera.bt.Convert;
import com.valnera.widget.MarqueeTextView;
import com.valnera.widget.ProgressView;
import com.valnera.widget.RotateButton;
import com.valnera.widget.UIImageView;

import java.util.UUID;

public class HomeFragment extends BaseFragment {
    private MarqueeTextView mtv_content;
    private LinearLayout ll_music_time;
    private TextView tv_music_position, tv_music_duration;
    private RotateButton rb_volume;
    private TextView tv_volume;
    /**
     * Overlay shown after a successful mode-change command; it is hidden after 2000 ms, or sooner
     * when any mode notice arrives.
     */
    private ShadowLayout sl_mode_progress;
    private ProgressView pv_mode;
    private UIImageView uiv_music_play_pause, uiv_mode;
    private TextView tv_mode;

    /**
     * True when the knob's latest change came from the user; it stops a volume notice from moving
     * the knob until the device has answered once after release.
     */
    private boolean mVolumeFromUser = false;
    /**
     * True from touch start to touch stop on the knob; while set, volume notices change only the
     * number, and mVolumeRunnable keeps resending.
     */
    private boolean mVolumeMove = false;
    /**
     * Created in onCreateView, so every runnable that posts through it needs a view to have been
     * built first.
     */
    private Handler mHandler;
    // Keeps sending the knob's volume while it is being turned
    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling ends by itself once touch stop clears mVolumeMove, and touch stop also
            // removes any run still pending.
            if (mVolumeMove) {
                OrderSet.write_volume[2] = (byte) rb_volume.getProgress();
                mIMain.writeData(OrderSet.write_volume);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Set by startMusicRun and cleared by stopMusicRun; while it is set, startMusicRun builds no
     * second ticker.
     */
    private Runnable mMusicRun = null;

    /**
     * Repeated play notices reach here, and the null check keeps them from stacking tickers that
     * would each add a second.
     */
    private void startMusicRun() {
        if (null == mMusicRun) {
            // Advances the shown play position once per second while playing
            mMusicRun = new Runnable() {
                @Override
                public void run() {
                    // The state is read on every tick, so the ticker ends itself once the view
                    // model reports paused by not rescheduling. Example: position 59 becomes 60,
                    // and the position observer shows it.
                    if (mBaseViewModel.getMusicStateListData().getValue()) {
                        int position = mBaseViewModel.getMusicPositionListData().getValue();
                        position++;
                        mBaseViewModel.setMusicPosition(position);
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };

            mHandler.post(mMusicRun);
        }
    }

    private void stopMusicRun() {
        if (null != mMusicRun) {
            mHandler.removeCallbacks(mMusicRun);
            mMusicRun = null;
        }
    }

    @Override
    public void onDestroy() {
        // The pager removes this page and adds it again later (MainFragment keeps it), so the
        // ticker runs on then; it goes with the screen.
        if (!isRemoving()) stopMusicRun();
        super.onDestroy();
    }

    /**
     * One listener shared by every clickable view, branching on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uiv_volume_add: {
                    // Example: volume 10 with max 30 sends 11; at 30 nothing is sent. The shown
                    // number changes only when the device answers with a volume notice.
                    int volume = mBaseViewModel.getVolumeListData().getValue();
                    int volumeMax = mBaseViewModel.getMaxVolumeListData().getValue();
                    if (volume < volumeMax) {
                        OrderSet.write_volume[2] = (byte) (volume + 1);
                        mIMain.writeData(OrderSet.write_volume);
                    }
                    break;
                }

                case R.id.uiv_volume_sub: {
                    int volume = mBaseViewModel.getVolumeListData().getValue();
                    // The lower bound is 0; at volume 0 no command goes out.
                    if (volume > 0) {
                        OrderSet.write_volume[2] = (byte) (volume - 1);
                        mIMain.writeData(OrderSet.write_volume);
                    }
                    break;
                }

                case R.id.uiv_mode_change:
                    // The overlay appears only if writeData reports success; the delayed check
                    // then hides it after 2000 ms unless a mode notice already did.
                    if (mIMain.writeData(OrderSet.write_mode)) {
                        sl_mode_progress.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sl_mode_progress.getVisibility() == View.VISIBLE) {
                                    sl_mode_progress.setVisibility(View.GONE);
                                }
                            }
                        }, 2000);
                    }
                    break;

                case R.id.uiv_mode:
                case R.id.tv_mode:
                    // Mode taps do nothing unless checkAddress accepts the view model's BLE
                    // address.
                    if (mIMain.checkAddress(mBaseViewModel.getBleAddress())) {
                        // A mode value with no case here falls through the switch, and the tap has
                        // no effect.
                        switch (mBaseViewModel.getmMode()) {
                            case CarAudioModel.MODE_POWER_OFF: {
                                mIMain.writeData(OrderSet.write_power);
                                break;
                            }

                            case CarAudioModel.MODE_NORMAL: {
                                mIMain.writeData(OrderSet.write_mode);
                                break;
                            }

                            case CarAudioModel.MODE_USB:
                            case CarAudioModel.MODE_SD:
                            case CarAudioModel.MODE_BT: {
                                Intent intent = new Intent(getContext(), MusicActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }

                            case CarAudioModel.MODE_FM: {
                                Intent intent = new Intent(getContext(), FmActivity.class);
                                // mHasAm comes from the latest exist-mode notice and is false
                                // until one arrives.
                                intent.putExtra("hasAM", mHasAm);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }

                            case CarAudioModel.MODE_AUX: {
                                Intent intent = new Intent(getContext(), AuxActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }

                            case CarAudioModel.MODE_DAB: {
                                Intent intent = new Intent(getContext(), DabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                    break;

                case R.id.uiv_music_last:
                    // The ticker stops on a track change so the old position no longer counts;
                    // only a play notice starts it again.
                    stopMusicRun();
                    mIMain.writeData(OrderSet.write_last_click);
                    break;

                case R.id.uiv_music_play_pause:
                    mIMain.writeData(OrderSet.write_play_pause);
                    break;

                case R.id.uiv_music_next:
                    // Same as the previous-track branch: the ticker stops until the next play
                    // notice.
                    stopMusicRun();
                    mIMain.writeData(OrderSet.write_next_click);
                    break;

                case R.id.ll_color:
                case R.id.uiv_color:
                case R.id.tv_color:
                    if (mIMain.checkAddress(mBaseViewModel.getBleAddress())) {
                        // LIGHT_NORMAL gives a toast instead of the colour screen; any other light
                        // type opens RgbActivity.
                        int light = mBaseViewModel.getLightTypeListData().getValue();
                        if (CarAudioModel.LIGHT_NORMAL == light) {
                            ToastUtils.show(R.string.no_support_rgb);
                        } else {
                            Intent intent = new Intent(getContext(), RgbActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built only once; later calls reuse the same root view. The
        // observers below are registered for each view.
        if (mRootView == null) {
            // Inflated without attaching; the root is detached from any old parent before each
            // return.
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);

            mHandler = new Handler();

            rb_volume = mRootView.findViewById(R.id.rb_volume);
            // The listener uses tv_volume, assigned just below; knob callbacks only arrive after
            // this setup has finished.
            rb_volume.setOnChangeListener(new RotateButton.OnChangeListener() {
                @Override
                public void onChanged(@NonNull RotateButton rotateButton, boolean fromUser) {
                    // The number follows the knob at once, before any device echo.
                    tv_volume.setText(String.valueOf(rotateButton.getProgress()));
                    mVolumeFromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(@NonNull RotateButton rotateButton) {
                    mVolumeMove = true;
                    // The first resend fires after 200 ms, and mVolumeRunnable then repeats at
                    // that interval.
                    mHandler.postDelayed(mVolumeRunnable, 200);
                }

                @Override
                public void onStopTrackingTouch(@NonNull RotateButton rotateButton) {
                    mVolumeMove = false;
                    try {
                        // Pending resends are dropped first; the final value goes out 300 ms after
                        // release, and only then is mVolumeFromUser cleared.
                        mHandler.removeCallbacks(mVolumeRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mVolumeFromUser = false;
                                OrderSet.write_volume[2] = (byte) rb_volume.getProgress();
                                mIMain.writeData(OrderSet.write_volume);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tv_volume = mRootView.findViewById(R.id.tv_volume);

            UIImageView uiv_volume_add = mRootView.findViewById(R.id.uiv_volume_add);
            uiv_volume_add.setOnClickListener(mOnClickListener);

            UIImageView uiv_volume_sub = mRootView.findViewById(R.id.uiv_volume_sub);
            uiv_volume_sub.setOnClickListener(mOnClickListener);

            sl_mode_progress = mRootView.findViewById(R.id.sl_mode_progress);
            // The overlay starts hidden; mode notices hide it again each time.
            sl_mode_progress.setVisibility(View.GONE);

            pv_mode = mRootView.findViewById(R.id.pv_mode);
            pv_mode.stop();

            UIImageView uiv_mode_change = mRootView.findViewById(R.id.uiv_mode_change);
            uiv_mode_change.setOnClickListener(mOnClickListener);

            uiv_mode = mRootView.findViewById(R.id.uiv_mode);
            uiv_mode.setOnClickListener(mOnClickListener);

            tv_mode = mRootView.findViewById(R.id.tv_mode);
            tv_mode.setOnClickListener(mOnClickListener);

            LinearLayout ll_color = mRootView.findViewById(R.id.ll_color);
            ll_color.setOnClickListener(mOnClickListener);

            UIImageView uiv_color = mRootView.findViewById(R.id.uiv_color);
            uiv_color.setOnClickListener(mOnClickListener);

            TextView tv_color = mRootView.findViewById(R.id.tv_color);
            tv_color.setOnClickListener(mOnClickListener);

            mtv_content = mRootView.findViewById(R.id.mtv_content);
            ll_music_time = mRootView.findViewById(R.id.ll_music_time);
            tv_music_position = mRootView.findViewById(R.id.tv_music_position);
            tv_music_duration = mRootView.findViewById(R.id.tv_music_duration);

            UIImageView uiv_music_last = mRootView.findViewById(R.id.uiv_music_last);
            uiv_music_last.setOnClickListener(mOnClickListener);

            uiv_music_play_pause = mRootView.findViewById(R.id.uiv_music_play_pause);
            uiv_music_play_pause.setOnClickListener(mOnClickListener);

            UIImageView uiv_music_next = mRootView.findViewById(R.id.uiv_music_next);
            uiv_music_next.setOnClickListener(mOnClickListener);
        }

        // The observers end with each view (onDestroyView), so every new view registers them
        // again.
        mBaseViewModel.getMusicTitleListData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mtv_content.setText(s);
            }
        });

        // Each position change, whether from the ticker or another setter of the view model, is
        // logged and shown through Convert.second2MMSS.
        mBaseViewModel.getMusicPositionListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                Log.d("HomeFragment", "getMusicPositionListData: "+integer);
                tv_music_position.setText(Convert.second2MMSS(integer));
            }
        });

        // A reused root may still be attached to the previous container, and a View can have only
        // one parent, so it is detached before being returned to be added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * Whether AM exists, per the latest exist-mode notice; passed to FmActivity as the "hasAM"
     * extra.
     */
    boolean mHasAm = false;

    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        try {
            // Matching is done on uppercase hex, two characters per byte, so substring(a, b)
            // covers bytes a/2 through b/2 - 1.
            String dataStr = Convert.bytesToHexString(data).toUpperCase();

            // Prefixes are tried in this order and the first match returns, so a notice that
            // matches two prefixes is handled only by the earlier one.
            if (dataStr.startsWith(OrderSet.notice_exist_mode)) {
                if (dataStr.length() >= 20) {
                    // Characters 18 and 19 are byte 9; "01" gives 1 and mHasAm true, any other
                    // value false, and a notice shorter than 10 bytes also gives false.
                    int value = Integer.valueOf(dataStr.substring(18, 20), 16);
                    mHasAm = (value == 1);
                } else {
                    mHasAm = false;
                }
                return;
            }

            // Each mode notice stops pv_mode, hides the overlay, sets the uiv_mode drawable level
            // (0 for power off up to 12 for AM) and chooses which of the title, play button and
            // time row show.
            if (dataStr.startsWith(OrderSet.notice_power_off)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(0);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.VISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.off);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_mode)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(1);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.VISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.mode);
                return;
            }

            // USB and SD show the title, the play button and the time row.
            if (dataStr.startsWith(OrderSet.notice_usb)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(2);
                mtv_content.setVisibility(View.VISIBLE);
                uiv_music_play_pause.setVisibility(View.VISIBLE);
                ll_music_time.setVisibility(View.VISIBLE);
                tv_mode.setText(R.string.usb);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_sd)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(3);
                mtv_content.setVisibility(View.VISIBLE);
                uiv_music_play_pause.setVisibility(View.VISIBLE);
                ll_music_time.setVisibility(View.VISIBLE);
                tv_mode.setText(R.string.sd);
                return;
            }

            // FM hides the play button and time row; the title area then holds the frequency text
            // from channel notices.
            if (dataStr.startsWith(OrderSet.notice_fm)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(4);
                mtv_content.setVisibility(View.VISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.fm);
                return;
            }

            // BT keeps the play button but hides the title and time row.
            if (dataStr.startsWith(OrderSet.notice_bt)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(5);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.VISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.bt);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_aux)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(6);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.aux);
                return;
            }

            // DAB shows the title but neither the play button nor the time row.
            if (dataStr.startsWith(OrderSet.notice_dab)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(7);
                mtv_content.setVisibility(View.VISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.dab);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_disc)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(8);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.disc);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_spdif)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(9);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.spdif);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_flash)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(10);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.flash);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_free)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(11);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.free);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_am)) {
                pv_mode.stop();
                sl_mode_progress.setVisibility(View.GONE);
                uiv_mode.getDrawable().setLevel(12);
                mtv_content.setVisibility(View.INVISIBLE);
                uiv_music_play_pause.setVisibility(View.INVISIBLE);
                ll_music_time.setVisibility(View.INVISIBLE);
                tv_mode.setText(R.string.am);
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_volume)) {
                // Byte 2 is the volume and byte 3 the optional maximum; "0F" then "1E" gives 15
                // with max 30. A notice shorter than 3 bytes fails substring and is dropped by the
                // catch.
                int value = Integer.valueOf(dataStr.substring(4, 6), 16);
                tv_volume.setText(String.valueOf(value));

                if (dataStr.length() >= 8) {
                    int max = Integer.valueOf(dataStr.substring(6, 8), 16);
                    rb_volume.setMax(max);
                }

                // While the knob is touched, only the number changes. After release, the first
                // notice that arrives while mVolumeFromUser is still set clears it and leaves the
                // knob where the user put it; later notices move the knob.
                if (!mVolumeFromUser) {
                    if (!mVolumeMove) {
                        rb_volume.setProgress(value);
                    }
                } else {
                    if (!mVolumeMove) {
                        mVolumeFromUser = false;
                    }
                }
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_play)) {
                // In BT mode no local ticker starts, so the position changes only when the view
                // model is set elsewhere.
                mBaseViewModel.setMusicState(true);
                uiv_music_play_pause.getDrawable().setLevel(1);
                if (CarAudioModel.MODE_BT != mBaseViewModel.getModeListData().getValue()) startMusicRun();
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_pause)) {
                mBaseViewModel.setMusicState(false);
                // Pause puts the button back to level 0, the reverse of the play branch, and stops
                // the ticker.
                uiv_music_play_pause.getDrawable().setLevel(0);
                stopMusicRun();
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_fm_channel)) {
                // Bytes 2 and 3 give a 16-bit frequency. Above 8000 it is read as FM in hundredths
                // of MHz, so 9810 shows "FM 98.10MHZ" and 8705 shows "FM 87.05MHZ"; otherwise it
                // is read as AM in kHz, so 1530 shows "AM 1530KHZ".
                int value = Integer.valueOf(dataStr.substring(4, 8), 16);
                if (value > 8000) {
                    mtv_content.setText("FM " + (value / 100) + "." + String.format("%02d", value % 100) + "MHZ");
                } else {
                    mtv_content.setText("AM " + value + "KHZ");
                }

                if (dataStr.length() >= 10) {
                    // Byte 4, when present, is stored as the FM band; shorter notices leave the
                    // band as it was.
                    int fm_band = Integer.valueOf(dataStr.substring(8, 10), 16);
                    mBaseViewModel.setFmBand(fm_band);
                }
                return;
            }

            if (dataStr.startsWith(OrderSet.notice_music_current_position)) {
                // Bytes 2 and 3 are the position and bytes 4 and 5 the duration, both in seconds;
                // "003C" and "00F0" give 60 and 240. Only the text is set here, not the view
                // model.
                tv_music_position.setText(Convert.second2MMSS(Integer.valueOf(dataStr.substring(4, 8), 16)));
                tv_music_duration.setText(Convert.second2MMSS(Integer.valueOf(dataStr.substring(8, 12), 16)));
                return;
            }
        } catch (Exception e) {
            // Any exception, such as a short notice failing substring or a bad hex pair, is
            // printed, and the rest of that notice is ignored.
            e.printStackTrace();
        }
    }
}
