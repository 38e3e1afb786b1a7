/*
 * Keeps a volume screen in step with a BLE device. On creation the activity binds to BleService;
 * once connected it registers mRevDataCallBack and sends a synchronize command. Volume notices go
 * from that callback into BaseViewModel's volume LiveData, and its observer moves the seek bar.
 * While the user drags the bar, the activity sends the volume command every 200 ms, then once more
 * 300 ms after release, always through writeData. The flags mBarFromUser and mBarMove are shared
 * by the listener, the repeating Runnable and the observer, and they keep device reports from
 * fighting the user's drag.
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
import com.valnera.widget.UIImageView;

import net.center.blurview.ShapeBlurView;

public class AuxActivity extends CrashBaseActivity {

    /**
     * Created in onCreate on that thread's looper, so both volume Runnables run on the UI thread
     * and can read bar_volume directly.
     */
    private Handler mHandler;
    private ShapeBlurView blur_view;
    private SeekBar bar_volume;
    private TextView tv_volume;

    private BleService mBleService;
    private BaseViewModel mBaseViewModel;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.uiv_back) {
                finish();
            }
        }
    };
    
    /**
     * Rewritten on every onProgressChanged; it is true when the last change came from the user's
     * touch, and the observer then skips one device report.
     */
    private boolean mBarFromUser = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; the repeat Runnable stops
     * rescheduling once it turns false.
     */
    private boolean mBarMove = false;
    // Repeats the volume command while the seek bar is being dragged
    private final Runnable mBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBarMove) {
                byte[] cmd_write = OrderSet.write_volume;
                // OrderSet.write_volume is changed in place, with byte 2 holding the progress; the
                // cast keeps the low eight bits, so a progress of 200 is sent as 0xC8.
                cmd_write[2] = (byte) bar_volume.getProgress();
                writeData(cmd_write);
                mHandler.postDelayed(this, 200L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aux);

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
                // The first write comes 200 ms after touch-down, then mBarRunnable reposts itself
                // every 200 ms.
                mHandler.postDelayed(mBarRunnable, 200L);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mBarMove = false;
                try {
                    // Drops the pending repeat so it cannot land after the final write.
                    mHandler.removeCallbacks(mBarRunnable);
                    // One write 300 ms after release sends the position where the bar finally
                    // rests.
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

        mBaseViewModel = new ViewModelProvider(this).get(BaseViewModel.class);

        mBaseViewModel.getVolumeListData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                // Trace: the user drags to 20 and lets go, leaving mBarFromUser true; the next
                // device report only clears the flag, and a later report of 25 sets the bar to 25.
                // setProgress fires onProgressChanged with fromUser false, so the flag stays
                // false.
                if (!mBarFromUser) {
                    if (!mBarMove && bar_volume.getProgress() != data) {
                        bar_volume.setProgress(data);
                    }
                } else if (!mBarMove) {
                    mBarFromUser = false;
                }
            }
        });

        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        // The callback registration and synchronize request happen in onServiceConnected, not
        // here.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Binds again because onStop unbinds; a new connection registers the callback again and
        // requests a new synchronize.
        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        try {
            // Unbinds only after a connection has set mBleService.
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
        // The blur overlay shows while another window holds focus and hides when focus returns.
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
        // Only the first event of a back press finishes the screen; repeats and all other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    private BackDataCallBack mRevDataCallBack = new BackDataCallBack() {
        @Override
        public void receviceData(String address, BluetoothGattCharacteristic characteristic, byte[] data) {
            // Notices are matched as uppercase hex text, two characters per byte.
            String value = Convert.bytesToHexString(data).toUpperCase();
            // Example: if the third byte is 0x1E, characters 4 to 6 are "1E", which parses in base
            // 16 to a volume of 30.
            if (value.startsWith(OrderSet.notice_volume)) {
                // data[2] is the volume.
                mBaseViewModel.setVolume(Integer.valueOf(value.substring(4, 6), 16));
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
        // Returns true only when writeCharacteristic returns 0. Without a connection, nothing is
        // written, the scan screen opens in a new task, and false is returned. Before the service
        // connects, nothing is written.
        if (mBleService == null) {
            return false;
        }
        // The same view-model address is used for the connection check and for the write to
        // characteristic FFF1 of service FFF0.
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
