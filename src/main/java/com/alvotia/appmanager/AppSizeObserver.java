package com.alvotia.appmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.alvotia.appmanager.appinfo.AppInfo;

class AppSizeObserver extends IPackageStatsObserver.Stub {
    final MainActivity activity;
    final AppInfo appInfo;

    AppSizeObserver(MainActivity mainactivity, AppInfo appinfo) {
        this.activity = mainactivity;
        appInfo = appinfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats packagestats, boolean flag) {
        // Converts bytes to MiB by dividing by 1024 × 1024; for example, 5242880 bytes becomes
        // 5.0. Only codeSize is counted.
        float f = (float)packagestats.codeSize * 1.0F / 1.048576E+006F;
        appInfo.setProgress(f);
        // Rows may have been bound before the size arrived, so they are bound again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.uninstallAdapter.notifyDataSetChanged();
            }
        });
    }
}
