/*
 * Shared store for pending permission requests and for LiveData that a UI observes to prompt the
 * user about location service, all-files access, Wi-Fi, network and overlay windows. getInstance
 * lazily creates one instance under the class lock. Items are added with deduplication by function
 * id. They are removed only once every permission in the matched item is granted according to
 * PermissionHelper.checkPermission. Each flag starts false, each prompt starts empty, and the
 * overlay type starts at background mode.
 */
package com.valnera.permission;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限管理，单例模式，在需要使用时调用 PermissionRepository.getInstance() 获取
 */
public class PermissionRepository {

    private static PermissionRepository instance;

    /**
     * Returned directly by getPermissionItemList, so callers see and can change this live list.
     */
    private final List<PermissionItem> mPermissionItemList = new ArrayList<>();

    private MutableLiveData<String> mOpenPermissionLiveData;
    private MutableLiveData<Boolean> mLocationServiceNeed;
    private MutableLiveData<String> mLocationServicePrompt;
    private MutableLiveData<Boolean> mAllFileAccessNeed;
    private MutableLiveData<String> mAllFileAccessPrompt;
    private MutableLiveData<Boolean> mWifiNeed;
    private MutableLiveData<String> mWifiPrompt;
    private MutableLiveData<Boolean> mNetworkNeed;
    private MutableLiveData<String> mNetworkPrompt;
    private MutableLiveData<Boolean> mSystemAlertWindowNeed;
    private MutableLiveData<String> mSystemAlertWindowPrompt;
    private MutableLiveData<Integer> mSystemAlertWindowType;

    /**
     * Values carried by mSystemAlertWindowType.
     */
    public static final int SYSTEM_ALERT_WINDOW_TYPE_FLOAT_WINDOW = 0; // 前台悬浮窗
    public static final int SYSTEM_ALERT_WINDOW_TYPE_IN_BACKGROUND = 1; // 后台服务唤醒

    /**
     * The constructor calls LiveData.setValue, which must run on the main thread, so the first
     * call here must come from the main thread.
     */
    public static synchronized PermissionRepository getInstance() {
        if (instance == null) {
            instance = new PermissionRepository();
        }
        return instance;
    }

    public PermissionRepository() {
        mOpenPermissionLiveData = new MutableLiveData<>();
        mOpenPermissionLiveData.setValue("");

        // 定位服务权限
        mLocationServiceNeed = new MutableLiveData<>();
        mLocationServiceNeed.setValue(false);

        mLocationServicePrompt = new MutableLiveData<>();
        mLocationServicePrompt.setValue("");

        // 文件读写权限
        mAllFileAccessNeed = new MutableLiveData<>();
        mAllFileAccessNeed.setValue(false);

        mAllFileAccessPrompt = new MutableLiveData<>();
        mAllFileAccessPrompt.setValue("");

        // 打开Wifi开关
        mWifiNeed = new MutableLiveData<>();
        mWifiNeed.setValue(false);

        mWifiPrompt = new MutableLiveData<>();
        mWifiPrompt.setValue("");

        // 联网权限
        mNetworkNeed = new MutableLiveData<>();
        mNetworkNeed.setValue(false);

        mNetworkPrompt = new MutableLiveData<>();
        mNetworkPrompt.setValue("");

        // 应用内可以绘制浮窗（悬浮窗口）
        mSystemAlertWindowNeed = new MutableLiveData<>();
        mSystemAlertWindowNeed.setValue(false);

        mSystemAlertWindowPrompt = new MutableLiveData<>();
        mSystemAlertWindowPrompt.setValue("");

        mSystemAlertWindowType = new MutableLiveData<>();
        mSystemAlertWindowType.setValue(SYSTEM_ALERT_WINDOW_TYPE_IN_BACKGROUND);
    }

    public List<PermissionItem> getPermissionItemList() {
        return mPermissionItemList;
    }

    /**
     * Example: an item left at the default R.string.function id is ignored if another unresolved
     * item was added first.
     */
    public void addPermissionItem(PermissionItem item) {
        // 按功能 id 去重，不能有重复的功能授权项
        for (PermissionItem permissionItem : mPermissionItemList) {
            if (item.getFunctionId() ==  permissionItem.getFunctionId()) {
                return;
            }
        }
        mPermissionItemList.add(item);
    }

    /**
     * Only the first item whose comma-joined text contains the permission is checked. The match is
     * a substring test.
     */
    public boolean removePermissionItem(Context context, String permission) {
        // 结合权限检测后再删除列表中的 item
        for (Iterator<PermissionItem> itemIterator = mPermissionItemList.iterator();
             itemIterator.hasNext(); ) {
            PermissionItem remainingItem = itemIterator.next();
            if (remainingItem.getPermissions().contains(permission)) {
                for (String singlePermission : remainingItem.getPermissionArray()) {
                    // Example: for item {CAMERA, RECORD_AUDIO} with only CAMERA granted, this
                    // returns false and the item stays listed.
                    if (!PermissionHelper.checkPermission(context, singlePermission)) {
                        return false;
                    }
                }
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                itemIterator.remove();
                return true;
            }
        }
        // Also reached when the list is empty or no item contains the permission.
        return false;
    }

    public MutableLiveData<String> getOpenPermissionLiveData() {
        return mOpenPermissionLiveData;
    }

    public MutableLiveData<Boolean> getLocationServiceNeedListData() {
        return mLocationServiceNeed;
    }

    public MutableLiveData<String> getLocationServicePromptListData() {
        return mLocationServicePrompt;
    }

    public MutableLiveData<Boolean> getAllFileAccessNeedListData() {
        return mAllFileAccessNeed;
    }

    public MutableLiveData<String> getAllFileAccessPromptListData() {
        return mAllFileAccessPrompt;
    }

    public MutableLiveData<Boolean> getWifiNeedListData() {
        return mWifiNeed;
    }

    public MutableLiveData<String> getWifiPromptListData() {
        return mWifiPrompt;
    }

    public MutableLiveData<Boolean> getNetworkNeedListData() {
        return mNetworkNeed;
    }

    public MutableLiveData<String> getNetworkPromptListData() {
        return mNetworkPrompt;
    }

    public MutableLiveData<Boolean> getSystemAlertWindowNeedListData() {
        return mSystemAlertWindowNeed;
    }

    public MutableLiveData<String> getSystemAlertWindowPromptListData() {
        return mSystemAlertWindowPrompt;
    }

    /**
     * Starts at SYSTEM_ALERT_WINDOW_TYPE_IN_BACKGROUND; holders of this LiveData switch it between
     * the two type constants.
     */
    public MutableLiveData<Integer> getSystemAlertWindowTypeListData() {
        return mSystemAlertWindowType;
    }
}
