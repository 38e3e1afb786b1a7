/*
 * Shows a colour picker for the device's lights and sends the chosen colour command over BLE. Each
 * colour button copies the second field into byte 1 of its shared OrderSet array and passes that
 * array to writeData. writeData needs the BleService bound in onCreate or onRestart and released
 * in onStop. An observer on the light type in BaseViewModel hides the colours the current type
 * does not offer, and closes the screen for LIGHT_NORMAL. No data callback is registered, so this
 * screen only sends commands.
 */
package com.valnera.app.dsp.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.BaseViewModel;
import com.valnera.app.dsp.fragment.CarAudioModel;
import com.valnera.bt.BleService;
import com.valnera.crash.CrashBaseActivity;
import com.valnera.widget.UIImageView;

import net.center.blurview.ShapeBlurView;

public class RgbActivity extends CrashBaseActivity {
    private ShapeBlurView blur_view;
    private TextView tv_red, tv_blue, tv_green, tv_white, tv_yellow, tv_cyan, tv_purple, tv_auto;
    private UIImageView uiv_back;
    private BaseViewModel mBaseViewModel;
    private BleService mBleService;
    /**
     * Never reassigned in this class, so each click writes 0 into byte 1.
     */
    private byte second = 0;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_red:
                    // The static OrderSet array is changed in place, so any other code holding
                    // write_red sees the new byte 1 too. The same pattern repeats for each colour
                    // below.
                    OrderSet.write_red[1] = second;
                    writeData(OrderSet.write_red);
                    break;
                case R.id.tv_green:
                    OrderSet.write_green[1] = second;
                    writeData(OrderSet.write_green);
                    break;
                case R.id.tv_blue:
                    OrderSet.write_blue[1] = second;
                    writeData(OrderSet.write_blue);
                    break;
                case R.id.tv_yellow:
                    OrderSet.write_yellow[1] = second;
                    writeData(OrderSet.write_yellow);
                    break;
                case R.id.tv_cyan:
                    OrderSet.write_cyan[1] = second;
                    writeData(OrderSet.write_cyan);
                    break;
                case R.id.tv_purple:
                    OrderSet.write_purple[1] = second;
                    writeData(OrderSet.write_purple);
                    break;
                case R.id.tv_white:
                    OrderSet.write_white[1] = second;
                    writeData(OrderSet.write_white);
                    break;
                case R.id.tv_auto:
                    OrderSet.write_auto[1] = second;
                    writeData(OrderSet.write_auto);
                    break;
                // The back icon shares this listener and only closes the screen.
                case R.id.uiv_back:
                    RgbActivity.this.finish();
                    break;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override//系统自动调用，获取与服务绑定后的BleService实例
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Only the service is stored; unlike the music screen, no receive callback is
            // registered.
            mBleService = ((BleService.BleBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rgb);
        blur_view = findViewById(R.id.blur_view);

        tv_red = findViewById(R.id.tv_red);
        tv_red.setOnClickListener(mOnClickListener);
        tv_blue = findViewById(R.id.tv_blue);
        tv_blue.setOnClickListener(mOnClickListener);
        tv_green = findViewById(R.id.tv_green);
        tv_green.setOnClickListener(mOnClickListener);
        tv_white = findViewById(R.id.tv_white);
        tv_white.setOnClickListener(mOnClickListener);
        tv_yellow = findViewById(R.id.tv_yellow);
        tv_yellow.setOnClickListener(mOnClickListener);
        tv_cyan = findViewById(R.id.tv_cyan);
        tv_cyan.setOnClickListener(mOnClickListener);
        tv_purple = findViewById(R.id.tv_purple);
        tv_purple.setOnClickListener(mOnClickListener);
        tv_auto = findViewById(R.id.tv_auto);
        tv_auto.setOnClickListener(mOnClickListener);
        uiv_back = findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(mOnClickListener);
        //通过ViewModelProvider获取BaseViewModel的实例，可能是共享的实例，也可能是创建的新的实例
        mBaseViewModel = new ViewModelProvider(RgbActivity.this).get(BaseViewModel.class);
        mBaseViewModel.getLightTypeListData().observe(RgbActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer mode) {
                // No case changes tv_white, so it keeps its layout visibility. Unboxing the mode
                // requires a non-null value.
                switch (mode) {
                    case CarAudioModel.LIGHT_NORMAL:
                        finish();
                        //关闭后继续执行case 1，显示全部颜色
                    case CarAudioModel.LIGHT_RGB:
                        tv_red.setVisibility(View.VISIBLE);
                        tv_green.setVisibility(View.VISIBLE);
                        tv_blue.setVisibility(View.VISIBLE);
                        tv_yellow.setVisibility(View.VISIBLE);
                        tv_cyan.setVisibility(View.VISIBLE);
                        tv_purple.setVisibility(View.VISIBLE);
                        tv_auto.setVisibility(View.VISIBLE);
                        break;
                    // RG shows red, green and yellow. INVISIBLE hides the other buttons but keeps
                    // their space, so the visible ones stay in place.
                    case CarAudioModel.LIGHT_RG:
                        tv_red.setVisibility(View.VISIBLE);
                        tv_green.setVisibility(View.VISIBLE);
                        tv_blue.setVisibility(View.INVISIBLE);
                        tv_yellow.setVisibility(View.VISIBLE);
                        tv_cyan.setVisibility(View.INVISIBLE);
                        tv_purple.setVisibility(View.INVISIBLE);
                        tv_auto.setVisibility(View.INVISIBLE);
                        break;
                    // GB shows green, blue and cyan only.
                    case CarAudioModel.LIGHT_GB:
                        tv_red.setVisibility(View.INVISIBLE);
                        tv_green.setVisibility(View.VISIBLE);
                        tv_blue.setVisibility(View.VISIBLE);
                        tv_yellow.setVisibility(View.INVISIBLE);
                        tv_cyan.setVisibility(View.VISIBLE);
                        tv_purple.setVisibility(View.INVISIBLE);
                        tv_auto.setVisibility(View.INVISIBLE);
                        break;
                    // RB shows red, blue and purple only.
                    case CarAudioModel.LIGHT_RB:
                        tv_red.setVisibility(View.VISIBLE);
                        tv_green.setVisibility(View.INVISIBLE);
                        tv_blue.setVisibility(View.VISIBLE);
                        tv_yellow.setVisibility(View.INVISIBLE);
                        tv_cyan.setVisibility(View.INVISIBLE);
                        tv_purple.setVisibility(View.VISIBLE);
                        tv_auto.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        Intent bindIntent = new Intent(this, BleService.class);
        bindIntent.setPackage(getPackageName());
        //第三个参数用于标识服务绑定后将以什么方式继续运行，比较常用的就是BIND_AUTO_CREATE了，该参数会让服务在绑定后自动创建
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
        RgbActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed and closes the screen; repeats and other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            RgbActivity.this.finish();
            return true;
        }
        return false;
    }

    //发送数据
    public boolean writeData(byte[] data) {
        // Before the service connects, nothing is written and false is returned. Returns true only
        // when writeCharacteristic returns 0.
        if (null == mBleService) {
            return false;
        }
        // The address comes from the view model on every call.
        if (mBleService.checkConnected(mBaseViewModel.getBleAddress())) {
            int result = mBleService.writeCharacteristic(mBaseViewModel.getBleAddress(), OrderSet.FFF0, OrderSet.FFF1, data);
            if (result == 0) {
                return true;
            } else {
                return false;
            }
        } else {//没连接
            // When the device is not connected, ScanActivity is started in a new task and false is
            // returned.
            Intent intent = new Intent(this, ScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
    }
}
