/*
 * Tracks the phone's audio (A2DP) link for a listener. registerReceiver subscribes to connection,
 * playing-state and bond broadcasts, and asks for the A2DP profile proxy, which reports any device
 * already linked. onReceive keeps mConnectAddress and mLastState in step with each connection
 * broadcast and tells the listener, treating connecting followed by disconnected as a failed
 * connect. disconnect needs that proxy, so it does nothing until the proxy arrives. Set the
 * listener before registering, or the initial found or none report is missed.
 */
package com.valnera.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.List;

/**
 * Follows the A2DP (audio) link of the phone: connection and playing state broadcasts, and bond
 * changes, reported to the A2dpListener. getConnectAddress() is the connected audio device, or "".
 */
public class A2dpReceiver extends BroadcastReceiver {

    public interface A2dpListener {
        /** A device already connected when the A2DP profile was reached. */
        void onDeviceFound(BluetoothDevice device);

        /** No device connected when the A2DP profile was reached (device is null). */
        void onDeviceNone(BluetoothDevice device);

        void onDeviceBonded(BluetoothDevice device);

        void onDeviceConnecting(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        /** The link went from connecting straight to disconnected. */
        void onDeviceConnectFail(BluetoothDevice device);

        void onA2dpPlayingStateChange(boolean isPlaying);
    }

    private final Context mContext;
    private A2dpListener mListener;
    private BluetoothA2dp mA2dp;
    /**
     * Empty means no audio device is linked. It is set on connect and cleared only when that same
     * address disconnects.
     */
    private String mConnectAddress = "";
    /**
     * The previous connection state, read on the next broadcast. Every device shares this one
     * field.
     */
    private int mLastState = BluetoothProfile.STATE_DISCONNECTED;

    public A2dpReceiver(Context context) {
        this.mContext = context;
    }

    public void setA2dpListener(A2dpListener listener) {
        this.mListener = listener;
    }

    /**
     * Registers on the given Context (which unregisters it) and asks for the A2DP profile, to learn
     * the device connected before now and to be able to disconnect it.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // From Android 13 a receiver must say whether other apps may send to it; system broadcasts
        // still arrive when it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, filter);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the broadcasts stay registered, but no proxy ever comes, so disconnect
        // remains a no-op.
        if (adapter == null) return;
        adapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mA2dp = (BluetoothA2dp) proxy;
                List<BluetoothDevice> devices;
                try {
                    devices = mA2dp.getConnectedDevices();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return;
                }
                if (devices.isEmpty()) {
                    if (mListener != null) mListener.onDeviceNone(null);
                } else {
                    // Only the first connected device is taken; any others are learned only from
                    // their own later broadcasts.
                    mConnectAddress = devices.get(0).getAddress();
                    mLastState = BluetoothProfile.STATE_CONNECTED;
                    if (mListener != null) mListener.onDeviceFound(devices.get(0));
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                mA2dp = null;
            }
        }, BluetoothProfile.A2DP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // Only the change to bonded is reported; bonding and bond removal are ignored.
            if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED
                    && mListener != null) {
                mListener.onDeviceBonded(device);
            }
        } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            if (mListener != null) {
                // Any state other than playing, including a missing extra read as -1, reports
                // false.
                mListener.onA2dpPlayingStateChange(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothA2dp.STATE_PLAYING);
            }
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) && device != null) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // The old state is taken before it is overwritten so the disconnected branch can use
            // it. For example, connecting then disconnected gives onDeviceConnectFail, while
            // connected then disconnected gives onDeviceDisconnected.
            int last = mLastState;
            mLastState = state;
            if (state == BluetoothProfile.STATE_CONNECTED) {
                mConnectAddress = device.getAddress();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED && device.getAddress().equals(mConnectAddress)) {
                mConnectAddress = "";
            }
            // State is updated before this check, so getConnectAddress stays correct even with no
            // listener.
            if (mListener == null) return;
            // STATE_DISCONNECTING is recorded in mLastState but is not reported.
            if (state == BluetoothProfile.STATE_CONNECTING) {
                mListener.onDeviceConnecting(device);
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                mListener.onDeviceConnected(device);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                if (last == BluetoothProfile.STATE_CONNECTING) {
                    mListener.onDeviceConnectFail(device);
                } else {
                    mListener.onDeviceDisconnected(device);
                }
            }
        }
    }

    public String getConnectAddress() {
        return mConnectAddress;
    }

    /**
     * Asks the A2DP profile to drop the device. That call is not public API, so it is reached by
     * reflection; where the system refuses it nothing happens.
     */
    public void disconnect(String address) {
        // Does nothing before the profile proxy connects or after the service disconnects.
        if (mA2dp == null) return;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class).invoke(mA2dp, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
