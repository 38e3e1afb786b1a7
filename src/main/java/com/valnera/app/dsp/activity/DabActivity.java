/*
 * Runs a screen with a volume bar, previous and next buttons and a scrolling name line, all kept
 * in step with a BLE device. The activity binds to BleService, registers mRevDataCallBack and
 * sends a synchronize command once connected. Incoming notices are turned into a volume or a name
 * and posted to BaseViewModel LiveData; the observers then update the seek bar and mtv_content.
 * Every outgoing command goes through writeData, including the button taps and the 200 ms volume
 * repeats made while dragging. The flags mBarFromUser and mBarMove are shared by the seek-bar
 * listener, the repeat Runnable and the volume observer, and they stop device reports from moving
 * the bar under the user's finger.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.BackDataCallBack;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.bt.BleService;
import com.valnera.bt.Convert;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.widget.MarqueeTextView;
import com.valnera.widget.UIImageView;

import net.center.blurview.ShapeBlurView;

public class DabActivity extends CrashBaseActivity {

    /**
     * Built in onCreate on that thread's looper, so the volume Runnables run on the UI thread.
     */
    private Handler mHandler;
    private ShapeBlurView blur_view;
    private SeekBar bar_volume;
    private TextView tv_volume;
    /**
     * Shows the text decoded from name notices, through the getDabNameListData observer.
     */
    private MarqueeTextView mtv_content;

    private BleService mBleService;
    private BaseViewModel mBaseViewModel;
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.uiv_back) {
                finish();
            } else if (vId == R.id.uiv_last) {
                // Each tap sends a single fixed command; the boolean that writeData returns is not
                // checked.
                writeData(OrderSet.write_last_click);
            } else if (vId == R.id.uiv_next) {
                writeData(OrderSet.write_next_click);
            }
        }
    };
    
    /**
     * Rewritten on every progress change; while true, the observer ignores one device report and
     * then clears the flag.
     */
    private boolean mBarFromUser = false;
    /**
     * Set for the length of a touch drag; the observer never moves the bar while it is true.
     */
    private boolean mBarMove = false;
    // Repeats the volume command while the seek bar is being dragged
    private final Runnable mBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBarMove) {
                byte[] cmd_write = OrderSet.write_volume;
                // Writes into the shared OrderSet.write_volume array itself; progress 150 becomes
                // (byte) -106, which is 0x96 on the wire.
                cmd_write[2] = (byte) bar_volume.getProgress();
                writeData(cmd_write);
                mHandler.postDelayed(this, 200L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dab);

        mHandler = new Handler(Looper.myLooper());

        blur_view = findViewById(R.id.blur_view);
        UIImageView uiv_back = findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        tv_volume = findViewById(R.id.tv_volume);
        bar_volume = findViewById(R.id.bar_volume);
        bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBarFromUser = fromUser;
                tv_volume.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mBarMove = true;
                // Starts the repeat loop: the first write comes after 200 ms, then one every 200
                // ms until mBarMove is false.
                mHandler.postDelayed(mBarRunnable, 200L);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mBarMove = false;
                try {
                    // Removing the pending repeat before posting the last write keeps an older
                    // value from arriving after it.
                    mHandler.removeCallbacks(mBarRunnable);
                    // The 300 ms delayed write reads the bar again, so it sends the final resting
                    // position.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] cmd_write = OrderSet.write_volume;
                            cmd_write[2] = (byte) bar_volume.getProgress();
                            writeData(cmd_write);
                        }
                    }, 300L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        UIImageView uiv_last = findViewById(R.id.uiv_last);
        uiv_last.setOnClickListener(mOnClickListener);
        UIImageView uiv_next = findViewById(R.id.uiv_next);
        uiv_next.setOnClickListener(mOnClickListener);
        mtv_content = findViewById(R.id.mtv_content);

        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);

        mBaseViewModel.getVolumeListData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                // Trace: after a user drag to 40, mBarFromUser is true, so the device's echo of 40
                // only resets it; the next report, say 35, moves the bar. Programmatic setProgress
                // reports fromUser false and so does not set the flag again.
                if (!mBarFromUser) {
                    if (!mBarMove && bar_volume.getProgress() != data) {
                        bar_volume.setProgress(data);
                    }
                } else if (!mBarMove) {
                    mBarFromUser = false;
                }
            }
        });

        // Replaces the marquee text with each name the receive callback posts.
        mBaseViewModel.getDabNameListData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                mtv_content.setText(data);
            }
        });

        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        // The callback registration and the synchronize request wait for onServiceConnected.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        // Rebinds after an onStop unbind, which registers the callback again and triggers another
        // synchronize.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        try {
            // Skips unbinding when no connection has arrived yet.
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
        // The blur layer is visible only while this window lacks focus.
        if (hasFocus) {
            blur_view.setVisibility(View.GONE);
        } else {
            blur_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event finishes the activity; key repeats and other keys return false, and
        // super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    private BackDataCallBack mRevDataCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address, BluetoothGattCharacteristic characteristic, byte[] data) {
            // Notices are compared as uppercase hex, two characters per byte, and volume notices
            // are checked first.
            String value = Convert.bytesToHexString(data).toUpperCase();
            // Example: a third byte of 0x50 gives characters "50", which parse in base 16 to
            // volume 80.
            if (value.startsWith(OrderSet.notice_volume)) {
                // data[2] is the volume.
                mBaseViewModel.setVolume(Integer.valueOf(value.substring(4, 6), 16));
            } else if (value.startsWith(OrderSet.notice_dab_name)) {
                // The name is every byte after the two-byte header, as MainFragment decodes it.
                byte[] name = new byte[data.length - 2];
                // A 10-byte notice gives an 8-byte name, and a bare 2-byte header gives an empty
                // string; new String decodes with the platform default charset.
                System.arraycopy(data, 2, name, 0, data.length - 2);
                mBaseViewModel.getDabNameListData().setValue(new String(name));
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBleService = ((BleService.BleBinder) iBinder).getService();
            // As in FmActivity: the callback is set before the synchronize request, so the
            // device's reply reaches this screen.
            mBleService.setmBackDataCallBack(mRevDataCallBack);
            writeData(OrderSet.write_synchronize);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    /**********************写入逻辑**********************/
    public boolean writeData(byte[] order) {
        // A write counts as success only when writeCharacteristic returns 0. If the device is not
        // connected, ScanActivity is started in a new task instead. Before the service connects,
        // nothing is written.
        if (mBleService == null) {
            return false;
        }
        // The connection check and the write both use the address stored in BaseViewModel and the
        // FFF0 service with the FFF1 characteristic.
        if(mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
            int result = mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, order);
            return result == 0;
        }
        // 回到扫描页重新扫描设备
        Intent intent = new Intent(this, ScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return false;
    }
}
