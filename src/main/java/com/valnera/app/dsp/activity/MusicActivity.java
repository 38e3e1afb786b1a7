/*
 * Shows the now-playing screen for the BLE-connected device and sends its transport and play-mode
 * commands. Notifications arrive in mRevDataCallBack, which matches each hex string against
 * OrderSet prefixes and stores the title, play state, position, duration and play mode in
 * BaseViewModel. LiveData observers registered in onCreate then push those values into the views.
 * While playing in any mode except BT, a Handler runnable adds one to the position each second
 * between device updates. Every button goes through writeData, which needs the BleService bound in
 * onCreate or onRestart and released in onStop.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.BackDataCallBack;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.app.dsp.fragment.CarAudioModel;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.widget.MarqueeTextView;
import com.valnera.widget.UIImageView;

import net.center.blurview.ShapeBlurView;

public class MusicActivity extends CrashBaseActivity {
    private ShapeBlurView blur_view;
    private TextView tv_title, tv_music_position, tv_music_duration;
    private SeekBar bar_time;
    private UIImageView uiv_music_loop;
    private UIImageView uiv_music_random;
    private UIImageView uiv_music_single;
    private UIImageView uiv_play_pause;
    private MarqueeTextView mtv_music_title;
    private LinearLayout ll_music_title, ll_music_play_mode, ll_music_time;
    private Handler mHandler;
    private BaseViewModel mBaseViewModel;
    private BleService mBleService;
    /**
     * Non-null from the moment startMusicRun creates the ticker until stopMusicRun clears it, even
     * after the runnable has stopped rescheduling itself.
     */
    private Runnable mMusicRun = null;
    /**
     * Holds the hex title chunks received so far; it is emptied after each completed title and
     * whenever a notice_current_music notice arrives.
     */
    private String name_unicode_hex = "";

    private BackDataCallBack mRevDataCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address, BluetoothGattCharacteristic characteristic, byte[] data) {//NOTIFY接收的数据
            // Upper-cased before the prefix tests below, so hex digits A to F compare in a single
            // case.
            String hex = Convert.bytesToHexString(data).toUpperCase();
            // The first matching prefix wins, so the order of these tests matters wherever one
            // prefix begins with another. This branch closes a title: it appends the last chunk,
            // decodes the whole buffer and publishes it.
            if (hex.startsWith(OrderSet.notice_current_music_name_unicode_stop)) {//歌曲名称
                // Drops the first eight hex characters of the notice and keeps the rest as title
                // data.
                name_unicode_hex += hex.substring(8);
                mBaseViewModel.setMusicTitle(Convert.unicodeToString(Convert.notice2unicode(name_unicode_hex)));
                // Reset so the next title starts from an empty buffer.
                name_unicode_hex = "";
            } else if (hex.startsWith(OrderSet.notice_current_music_name_unicode)) {
                // A middle chunk is only appended here; nothing is decoded until the stop notice
                // arrives.
                name_unicode_hex += hex.substring(8);
            } else if (hex.startsWith(OrderSet.notice_current_music)) {
                // Any partial title collected so far is thrown away.
                name_unicode_hex = "";
            } else if (hex.startsWith(OrderSet.notice_pause)) {//暂停
                mBaseViewModel.setMusicState(false);
                uiv_play_pause.getDrawable().setLevel(0);
                // Without this, the ticker would keep counting the position up while the device is
                // paused.
                stopMusicRun();
            } else if (hex.startsWith(OrderSet.notice_play)) {//播放
                mBaseViewModel.setMusicState(true);
                uiv_play_pause.getDrawable().setLevel(1);
                // Unboxing needs the mode LiveData to hold a value already; a null here would
                // throw.
                int modelType = mBaseViewModel.getModeListData().getValue();
                // BT mode hides the time row through the mode observer, so no local ticker is
                // started for it.
                if (CarAudioModel.MODE_BT != modelType) {
                    startMusicRun();
                }
            } else if (hex.startsWith(OrderSet.notice_music_current_position)) {//进度
                // Hex characters 4 to 7 are read as seconds; for example, "012C" parses to 300.
                // The duration comes from characters 8 to 11, so the notice must have at least 12
                // hex characters.
                mBaseViewModel.setMusicPosition(Integer.valueOf(hex.substring(4, 8), 16));
                mBaseViewModel.setMusicDuration(Integer.valueOf(hex.substring(8, 12), 16));
                // Also writes both times straight into the text views, on top of the observer
                // updates.
                showPosition(hex);
            } else if (hex.startsWith(OrderSet.notice_music_play_mode_loop)) {//循环模式
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_LOOP);
            } else if (hex.startsWith(OrderSet.notice_music_play_mode_browse)) {//浏览
                // This mode is posted with postValue directly rather than through a setter, so its
                // observer runs later on the main thread.
                mBaseViewModel.getMusicPlayModeListData().postValue(CarAudioModel.MUSIC_PLAY_MODE_BROWSE);
            } else if (hex.startsWith(OrderSet.notice_music_play_mode_single)) {//单曲
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_SINGLE);
            } else if (hex.startsWith(OrderSet.notice_music_play_mode_random)) {//随机
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_RANDOM);
            }
        }
    };

    /**
     * Parses the same two fields again inside runOnUiThread, so the text views are touched only on
     * the main thread.
     */
    private void showPosition(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                int position = Integer.valueOf(message.substring(4, 8), 16).intValue();
                tv_music_position.setText(Convert.second2MMSS(position));
                int duration = Integer.valueOf(message.substring(8, 12), 16).intValue();
                tv_music_duration.setText(Convert.second2MMSS(duration));
            }
        });
    }

    /**
     * Does nothing when no ticker exists, so it can be called on every skip, pause and destroy.
     */
    private void stopMusicRun() {
        if (null != mMusicRun) {
            mHandler.removeCallbacks(mMusicRun);
            mMusicRun = null;
        }
    }

    private void startMusicRun() {
        // A new runnable is created only when the field is null, and only stopMusicRun sets it
        // back to null.
        if (null == mMusicRun) {
            mMusicRun = new Runnable() {
                @Override
                public void run() {
                    // Once the state turns false the runnable stops rescheduling itself, but the
                    // field keeps pointing at it.
                    boolean musicState = mBaseViewModel.getMusicStateListData().getValue();
                    if (musicState) {
                        int position = mBaseViewModel.getMusicPositionListData().getValue();
                        // One tick is one second; for example, a position of 59 becomes 60, then
                        // 61 a second later.
                        position++;
                        Log.d("MusicActivity", "setMusicPosition " + position);
                        mBaseViewModel.setMusicPosition(position);
                        mHandler.postDelayed(this, 1000);
                    }
                }
            };
            // The first tick runs right away, then each tick posts the next one 1000 ms later.
            mHandler.post(mMusicRun);
        }
    }

    private View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.uiv_next: {
                // The local count is stopped before a track change; the next play notice starts it
                // again.
                stopMusicRun();
                writeData(OrderSet.write_next_click);
                break;
            }
            case R.id.uiv_last: {
                stopMusicRun();
                writeData(OrderSet.write_last_click);
                break;
            }
            case R.id.uiv_play_pause: {
                // The ticker is not touched here; the device's pause or play notice starts or
                // stops it.
                writeData(OrderSet.write_play_pause);
                break;
            }
            case R.id.uiv_music_loop: {
                writeData(OrderSet.write_music_play_mode_loop);
                break;
            }
            case R.id.uiv_music_single: {
                writeData(OrderSet.write_music_play_mode_single);
                break;
            }
            case R.id.uiv_music_random: {
                writeData(OrderSet.write_music_play_mode_random);
                break;
            }
            case R.id.uiv_back: {
                MusicActivity.this.finish();
                break;
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast assumes the binder is a BleService.BleBinder.
            mBleService = ((BleService.BleBinder) service).getService();
            // The callback is registered before the sync request, so replies to that request reach
            // mRevDataCallBack.
            mBleService.setmBackDataCallBack(mRevDataCallBack);
            writeData(OrderSet.write_synchronize);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music);
        mHandler = new Handler();
        blur_view = findViewById(R.id.blur_view);
        UIImageView uiv_back = findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        tv_title = findViewById(R.id.tv_title);
        tv_music_position = findViewById(R.id.tv_music_position);
        bar_time = findViewById(R.id.bar_time);
        // Returning true consumes every touch, so the user cannot drag the bar; progress only
        // follows device data and the ticker.
        bar_time.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
        tv_music_duration = findViewById(R.id.tv_music_duration);
        UIImageView uiv_last = findViewById(R.id.uiv_last);
        uiv_last.setOnClickListener(mOnClickListener);
        uiv_play_pause = findViewById(R.id.uiv_play_pause);
        uiv_play_pause.setOnClickListener(mOnClickListener);
        UIImageView uiv_next = findViewById(R.id.uiv_next);
        uiv_next.setOnClickListener(mOnClickListener);
        uiv_music_loop = findViewById(R.id.uiv_music_loop);
        uiv_music_loop.setOnClickListener(mOnClickListener);
        uiv_music_random = findViewById(R.id.uiv_music_random);
        uiv_music_random.setOnClickListener(mOnClickListener);
        uiv_music_single = findViewById(R.id.uiv_music_single);
        uiv_music_single.setOnClickListener(mOnClickListener);
        mtv_music_title = findViewById(R.id.mtv_music_title);
        ll_music_title = findViewById(R.id.ll_music_title);
        ll_music_play_mode = findViewById(R.id.ll_music_play_mode);
        ll_music_time = findViewById(R.id.ll_music_time);
        mBaseViewModel = new ViewModelProvider(MusicActivity.this).get(BaseViewModel.class);
        mBaseViewModel.getMusicDurationListData().observe(MusicActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer duration) {
                tv_music_duration.setText(Convert.second2MMSS(duration));
                // The bar's maximum is the duration in seconds, matching the seconds-based
                // progress set by the position observer.
                bar_time.setMax(duration);
            }
        });
        mBaseViewModel.getMusicPositionListData().observe(MusicActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer position) {
                tv_music_position.setText(Convert.second2MMSS(position));
                bar_time.setProgress(position);
            }
        });
        mBaseViewModel.getMusicStateListData().observe(MusicActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean music_state) {
                if (music_state) {
                    uiv_play_pause.getDrawable().setLevel(1);
                } else {
                    uiv_play_pause.getDrawable().setLevel(0);
                }
            }
        });
        mBaseViewModel.getMusicTitleListData().observe(MusicActivity.this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String name) {
                mtv_music_title.setText(name);
            }
        });
        mBaseViewModel.getMusicPlayModeListData().observe(MusicActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                // Browse mode turns off all three mode icons; each of the other modes lights
                // exactly one.
                switch (mode) {
                    case CarAudioModel.MUSIC_PLAY_MODE_LOOP: {
                        uiv_music_loop.getDrawable().setLevel(1);
                        uiv_music_random.getDrawable().setLevel(0);
                        uiv_music_single.getDrawable().setLevel(0);
                        break;
                    }
                    case CarAudioModel.MUSIC_PLAY_MODE_BROWSE: {
                        uiv_music_loop.getDrawable().setLevel(0);
                        uiv_music_random.getDrawable().setLevel(0);
                        uiv_music_single.getDrawable().setLevel(0);
                        break;
                    }
                    case CarAudioModel.MUSIC_PLAY_MODE_SINGLE: {
                        uiv_music_loop.getDrawable().setLevel(0);
                        uiv_music_random.getDrawable().setLevel(0);
                        uiv_music_single.getDrawable().setLevel(1);
                        break;
                    }
                    case CarAudioModel.MUSIC_PLAY_MODE_RANDOM: {
                        uiv_music_loop.getDrawable().setLevel(0);
                        uiv_music_random.getDrawable().setLevel(1);
                        uiv_music_single.getDrawable().setLevel(0);
                        break;
                    }
                }
            }
        });
        mBaseViewModel.getModeListData().observe(MusicActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer mode) {
                // USB and SD show the title, time and play-mode rows; BT hides all three. Any
                // other value leaves the views as they were.
                switch (mode) {
                    case CarAudioModel.MODE_USB: {
                        tv_title.setText(R.string.usb);
                        ll_music_title.setVisibility(View.VISIBLE);
                        ll_music_time.setVisibility(View.VISIBLE);
                        ll_music_play_mode.setVisibility(View.VISIBLE);
                        break;
                    }
                    case CarAudioModel.MODE_SD: {
                        tv_title.setText(R.string.sd);
                        ll_music_title.setVisibility(View.VISIBLE);
                        ll_music_time.setVisibility(View.VISIBLE);
                        ll_music_play_mode.setVisibility(View.VISIBLE);
                        break;
                    }
                    case CarAudioModel.MODE_BT: {
                        tv_title.setText(R.string.bt);
                        ll_music_title.setVisibility(View.GONE);
                        ll_music_time.setVisibility(View.GONE);
                        ll_music_play_mode.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Binding again here is needed because onStop unbinds the service.
        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        try {
            // Unbinding is tried only once the service has connected; any exception is printed,
            // not rethrown.
            if (null != mBleService) {
                unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the handler stops posting after the activity is gone.
        stopMusicRun();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The blur layer is shown only while the window has lost focus.
        if (hasFocus) {
            blur_view.setVisibility(View.GONE);
        } else {
            blur_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        MusicActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed and closes the screen; repeats and other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MusicActivity.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Before the service connects, nothing is written and false is returned. Returns true only when
     * writeCharacteristic returns 0. When the device is not connected, it opens ScanActivity and
     * returns false.
     */
    public boolean writeData(byte[] data) {
        if (null == mBleService) {
            return false;
        }
        // The device address is read from the view model on every write, not cached.
        if (mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
            int result = mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, data);
            if (result == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // NEW_TASK is set on the scan intent before the activity starts.
            Intent intent = new Intent(this, ScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
    }
}
