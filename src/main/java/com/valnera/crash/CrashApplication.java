/*
 * Sets up the toast and LitePal libraries and installs the crash handler when the process starts.
 * It also keeps a static list of open activities, at most one per class, which callers add to,
 * query, and finish one by one or all at once. CrashHandler calls clearAllActivity before it shows
 * the crash screen.
 */
package com.valnera.crash;

import android.app.Activity;
import android.app.Application;

import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

/**
 * 崩溃信息收集
 */

public class CrashApplication extends Application {

    private static final CrashApplication instance = new CrashApplication();
    /**
     * Static, so every instance of this class reads and changes the same list.
     */
    private static List<Activity> mActivityList = new ArrayList<>();
    String mBroData = "";

    public CrashApplication() {
    }

    public static CrashApplication getApplicationInstance() {
        return instance;
    }

    /**
     * 全局捕获异常，并重启应用程序
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        LitePal.initialize(this);
        // Installed after LitePal is initialized because CrashHandler.init reads stored
        // CrashRecord rows through LitePal.
        CrashHandler.getInstance().init(this);
    }

    /**
     * Matches by class, not by object: if an activity of the same class is already listed, the new
     * one is not added, so a second instance of one activity class is never tracked.
     */
    public void addActivity(Activity activity) {
        for (Activity activityOld : mActivityList) {
            if (activityOld.getClass().equals(activity.getClass())) {
                return;
            }
        }
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity);
        }
    }

    /**
     * Finishes and removes every listed activity of exactly this class, since subclasses fail the
     * getClass().equals test. Removal goes through the iterator so the list can shrink during the
     * loop without a ConcurrentModificationException.
     */
    public void removeActivity(Class aClass) {
        Iterator<Activity> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(aClass)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * Finishes every listed activity first, then empties the list in one step.
     */
    public void clearAllActivity() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    public int getActivityCount() {
        return mActivityList.size();
    }

    public boolean isExist(Class aClass) {
        for (Activity activity : mActivityList) {
            if (activity.getClass().equals(aClass)) {
                return true;
            }
        }
        return false;
    }

    public String getBleBroData() {
        return mBroData;
    }

    public void setBleBroData(String broData) {
        mBroData = broData;
    }

}
