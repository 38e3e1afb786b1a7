package com.valnera.permission;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.valnera.app.dsp.R;
import com.valnera.crash.CrashBaseActivity;

import java.util.List;

/**
 * Works through what PermissionRepository has queued: first the location service when it is
 * needed (asks the user to turn it on, then posts false), then each PermissionItem in turn (shows
 * what it is for and requests it; a grant removes the item and posts the granted name). It closes
 * when nothing is left; closing early keeps the rest queued.
 */
public class PermissionActivity extends CrashBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = 1;

    private PermissionRepository mPermissionRepository;
    private TextView tv_function;
    private TextView bt_allow;
    // The item whose request was already made, so a denial is not asked again on its own.
    private PermissionItem mRequestedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        mPermissionRepository = PermissionRepository.getInstance();
        tv_function = findViewById(R.id.tv_function);
        bt_allow = findViewById(R.id.bt_allow);
        bt_allow.setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNext();
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    private void showNext() {
        if (Boolean.TRUE.equals(mPermissionRepository.getLocationServiceNeedListData().getValue())) {
            if (!isLocationEnabled()) {
                tv_function.setText(R.string.location_service_needed);
                bt_allow.setText(R.string.turn_on);
                return;
            }
            mPermissionRepository.getLocationServiceNeedListData().setValue(false);
        }
        List<PermissionItem> items = mPermissionRepository.getPermissionItemList();
        while (!items.isEmpty()) {
            PermissionItem item = items.get(0);
            if (!removeGranted(item.getPermissionArray())) {
                tv_function.setText(item.getFunctionId());
                bt_allow.setText(R.string.start_allow);
                if (mRequestedItem != item) {
                    request(item);
                }
                return;
            }
        }
        finish();
    }

    private void request(PermissionItem item) {
        mRequestedItem = item;
        ActivityCompat.requestPermissions(this, item.getPermissionArray(), REQUEST_CODE);
    }

    /**
     * Removes the item of the first granted name that completes it and posts that name. True when
     * an item was removed.
     */
    private boolean removeGranted(String[] permissions) {
        for (String permission : permissions) {
            if (PermissionHelper.checkPermission(this, permission)
                    && mPermissionRepository.removePermissionItem(this, permission)) {
                mPermissionRepository.getOpenPermissionLiveData().setValue(permission);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            removeGranted(permissions);
            showNext();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_allow) {
            List<PermissionItem> items = mPermissionRepository.getPermissionItemList();
            if (Boolean.TRUE.equals(mPermissionRepository.getLocationServiceNeedListData().getValue())) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if (!items.isEmpty()) {
                PermissionItem item = items.get(0);
                if (mRequestedItem == item && !shouldShowRationale(item)) {
                    // Denied for good: only the app's settings page can grant it now.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                } else {
                    request(item);
                }
            }
        } else {
            finish();
        }
    }

    private boolean shouldShowRationale(PermissionItem item) {
        for (String permission : item.getPermissionArray()) {
            if (!PermissionHelper.checkPermission(this, permission)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }
}
